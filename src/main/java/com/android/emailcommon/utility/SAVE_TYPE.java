package com.android.emailcommon.utility;

/**
 * the save destination type of attachment
 */
enum SAVE_TYPE {
    // save to the private directory
    PRIVATE_CACHE,
    // save to the public downloads directory
    PUBLIC_DOWNLOADS,
    /**
     * Ordinals travel in bundles and attachment rows, so reordering changes meaning.
     */
    BOTH
}
