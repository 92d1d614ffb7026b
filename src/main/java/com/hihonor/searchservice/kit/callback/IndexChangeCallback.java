/*
 * Receives index change notifications from the Binder stub and forwards them to listener as a
 * ChangedIndexContent that holds separate added, updated and deleted lists. The JSON form is
 * parsed whole into ChangedIndexContent. The shared-memory form carries one JSON list of IndexData
 * plus a change-type code that picks which of the three lists it fills, and the other two stay
 * empty. Equality and hashing depend only on listener.
 */
package com.hihonor.searchservice.kit.callback;

import android.os.SharedMemory;
import android.system.ErrnoException;

import com.google.gson.Gson;
import com.hihonor.searchservice.basic.kit.listener.IIndexChangeListener;
import com.hihonor.searchservice.common.model.ChangedIndexContent;
import com.hihonor.searchservice.listener.IIndexChangeCallback$Stub;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tools.SharedMemoryTool;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class IndexChangeCallback extends IIndexChangeCallback$Stub {
    /**
     * 类型: 新增索引
     */
    private static final int INDEX_CHANGE_TYPE_ADD = 0;

    /**
     * 类型: 修改索引
     */
    private static final int INDEX_CHANGE_TYPE_UPDATE = 1;

    /**
     * 类型: 删除索引
     */
    private static final int INDEX_CHANGE_TYPE_DELETE = 2;

    /**
     * Target of every forwarded change; when null, neither entry point calls anything.
     */
    private IIndexChangeListener listener;

    @Override
    public void onIndexChangedJson(String spaceName, String json) {
        if (listener != null) {
            // Gson maps the JSON object directly onto ChangedIndexContent; a malformed string
            // throws here and the listener is not called.
            ChangedIndexContent changedIndexContent = GsonEx.getGson().fromJson(json, ChangedIndexContent.class);
            listener.onIndexChanged(spaceName, changedIndexContent);
        }
    }

    @Override
    public void onIndexChangedData(String spaceName, SharedMemory content, int changedType) {
        // Starts with three empty lists so that a failed read or an unknown change type still
        // hands the listener an empty change rather than null.
        ChangedIndexContent changedIndexContent = new ChangedIndexContent(
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList());

        try {
            if (listener != null) {
                String json = SharedMemoryTool.readString(content);
                // Parses the whole region as a JSON array of IndexData; the change type below
                // decides which slot the list lands in.
                List<IndexData> list = new Gson().fromJson(json, new IndexChangeCallback$IndexDataListType(this).getType());
                // Example: changedType 2 yields ChangedIndexContent(empty, empty, list); a code
                // such as 5 falls to default and keeps the all-empty value.
                switch (changedType) {
                    case INDEX_CHANGE_TYPE_ADD:
                        changedIndexContent = new ChangedIndexContent(list, Collections.emptyList(),
                                Collections.emptyList());
                        break;
                    case INDEX_CHANGE_TYPE_UPDATE:
                        changedIndexContent = new ChangedIndexContent(Collections.emptyList(), list,
                                Collections.emptyList());
                        break;
                    case INDEX_CHANGE_TYPE_DELETE:
                        changedIndexContent = new ChangedIndexContent(Collections.emptyList(), Collections.emptyList(),
                                list);
                        break;
                    default:
                        break;
                }
            }
        } catch (ErrnoException e) {
            DSLog.error("IndexChangeCallback", "mapReadOnly error, " + e.getMessage());
        } finally {
            // Runs whether or not a listener exists or the read succeeded, so each incoming region
            // is released here.
            SharedMemoryTool.release(content);
        }

        // Delivery happens after release, so the listener receives only the parsed lists, never
        // the shared memory.
        if (listener != null) {
            listener.onIndexChanged(spaceName, changedIndexContent);
        }
    }

    /**
     * Hash and equality both use only listener and stay consistent, so collections treat two
     * wrappers of the same listener as one entry.
     */
    @Override
    public int hashCode() {
        return Objects.hash(listener);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof IndexChangeCallback)) {
            return false;
        }
        IndexChangeCallback indexChangeCallback = (IndexChangeCallback) obj;
        return Objects.equals(listener, indexChangeCallback.listener);
    }
}
