// Stand-in for Honor's device management (MDM) API com.hihonor.android.app.admin.DeviceEmailManager:
// the e-mail policies an administrator sets. Here the administrator's settings are the system
// properties below, which the start (-Dmdm.pop3ImapDisabled=true ...) or a test gives; an unset one
// disables nothing and configures no provider.
//   mdm.pop3ImapDisabled        true: IMAP and POP3 accounts are disabled
//   mdm.accountAdditionDisabled true: adding accounts is disabled, except for mdm.whitelist
//   mdm.whitelist               addresses still allowed while addition is disabled (comma-separated)
//   mdm.deletionDisabled        addresses whose deletion is disabled (comma-separated)
//   mdm.provider.DOMAIN         the domain's servers: incominguri|incomingusername|outgoinguri|outgoingusername
package com.hihonor.android.app.admin;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.Arrays;

public class DeviceEmailManager {
    public DeviceEmailManager() {
    }

    private static ArrayList<String> list(String key) {
        ArrayList<String> result = new ArrayList<>();
        for (String item : System.getProperty(key, "").split(",")) {
            if (!item.trim().isEmpty()) {
                result.add(item.trim().toLowerCase());
            }
        }
        return result;
    }

    public boolean isAccountAdditionDisabled(ComponentName admin) {
        return Boolean.getBoolean("mdm.accountAdditionDisabled");
    }

    public boolean isAccountAdditionDisabled(ComponentName admin, String address) {
        return isAccountAdditionDisabled(admin) && (address == null
                || !getAccountsWhiteListDisablingAddition(admin).contains(address.toLowerCase()));
    }

    public boolean isAccountDeletionDisabled(ComponentName admin, String address) {
        return address != null && list("mdm.deletionDisabled").contains(address.toLowerCase());
    }

    public boolean isPop3ImapDisabled(ComponentName admin) {
        return Boolean.getBoolean("mdm.pop3ImapDisabled");
    }

    /** The addresses still allowed when account addition is disabled. */
    public ArrayList<String> getAccountsWhiteListDisablingAddition(ComponentName admin) {
        return list("mdm.whitelist");
    }

    /** The administrator's mail provider for a domain, or null when none is set. */
    public Object getMailProviderForDomain(ComponentName admin, String domain) {
        String value = System.getProperty("mdm.provider." + domain);
        if (value == null) {
            return null;
        }
        String[] parts = Arrays.copyOf(value.split("\\|", -1), 4);
        return new MailProvider(domain, parts[0], parts[1], parts[2], parts[3]);
    }

    /** A provider as the administrator gives it; the app reads its fields by name. */
    public static class MailProvider {
        public String id;
        public String label;
        public String domain;
        public String incominguri;
        public String incomingusername;
        public String incomingfield;
        public String outgoinguri;
        public String outgoingusername;

        MailProvider(String domain, String incominguri, String incomingusername, String outgoinguri,
                String outgoingusername) {
            this.id = domain;
            this.label = domain;
            this.domain = domain;
            this.incominguri = incominguri;
            this.incomingusername = incomingusername;
            this.outgoinguri = outgoinguri;
            this.outgoingusername = outgoingusername;
        }
    }
}
