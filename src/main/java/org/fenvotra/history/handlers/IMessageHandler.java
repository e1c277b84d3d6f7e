package org.fenvotra.history.handlers;

/**
 * Receives on the main thread what a background loader sends through MessageHandler.
 */
public interface IMessageHandler {

    void handleMessage(int whatInfo, Object object);
}
