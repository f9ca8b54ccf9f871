package com.caldelio.Smarthelper.mine.mymatch.v2;

/**
 * 比赛状态事件枚举
 * 定义所有可能触发状态转移的事件
 */
public enum MatchEvent {
    /**
     * 开始加载数据
     * 从 INIT 或 ERROR 状态触发
     */
    DATA_LOAD_START,
    
    /**
     * 数据加载完成
     * 从 LOADING 状态触发
     */
    DATA_LOAD_COMPLETE,
    
    /**
     * 数据加载失败
     * 从 LOADING 状态触发
     */
    DATA_LOAD_ERROR,
    
    /**
     * 比赛时间未到
     * 从 LOADING 状态触发
     */
    MATCH_TIME_NOT_REACHED,
    
    /**
     * 进入比赛时间段
     * 从 LOADING 状态触发,需要请求服务器获取真实状态
     */
    MATCH_TIME_REACHED,
    
    /**
     * 服务器返回未开始状态
     */
    SERVER_STATUS_NOT_STARTED,
    
    /**
     * 服务器返回进行中状态
     * 从 LOADING 或 NOT_STARTED 状态触发
     * 允许进入进行中状态
     */
    SERVER_STATUS_IN_PROGRESS,
    
    /**
     * 服务器返回结束状态
     * 从 LOADING、NOT_STARTED 或 IN_PROGRESS 状态触发
     */
    SERVER_STATUS_FINISHED,
    
    /**
     * 网络异常/接口不可达
     * 从 LOADING 状态触发
     * 降级为进行中状态
     */
    SERVER_UNREACHABLE,
    
    /**
     * 无时间信息/数据不完整
     * 从 LOADING 状态触发
     * 降级为进行中状态
     */
    NO_TIME_INFO
}
