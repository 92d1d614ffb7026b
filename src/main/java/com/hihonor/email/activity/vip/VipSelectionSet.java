/*
 * Holds a set of selected VIP ids and notifies registered observers on each change. The mutators
 * capture whether the set was empty before changing it. notifyChanged then reports each
 * empty-to-nonempty and nonempty-to-empty transition around the change event. Select all and
 * unselect all are separate broadcasts. Parceling carries only the ids, so a restored set starts
 * with no observers.
 */
package com.hihonor.email.activity.vip;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * The ids of the VIP members selected in the VIP list, with observers told about each change.
 */
public class VipSelectionSet implements Parcelable {
    public static final Parcelable.Creator<VipSelectionSet> CREATOR = new Parcelable.Creator<VipSelectionSet>() {
        @Override
        public VipSelectionSet createFromParcel(Parcel source) {
            VipSelectionSet set = new VipSelectionSet();
            long[] ids = source.createLongArray();
            // A null array yields an empty set.
            if (ids != null) {
                for (long id : ids) {
                    set.ids.add(id);
                }
            }
            return set;
        }

        @Override
        public VipSelectionSet[] newArray(int size) {
            return new VipSelectionSet[size];
        }
    };

    private final HashSet<Long> ids = new HashSet<>();
    private final List<VipSelectionSetObserver> observers = new ArrayList<>();

    public void addObserver(VipSelectionSetObserver observer) {
        // A repeated registration is ignored, so each observer gets one call per event.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(VipSelectionSetObserver observer) {
        observers.remove(observer);
    }

    public int size() {
        return ids.size();
    }

    public boolean isEmpty() {
        return ids.isEmpty();
    }

    public boolean isSelected(long id) {
        return ids.contains(id);
    }

    /**
     * A copy is returned, so callers cannot change the selection without observers being told.
     */
    public HashSet<Long> getSelectedIds() {
        return new HashSet<>(ids);
    }

    /** Selects or deselects the id and tells the observers. */
    public void toggleSelection(long id) {
        // For example, from empty, toggling 7 gives started then changed. Toggling 7 again gives
        // changed then cleared.
        boolean wasEmpty = ids.isEmpty();
        if (!ids.remove(id)) {
            ids.add(id);
        }
        notifyChanged(wasEmpty);
    }

    /** Select all: adds every row's id and marks the set as all selected. */
    public void addSelectedIds(Collection<Long> selected) {
        boolean wasEmpty = ids.isEmpty();
        // The change is reported before onSelectAll. With an empty collection on an empty set,
        // there is no started event, but onSelectAll still fires.
        ids.addAll(selected);
        notifyChanged(wasEmpty);
        selectAll();
    }

    public void putAll(VipSelectionSet other) {
        if (other != null) {
            boolean wasEmpty = ids.isEmpty();
            // Unlike addSelectedIds, this merge does not broadcast select all.
            ids.addAll(other.ids);
            notifyChanged(wasEmpty);
        }
    }

    /** Tells the observers that every item is selected. */
    public void selectAll() {
        // Iterating over a copy lets an observer register or unregister during its callback
        // without breaking the loop.
        for (VipSelectionSetObserver observer : new ArrayList<>(observers)) {
            observer.onSelectAll(this);
        }
    }

    /** Tells the observers that the all-selected state ended. */
    public void unselectAll() {
        for (VipSelectionSetObserver observer : new ArrayList<>(observers)) {
            observer.onUnselectAll();
        }
    }

    public void clearSelection() {
        boolean wasEmpty = ids.isEmpty();
        // Clearing an already empty set still sends onSelectionChanged, but not
        // onSelectionCleared.
        ids.clear();
        notifyChanged(wasEmpty);
    }

    private void notifyChanged(boolean wasEmpty) {
        for (VipSelectionSetObserver observer : new ArrayList<>(observers)) {
            // Each observer receives started, changed and cleared in that order before the next
            // observer is called.
            if (wasEmpty && !ids.isEmpty()) {
                observer.onSelectionStarted(this);
            }
            observer.onSelectionChanged(this);
            if (!wasEmpty && ids.isEmpty()) {
                observer.onSelectionCleared();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ids are written in HashSet iteration order; only the contents survive the round
        // trip, not any order.
        long[] array = new long[ids.size()];
        int i = 0;
        for (Long id : ids) {
            array[i++] = id;
        }
        dest.writeLongArray(array);
    }
}
