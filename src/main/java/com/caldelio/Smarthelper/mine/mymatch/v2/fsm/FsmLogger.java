/*
 * Receives lifecycle and transition notifications from a state machine, tagged with the machine's
 * name. While the compile-time constant ENABLED is false, every method returns on entry. The calls
 * StateMachine makes then cost only the call itself and building any string argument.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.fsm;

public class FsmLogger {
    private static final boolean ENABLED = false;
    private static final String TAG_PREFIX = "FSM";

    private final String name;

    public FsmLogger(String name) {
        this.name = name;
    }

    public <S extends Enum<S>> void logCreated(S initialState, int transitionCount) {
        if (!ENABLED) {
            return;
        }
    }

    public <S extends Enum<S>, E extends Enum<E>> void logTransition(S from, E event, S to, boolean withAction) {
        if (!ENABLED) {
            return;
        }
    }

    public <S extends Enum<S>, E extends Enum<E>> void logIgnored(S from, E event) {
        if (!ENABLED) {
            return;
        }
    }

    public <S extends Enum<S>, E extends Enum<E>> void logGuarded(S from, E event, S to) {
        if (!ENABLED) {
            return;
        }
    }

    public void log(String msg) {
        if (!ENABLED) {
            return;
        }
    }
}
