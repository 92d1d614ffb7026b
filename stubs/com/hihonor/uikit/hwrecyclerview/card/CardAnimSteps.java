// Stand-in part of Honor's UI kit HnCardDefaultItemAnimator: the per-frame steps its add and remove animations
// share.
package com.hihonor.uikit.hwrecyclerview.card;

import java.util.List;

final class CardAnimSteps {
    private CardAnimSteps() {
    }

    /** Eases each moving item from its old place (progress 0) to its new one (progress 1). */
    static void stepMoves(List<CardMoveInfo> moves, float progress) {
        for (CardMoveInfo move : moves) {
            move.holder.itemView.setTranslationX(-(move.toX - move.fromX) * (1f - progress));
            move.holder.itemView.setTranslationY(-(move.toY - move.fromY) * (1f - progress));
        }
    }

    /** Moves each changed item to its new place, fading the old view out and the new one in. */
    static void stepChanges(List<CardChangeInfo> changes, float progress) {
        for (CardChangeInfo change : changes) {
            float restY = -(change.toY - change.fromY) * (1f - progress);
            float restX = -(change.toX - change.fromX) * (1f - progress);
            change.newHolder.itemView.setTranslationX(restX);
            change.newHolder.itemView.setTranslationY(restY);
            change.newHolder.itemView.setAlpha(Math.max(change.newHolder.itemView.getAlpha(), progress));
            change.oldHolder.itemView.setAlpha(1f - progress);
        }
    }
}
