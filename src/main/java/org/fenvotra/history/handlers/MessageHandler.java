/*
 * sendMessage can be called from any thread and queues the pair on the main looper, where
 * handleMessage unpacks it for the listener.
 */
package org.fenvotra.history.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Carries messages from worker threads to an IMessageHandler on the main thread.
 */
public class MessageHandler extends Handler {
    private final IMessageHandler mMessageHandler;

    public MessageHandler(IMessageHandler messageHandler) {
        super(Looper.getMainLooper());
        mMessageHandler = messageHandler;
    }

    public void sendMessage(int whatInfo, Object object) {
        sendMessage(obtainMessage(whatInfo, object));
    }

    @Override
    public void handleMessage(Message message) {
        // message.what and message.obj arrive as obtainMessage stored them.
        mMessageHandler.handleMessage(message.what, message.obj);
    }
}
