/*
 * Carries one failing EAS command status as an exception, and the nested CommandStatus groups the
 * common codes so callers can pick a recovery (provisioning, denied access, a bad sync key) and
 * format a code for logs. The grouping methods only test fixed code sets and keep no state.
 */
package com.android.exchange;

/**
 * Thrown when an EAS response carries a failing command status (MS-ASCMD common status codes).
 */
public class CommandStatusException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The raw status code as the server sent it. toString(mStatus) gives a readable form.
     */
    public final int mStatus;

    public CommandStatusException(int status) {
        super("EAS command status " + status);
        mStatus = status;
    }

    /** Classification of the common status codes 101..177. */
    public static class CommandStatus {
        /**
         * Indexed by status minus 101, so entry 0 is code 101 and the last entry is code 177. The
         * three nulls stand for codes 157 to 159, which format as unknown.
         */
        private static final String[] NAMES = {
            "InvalidContent", "InvalidWBXML", "InvalidXML", "InvalidDateTime",
            "InvalidCombinationOfIDs", "InvalidIDs", "InvalidMIME", "DeviceIdMissingOrInvalid",
            "DeviceTypeMissingOrInvalid", "ServerError", "ServerErrorRetryLater",
            "ActiveDirectoryAccessDenied", "MailboxQuotaExceeded", "MailboxServerOffline",
            "SendQuotaExceeded", "MessageRecipientUnresolved", "MessageReplyNotAllowed",
            "MessagePreviouslySent", "MessageHasNoRecipient", "MailSubmissionFailed",
            "MessageReplyFailed", "AttachmentIsTooLarge", "UserHasNoMailbox",
            "UserCannotBeAnonymous", "UserPrincipalCouldNotBeFound", "UserDisabledForSync",
            "UserOnNewMailboxCannotSync", "UserOnLegacyMailboxCannotSync",
            "DeviceIsBlockedForThisUser", "AccessDenied", "AccountDisabled",
            "SyncStateNotFound", "SyncStateLocked", "SyncStateCorrupt", "SyncStateAlreadyExists",
            "SyncStateVersionInvalid", "CommandNotSupported", "VersionNotSupported",
            "DeviceNotFullyProvisionable", "RemoteWipeRequested", "LegacyDeviceOnStrictPolicy",
            "DeviceNotProvisioned", "PolicyRefresh", "InvalidPolicyKey",
            "ExternallyManagedDevicesNotAllowed", "NoRecurrenceInCalendar",
            "UnexpectedItemClass", "RemoteServerHasNoSSL", "InvalidStoredRequest",
            "ItemNotFound", "TooManyFolders", "NoFoldersFound", "ItemsLostAfterMove",
            "FailureInMoveOperation", "MoveCommandDisallowedForNonPersistentMoveAction",
            "MoveCommandInvalidDestinationFolder", null, null, null,
            "AvailabilityTooManyRecipients", "AvailabilityDLLimitReached",
            "AvailabilityTransientFailure", "AvailabilityFailure", "BodyPartPreferenceTypeNotSupported",
            "DeviceInformationRequired", "InvalidAccountId", "AccountSendDisabled",
            "IRM_FeatureDisabled", "IRM_TransientError", "IRM_PermanentError",
            "IRM_InvalidTemplateID", "IRM_OperationNotPermitted", "NoPicture", "PictureTooLarge",
            "PictureLimitReached", "BodyPart_ConversationTooLarge", "MaximumDevicesReached"
        };

        /**
         * These are codes 140, 142, 143 and 144, which the table names RemoteWipeRequested,
         * DeviceNotProvisioned, PolicyRefresh and InvalidPolicyKey.
         */
        public static boolean isNeedsProvisioning(int status) {
            return status == 140 || status == 142 || status == 143 || status == 144;
        }

        /**
         * Covers the contiguous run 126 to 131 and also 177, which lies outside that run.
         */
        public static boolean isDeniedAccess(int status) {
            return status == 126 || status == 127 || status == 128 || status == 129 || status == 130
                    || status == 131 || status == 177;
        }

        /**
         * Code 133, SyncStateLocked, lies between these but is left out, so a locked sync state is
         * not reported as a bad key.
         */
        public static boolean isBadSyncKey(int status) {
            return status == 132 || status == 134 || status == 135 || status == 136;
        }

        public static String toString(int status) {
            // Example: 132 gives index 31, so the result is "132 (SyncStateNotFound)". 100 gives
            // index -1 and 200 gives index 99; both fall outside the table and print as
            // "(unknown)".
            final int index = status - 101;
            final String name = index >= 0 && index < NAMES.length ? NAMES[index] : null;
            return status + " (" + (name == null ? "unknown" : name) + ")";
        }

        /** Description of a common status code. */
        public static String d(int status) {
            return toString(status);
        }
    }
}
