/*
 * Starts an outgoing call through the system TelecomManager, with extras that mark it as a HiCall.
 * buildCallIntent assembles the number URI and the extras, and callNumber passes only those two to
 * placeCall.
 */
package com.hihonor.mail.conversation.hilink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import com.hihonor.android.content.IntentEx;
import com.hihonor.android.telephony.PhoneNumberUtilsEx;

public class HiCallUtils {

    private static String EXTRA_IS_HICALL = "extra_is_hicall";
    // Extra to record device type
    private static String EXTRA_DEVICE_TYPE = "extra_device_type";
    private static Uri buildUri(String number) {
        // Uses a SIP URI for numbers that look like SIP addresses and a tel URI otherwise.
        String scheme = PhoneNumberUtilsEx.isUriNumber(number) ? "sip" : "tel";
        return Uri.fromParts(scheme, number, null);
    }

    private static Intent buildCallIntent(String number) {
        final Uri numberUri = buildUri(PhoneNumberUtilsEx.convertPreDial(number));
        final Intent intent = new Intent(IntentEx.getActionCallPrivileged(), numberUri);
        intent.setPackage("com.android.server.telecom");
        intent.putExtra("android.telecom.extra.START_CALL_WITH_VIDEO_STATE",
                VideoProfile.STATE_AUDIO_ONLY);
        intent.putExtra(EXTRA_IS_HICALL, true);
        // Same key as above, so this value replaces the audio-only state and the call requests
        // bidirectional video.
        intent.putExtra("android.telecom.extra.START_CALL_WITH_VIDEO_STATE",
                VideoProfile.STATE_BIDIRECTIONAL);
        intent.putExtra(EXTRA_DEVICE_TYPE, 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean callNumber(Context context, String number) {
        boolean result = false;
        // A null context or an empty number places no call and returns false.
        if (context != null && !TextUtils.isEmpty(number)) {
            final Intent intent = buildCallIntent(number);
            final TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // Only the URI and the extras reach placeCall; the intent's action, package and flags
            // are not passed on.
            tm.placeCall(intent.getData(), intent.getExtras());
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    static class VideoState {}
}
