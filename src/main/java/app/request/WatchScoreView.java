/*
 * Adds nothing to HandlerRegistrar; the controller implements it to receive registerHandlers.
 */
package app.request;

import com.caldelio.Smarthelper.config.HandlerRegistrar;

public interface WatchScoreView extends HandlerRegistrar {

}
