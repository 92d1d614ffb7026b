/*
 * Single-method callback that receives a package name together with a ChangedIndexContent.
 */
package com.hihonor.searchservice.basic.kit.listener;

import com.hihonor.searchservice.common.model.ChangedIndexContent;

public interface IIndexChangeListener {
    void onIndexChanged(String pkg, ChangedIndexContent indexContents);
}
