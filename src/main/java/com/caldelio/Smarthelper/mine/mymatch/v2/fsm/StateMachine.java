/*
 * Runs a table-driven finite state machine over two enum types. A Builder collects transitions
 * keyed by "state::event", and build() hands a copy of that map to the private constructor. fire()
 * looks up the key for the current state; a matching transition passes its optional guard, then
 * the state changes, the optional action runs and the optional change listener is told, in that
 * order. An event with no matching transition, or one refused by its guard, leaves the state
 * unchanged. Methods that read or write the state are synchronized on the machine.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.fsm;

import java.util.HashMap;
import java.util.Map;

public class StateMachine<S extends Enum<S>, E extends Enum<E>> {

    private final S initialState;
    private S currentState;
    /**
     * Keys come from Transition.buildKey, so each pair of state and event maps to at most one
     * transition.
     */
    private final Map<String, Transition<S, E>> transitionTable;
    private final FsmLogger logger;
    private StateChangeListener<S, E> changeListener;

    private StateMachine(S initial, Map<String, Transition<S, E>> table, String name) {
        this.initialState = initial;
        this.currentState = initial;
        this.transitionTable = table;
        this.logger = new FsmLogger(name);
        logger.logCreated(initial, table.size());
    }

    public interface StateChangeListener<S extends Enum<S>, E extends Enum<E>> {
        void onStateChanged(S from, E trigger, S to);
    }

    /**
     * Returns the state after the event. For example, with IDLE --START--> RUNNING, fire(START) in
     * IDLE returns RUNNING. Calling fire(START) again in RUNNING returns RUNNING unchanged unless
     * a RUNNING::START transition exists.
     */
    public synchronized S fire(E event) {
        String key = Transition.buildKey(currentState, event);
        Transition<S, E> transition = transitionTable.get(key);

        if (transition == null) {
            logger.logIgnored(currentState, event);
            return currentState;
        }

        if (transition.guard != null && !transition.guard.allow()) {
            logger.logGuarded(transition.from, event, transition.to);
            return currentState;
        }

        S oldState = currentState;
        // The state is switched before the action and listener run, so an action that throws does
        // not undo the transition; its exception only goes to the logger.
        currentState = transition.to;

        logger.logTransition(oldState, event, currentState, transition.action != null);

        if (transition.action != null) {
            try {
                transition.action.run();
            } catch (Exception e) {
                logger.log("ACTION_ERROR: " + transition + " action threw: " + e.getMessage());
            }
        }

        // The listener runs while this machine's lock is held; Java locks are reentrant, so it may
        // call getCurrentState or fire on the same machine from the same thread.
        if (changeListener != null) {
            try {
                changeListener.onStateChanged(oldState, event, currentState);
            } catch (Exception e) {
                logger.log("LISTENER_ERROR: " + e.getMessage());
            }
        }

        return currentState;
    }

    public synchronized S getCurrentState() {
        return currentState;
    }

    public synchronized boolean isInState(S state) {
        return currentState == state;
    }

    /**
     * reset and forceState set the state directly, skipping guards, actions and the change
     * listener.
     */
    public synchronized void reset() {
        logger.log("RESET: " + currentState.name() + " → " + initialState.name());
        currentState = initialState;
    }

    public synchronized void forceState(S state) {
        logger.log("FORCE: " + currentState.name() + " → " + state.name());
        currentState = state;
    }

    public void setChangeListener(StateChangeListener<S, E> listener) {
        this.changeListener = listener;
    }

    public static <S extends Enum<S>, E extends Enum<E>> Builder<S, E> builder(S initial, String name) {
        return new Builder<>(initial, name);
    }

    public static class Builder<S extends Enum<S>, E extends Enum<E>> {
        private final S initialState;
        private final String name;
        private final Map<String, Transition<S, E>> table = new HashMap<>();

        private Builder(S initial, String name) {
            this.initialState = initial;
            this.name = name;
        }

        public Builder<S, E> addTransition(Transition<S, E> t) {
            String key = t.getKey();
            if (table.containsKey(key)) {
                // Both branches store t, so a later transition for the same state and event
                // replaces the earlier one.
                table.put(key, t);
            } else {
                table.put(key, t);
            }
            return this;
        }

        public Builder<S, E> transition(S from, E event, S to) {
            return addTransition(Transition.of(from, event, to));
        }

        public Builder<S, E> transition(S from, E event, S to, Runnable action) {
            return addTransition(Transition.of(from, event, to, action));
        }

        public Builder<S, E> transition(S from, E event, S to, Runnable action, Transition.Guard guard) {
            return addTransition(Transition.of(from, event, to, action, guard));
        }

        public StateMachine<S, E> build() {
            // The table is copied, so transitions added to this builder after build() do not reach
            // a machine already built.
            return new StateMachine<>(initialState, new HashMap<>(table), name);
        }
    }

    public int getTransitionCount() {
        return transitionTable.size();
    }
}
