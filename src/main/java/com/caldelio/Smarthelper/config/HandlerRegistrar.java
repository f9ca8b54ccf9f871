/*
 * Declares one method that receives a receiver, a sender and a processor together.
 */
package com.caldelio.Smarthelper.config;

public interface HandlerRegistrar {
    void registerHandlers(ResponseReceiver receiver, RequestSender sender, RequestProcessor processor);
}
