package com.hihonor.searchservice.logger;

/**
 * setting config
 *
 */
public final class Settings {
    private ILogAdapter adapter;
    private int methodCount = 2;
    private boolean showThreadInfo = true;
    private boolean showStack = true;
    private boolean showBorder = true;
    private int methodOffset = 0;

    public ILogAdapter getAdapter() {
        return adapter;
    }

    /**
     * Turns off the border flag.
     *
     * @return Settings
     */
    public Settings hideBorder() {
        showBorder = false;
        return this;
    }

    /**
     * Turns off the stack flag.
     *
     * @return Settings
     */
    public Settings hideStack() {
        showStack = false;
        return this;
    }

    /**
     * Stops prefixing log messages with the thread name.
     *
     * @return Settings
     */
    public Settings hideThreadInfo() {
        showThreadInfo = false;
        return this;
    }

    public boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    /**
     * setAdapter
     *
     * @param adapter ILogAdapter
     * @return Settings
     */
    public Settings setAdapter(ILogAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    /**
     * Sets the method count.
     *
     * @param methodCount methodCount
     * @return Settings
     */
    public Settings setMethodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }

    /**
     * Sets the method offset.
     *
     * @param offset offset
     * @return Settings
     */
    public Settings setMethodOffset(int offset) {
        this.methodOffset = offset;
        return this;
    }
}
