/*
 * Runs on the Timer thread at each interval and advances the read count of only the first id in
 * controller.observedIds. The second tick for that id notifies the listener and drops the id. Once
 * no ids remain, the controller's timer is stopped and its observations are cleared.
 */
package com.hihonor.mail.conversation;

import com.android.baseutils.LogUtils;

import java.util.TimerTask;

class ChatReadController$ReadProgressTimerTask extends TimerTask {
    final ChatReadController controller;

    ChatReadController$ReadProgressTimerTask(ChatReadController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.observedIds.size() > 0) {
            long firstItemId = controller.observedIds.get(0);
            if (firstItemId != -1) {
                int lastProgress = controller.getProgress(firstItemId);
                // Observation stores 0, so tick one saves 1 and tick two reaches 2 and completes;
                // an id without an entry reads as -1 and is saved as 0.
                if (++lastProgress >= 2) {
                    controller.notifyReadComplete(firstItemId);
                    LogUtils.d("ChatReadController", "stopObservation " + firstItemId);
                    controller.stopObservation(firstItemId);
                } else {
                    controller.setProgress(firstItemId, lastProgress);
                    LogUtils.d("ChatReadController", "setLastProgress " + firstItemId + "《》" + lastProgress);
                }
            }
        }
        if (controller.observedIds.size() == 0) {
            controller.stopTimer();
        }
    }
}
