package com.android.mail.browse;

/**
 * A list row that can be selected for a multi-selection.
 */
public interface ToggleableItem {
    /**
     * Flips the row's selection state.
     *
     * @return true when the state changed
     */
    boolean toggleSelectedState();

    /** Starts a multi-selection with this row (on a long press). */
    default boolean startSelection() {
        return toggleOrStartDrag();
    }

    /** A long press: starts a drag where rows can be dragged, otherwise flips the selection. */
    default boolean toggleOrStartDrag() {
        return toggleSelectedState();
    }

    /** Flips the checked state of the row's check box. */
    default boolean toggleCheckedState() {
        return toggleSelectedState();
    }

    /** A long press on the row: flips its selection. */
    default boolean toggleSelectedStateOnLongPress() {
        return toggleSelectedState();
    }

    /** Flips the row's selection while a multi-selection is active. */
    default void toggleSelected() {
        toggleSelectedState();
    }
}
