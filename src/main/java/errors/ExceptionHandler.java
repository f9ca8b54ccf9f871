package errors;

import com.caldelio.common.utils.Logger;

/** Where caught exceptions that a caller can't act on are reported: the log. */
public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    public static void handle(Throwable e) {
        Logger.logThrowable("ExceptionHandler", String.valueOf(e), e);
    }
}
