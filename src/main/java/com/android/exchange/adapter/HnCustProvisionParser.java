/*
 * Default hooks: the policy is left untouched, and no clause is ever added to the unsupported
 * list.
 */
package com.android.exchange.adapter;

import com.android.emailcommon.provider.Policy;

import java.util.ArrayList;

public class HnCustProvisionParser {

    public void customizeParseProvisionDocWbxml(Policy policy, String value) {
    }

    public boolean addManualSyncRoamingToUnsupported(Policy policy, ArrayList<Integer> unsupported) {
        return false;
    }
}
