// Stand-in for Honor's device management (MDM) API com.hihonor.android.app.admin.DeviceEmailManager:
// the e-mail policies an administrator sets. No administrator manages this device, so nothing is
// disabled and no provider is configured.
package com.hihonor.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;

public class DeviceEmailManager {
    public DeviceEmailManager() {
    }

    public boolean isAccountAdditionDisabled(ComponentName admin) {
        return false;
    }

    public boolean isAccountAdditionDisabled(ComponentName admin, String address) {
        return false;
    }

    public boolean isAccountDeletionDisabled(ComponentName admin, String address) {
        return false;
    }

    public boolean isPop3ImapDisabled(ComponentName admin) {
        return false;
    }

    /** The addresses still allowed when account addition is disabled: none are set. */
    public ArrayList<String> getAccountsWhiteListDisablingAddition(ComponentName admin) {
        return new ArrayList<>();
    }

    /** The administrator's mail provider for a domain; none is configured. */
    public Object getMailProviderForDomain(ComponentName admin, String domain) {
        return null;
    }
}
