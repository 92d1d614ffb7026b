package com.hihonor.emailmdm;

/**
 * Interface of handlers for MDM IMAP/POP restriction.
 */
public interface MdmPolicyManager$ImapPop3RestrictionHandler {
    /**
     * Called on every setAllowPop3Imap call, while the manager holds its handler lock.
     */
    public void onAllowPop3ImapChanged(boolean isAllow);
}
