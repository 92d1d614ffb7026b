/*
 * Lets a component receive Handler messages without the Handler keeping it alive. The constructor
 * wraps the given MessageHandler in a WeakReference. handleMessage then looks it up again on each
 * message and forwards the message only while the target has not been garbage collected.
 */
package com.hihonor.uikit.hwadvancednumberpicker.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that forwards messages to a weakly referenced {@link MessageHandler}.
 */
public class HwCommonHandler extends Handler {
    private WeakReference<MessageHandler> messageHandlerRef;

    public HwCommonHandler(MessageHandler messageHandler) {
        messageHandlerRef = new WeakReference<>(messageHandler);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler messageHandler = messageHandlerRef.get();
        // Once the target has been collected, messages are dropped silently rather than causing an
        // error.
        if (messageHandler != null) {
            messageHandler.handleMessage(msg);
        }
    }

    /**
     * MessageHandler
     */
    public interface MessageHandler {
        /**
         * 消息处理接口，待实现类实现具体处理过程
         *
         * @param msg the message
         */
        void handleMessage(Message msg);
    }
}
