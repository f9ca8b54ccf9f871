package com.caldelio.Smarthelper.mine.mymatch.v2;

/**
 * 比赛状态枚举
 * 定义比赛流程中的所有状态
 */
public enum MatchState {
    /**
     * 初始化状态
     * 尚未开始加载数据
     */
    INIT,
    
    /**
     * 加载中状态
     * 正在加载比赛数据或请求服务器状态
     */
    LOADING,
    
    /**
     * 比赛未开始
     */
    NOT_STARTED,
    
    /**
     * 进行中状态
     * 比赛进行中,允许记分操作
     */
    IN_PROGRESS,
    
    /**
     * 比赛结束
     * 比赛已结束,禁止编辑记分
     */
    FINISHED,
    
    /**
     * 错误状态
     * 数据加载失败
     */
    ERROR
}
