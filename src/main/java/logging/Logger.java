package logging;

/**
 * A tagged log: the GPS engine writes its lines through one.
 */
public interface Logger {
    void d(String msg);

    void i(String msg);

    void w(String msg);

    void e(String msg, Throwable t);
}
