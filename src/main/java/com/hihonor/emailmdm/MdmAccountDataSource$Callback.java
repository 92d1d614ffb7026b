/*
 * Lets MdmAccountDataSource signal that its stored account list changed.
 */
package com.hihonor.emailmdm;

interface MdmAccountDataSource$Callback {
    public void onAccountListChanged();
}
