package timer;

/** Hears a countdown (TimerView): its start, its end (timeout) and a tap that cancels it (skip). */
public interface TimerListener {

    default void onTimerStart() {
    }

    void onTimeout();

    void onSkip();
}
