package com.caldelio.helper.play.record.abs;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.Player;

import java.util.ArrayList;
import java.util.List;

import mvp.AbstractMvpPresenter;

/**
 * 球洞 基类
 *
 * @param <V>
 */
public abstract class BaseHolePresenter<V> extends AbstractMvpPresenter<V> {


    /**
     * 球员信息
     */
    protected Player mPlayer;

    /**
     * 洞抽象对象
     **/
    protected Hole mHole;
    /**
     * HolePresenterImpl sets this to the same object as mHole whenever it shows a hole.
     */
    protected Hole mLastHole;
    /**
     * 当前洞
     */
    protected int mCurrentHoleIndex;

    /**
     * 上一次点击洞
     */
    protected int mLastIndex;

    /**
     * 当前洞标准杆
     */
    protected String mCurrentPar;


    /**
     * 球洞
     */
    protected ArrayList<Hole> holeList;

    /**
     * 洞大小
     */
    public int holeSize;

    /**
     * 球场分区列表
     */
    protected List<Branch> branchList;

    /**
     * 绘制分区分支全局变量
     */
    protected List<Branch> newBranchList;

    /**
     * 前场分支id
     */
    protected String outBranchId;

    /**
     * 后场分支id
     */
    protected String inBranchId;

    /**
     * 前场名称
     */
    protected String outBranchName;

    /**
     * 后场名称
     */
    protected String inBranchName;


    /**
     * 上一步 下一步单独处理
     */
    public abstract void pre();

    /**
     * Moves to the following hole; pre() is the reverse step.
     */
    public abstract void next();

    /**
     * Shows the hole at index, a zero-based position in holeList.
     */
    public abstract void current(int index);

    /** Reads the round the screen was opened with; the screen calls it after start(). */
    public abstract void load();

    /** Sets up what the presenter needs before load(). */
    public abstract void start();

}
