package com.hihonor.email.voicesearch;

/**
 * Remembers whether the mail screens were entered from the voice assistant's mail search, so
 * that back leaves the whole task and list animations stay off until the app goes to the
 * background.
 */
public class HiVoiceSearchManagerImpl {
    private static final HiVoiceSearchManagerImpl INSTANCE = new HiVoiceSearchManagerImpl();

    private volatile boolean isEnterFromHiVoiceSearch = false;

    private HiVoiceSearchManagerImpl() {
    }

    public static HiVoiceSearchManagerImpl getInstance() {
        return INSTANCE;
    }

    public boolean getIsEnterFromHiVoiceSearch() {
        return isEnterFromHiVoiceSearch;
    }

    public void setIsEnterFromHiVoiceSearch(boolean isEnterFromHiVoiceSearch) {
        this.isEnterFromHiVoiceSearch = isEnterFromHiVoiceSearch;
    }
}
