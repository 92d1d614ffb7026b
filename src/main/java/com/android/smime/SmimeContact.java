package com.android.smime;

// for those who get cert from local, default are those who get from gal
public class SmimeContact implements Contact {

    private String alias;
    /**
     * When true, encryption uses the key chain certificate under alias; otherwise it looks up by
     * normalized address.
     */
    private boolean useStoredCertificate;

    public String getAlias() {
        return alias;
    }

    public boolean getUseStoredCertificate() {
        return this.useStoredCertificate;
    }

    public void setUseStoredCertificate(boolean useStoredCertificate) {
        this.useStoredCertificate = useStoredCertificate;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

}
