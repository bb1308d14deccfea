package com.hp.systinet.pushnotification.api.listener;

import com.hp.systinet.pushnotification.api.MessageContext;

/**
 * Callback interface for adding custom behavior to message processing executed
 * by push notification engine.
 *
 */
public interface MessageProcessingListener {
    /**
     * Called on start of processing for one recipient.
     * @param messageContext message context
     */
    void startRecipient(MessageContext messageContext);

    /**
     * Called on end of processing for one recipient.
     * @param messageContext message context
     */
    void endRecipient(MessageContext messageContext);
}
