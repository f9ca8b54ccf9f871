/*
 * Drives a match screen through data loading, a time check, a server status query and the
 * resulting display. It does this by wrapping a generic StateMachine built from a fixed transition
 * table. Callers fire MatchEvent values, and some transitions invoke MatchActions callbacks. Two
 * of those callbacks receive this wrapper so they can fire the next event. A full path runs INIT
 * to LOADING on DATA_LOAD_START, then DATA_LOAD_COMPLETE triggers checkMatchTime and
 * MATCH_TIME_REACHED triggers queryServerStatus. A server event then moves the machine to
 * NOT_STARTED, IN_PROGRESS or FINISHED.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2;

import com.caldelio.Smarthelper.mine.mymatch.v2.fsm.StateMachine;

/**
 * 比赛页面状态机
 * 使用轻量级FSM框架管理状态转移
 */
public class MatchStateMachine {

    /**
     * Inner machine that holds the current state; every public method here delegates to it.
     */
    private final StateMachine<MatchState, MatchEvent> fsm;

    /**
     * UI 操作回调接口
     * 状态转移时触发 UI 更新
     */
    public interface MatchActions {
        void showNotStartedUI();

        void showInProgressUI();

        void showFinishedUI();

        void showErrorUI(String message);

        /**
         * Runs on MATCH_TIME_REACHED while the machine stays in LOADING. Leaving LOADING then
         * depends on a server event being fired on the passed machine.
         */
        void queryServerStatus(MatchStateMachine fsm);

        /**
         * Runs on DATA_LOAD_COMPLETE while the machine stays in LOADING. Of the events this table
         * accepts from LOADING, only MATCH_TIME_NOT_REACHED, MATCH_TIME_REACHED and NO_TIME_INFO
         * continue the time check.
         */
        void checkMatchTime(MatchStateMachine fsm);
    }

    private final MatchActions actions;

    /**
     * The transition lambdas call actions only when they run, so a null argument surfaces at the
     * first transition that has an action.
     */
    public MatchStateMachine(MatchActions actions) {
        this.actions = actions;
        // Transitions are keyed by (state, event). FINISHED has no outgoing entry, and pairs not
        // listed, such as SERVER_STATUS_NOT_STARTED while in IN_PROGRESS, have no entry either.
        // NO_TIME_INFO and SERVER_UNREACHABLE both go to IN_PROGRESS, so the match becomes
        // editable even without a server status. DATA_LOAD_START serves both the first load from
        // INIT and a retry from ERROR, with no action in either case.
        this.fsm = StateMachine.<MatchState, MatchEvent>builder(MatchState.INIT, "Match")
                // INIT -> LOADING: 开始加载
                .transition(MatchState.INIT, MatchEvent.DATA_LOAD_START, MatchState.LOADING)
                // LOADING -> LOADING: 数据加载完成,触发后续检查
                .transition(MatchState.LOADING, MatchEvent.DATA_LOAD_COMPLETE, MatchState.LOADING,
                        () -> actions.checkMatchTime(this))
                // LOADING -> ERROR: 加载失败
                .transition(MatchState.LOADING, MatchEvent.DATA_LOAD_ERROR, MatchState.ERROR,
                        () -> actions.showErrorUI("数据加载失败"))
                // LOADING -> NOT_STARTED: 未到比赛时间
                .transition(MatchState.LOADING, MatchEvent.MATCH_TIME_NOT_REACHED, MatchState.NOT_STARTED,
                        () -> actions.showNotStartedUI())
                // LOADING -> LOADING: 进入比赛时间段,需要请求服务器
                .transition(MatchState.LOADING, MatchEvent.MATCH_TIME_REACHED, MatchState.LOADING,
                        () -> actions.queryServerStatus(this))
                // LOADING -> IN_PROGRESS: 不需要请求服务器状态的情况
                // (无时间信息、接口不可达等情况)
                .transition(MatchState.LOADING, MatchEvent.NO_TIME_INFO, MatchState.IN_PROGRESS,
                        () -> actions.showInProgressUI())
                .transition(MatchState.LOADING, MatchEvent.SERVER_UNREACHABLE, MatchState.IN_PROGRESS,
                        () -> actions.showInProgressUI())
                // LOADING -> NOT_STARTED: 服务器返回未开始
                .transition(MatchState.LOADING, MatchEvent.SERVER_STATUS_NOT_STARTED, MatchState.NOT_STARTED,
                        () -> actions.showNotStartedUI())
                // LOADING -> IN_PROGRESS: 服务器返回进行中
                .transition(MatchState.LOADING, MatchEvent.SERVER_STATUS_IN_PROGRESS, MatchState.IN_PROGRESS,
                        () -> actions.showInProgressUI())
                // LOADING -> FINISHED: 服务器返回结束
                .transition(MatchState.LOADING, MatchEvent.SERVER_STATUS_FINISHED, MatchState.FINISHED,
                        () -> actions.showFinishedUI())
                // NOT_STARTED -> IN_PROGRESS: 服务器返回进行中
                .transition(MatchState.NOT_STARTED, MatchEvent.SERVER_STATUS_IN_PROGRESS, MatchState.IN_PROGRESS,
                        () -> actions.showInProgressUI())
                // NOT_STARTED -> FINISHED: 服务器返回结束
                .transition(MatchState.NOT_STARTED, MatchEvent.SERVER_STATUS_FINISHED, MatchState.FINISHED,
                        () -> actions.showFinishedUI())
                // IN_PROGRESS -> FINISHED: 服务器返回结束
                .transition(MatchState.IN_PROGRESS, MatchEvent.SERVER_STATUS_FINISHED, MatchState.FINISHED,
                        () -> actions.showFinishedUI())
                // ERROR -> LOADING: 重试加载
                .transition(MatchState.ERROR, MatchEvent.DATA_LOAD_START, MatchState.LOADING)
                .build();
    }

    /**
     * Forwards to the inner machine; the handling of an event that has no transition from the
     * current state is left to StateMachine.
     */
    public void fire(MatchEvent event) {
        fsm.fire(event);
    }

    public MatchState getCurrentState() {
        return fsm.getCurrentState();
    }

    /**
     * 检查是否允许编辑记分
     * 仅在IN_PROGRESS状态允许编辑
     */
    public boolean isEditable() {
        // True only in IN_PROGRESS; INIT, LOADING, NOT_STARTED, FINISHED and ERROR all return
        // false.
        return fsm.isInState(MatchState.IN_PROGRESS);
    }

    /**
     * Delegates to StateMachine.reset; the builder was given INIT as the initial state.
     */
    public void reset() {
        fsm.reset();
    }

    /**
     * The listener type comes from the inner StateMachine, so observers see state changes
     * separately from the MatchActions callbacks.
     */
    public void setChangeListener(StateMachine.StateChangeListener<MatchState, MatchEvent> listener) {
        fsm.setChangeListener(listener);
    }
}
