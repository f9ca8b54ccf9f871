/*
 * Describes one edge of a StateMachine in final fields: source state, triggering event and target
 * state, plus an optional action and an optional guard, where null means none. Its key, built from
 * the two enum constant names, is what StateMachine uses both to store the transition and to look
 * it up when an event fires.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.fsm;

public class Transition<S extends Enum<S>, E extends Enum<E>> {
    public final S from;
    public final E event;
    public final S to;
    public final Runnable action;
    public final Guard guard;

    public Transition(S from, E event, S to, Runnable action, Guard guard) {
        this.from = from;
        this.event = event;
        this.to = to;
        this.action = action;
        this.guard = guard;
    }

    public static <S extends Enum<S>, E extends Enum<E>> Transition<S, E> of(S from, E event, S to) {
        return new Transition<>(from, event, to, null, null);
    }

    public static <S extends Enum<S>, E extends Enum<E>> Transition<S, E> of(S from, E event, S to, Runnable action) {
        return new Transition<>(from, event, to, action, null);
    }

    public static <S extends Enum<S>, E extends Enum<E>> Transition<S, E> of(S from, E event, S to, Runnable action, Guard guard) {
        return new Transition<>(from, event, to, action, guard);
    }

    public String getKey() {
        return buildKey(from, event);
    }

    public static <S extends Enum<S>, E extends Enum<E>> String buildKey(S from, E event) {
        // For state IDLE and event START the key is "IDLE::START". The builder and fire() both go
        // through this method, so stored and looked-up keys always match.
        return from.name() + "::" + event.name();
    }

    public interface Guard {
        boolean allow();
    }

    @Override
    public String toString() {
        return from.name() + " --[" + event.name() + "]--> " + to.name();
    }
}
