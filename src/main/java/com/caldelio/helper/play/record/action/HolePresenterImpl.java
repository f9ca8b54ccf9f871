/*
 * Builds the round's hole sequence from cached course branches and moves a current-hole cursor
 * through it for the view. start(String, String) runs in a fixed order: preBranch fills holeList
 * with the front branch's holes and then the back branch's, preQuickHole turns them into
 * quick-pick rows, loadMatch runs, and current shows the hole at mCurrentHoleIndex. pre, next and
 * quick first clear the quick-pick row at mLastIndex and then call current, which sets mHole and
 * mCurrentPar and passes the hole to the view.
 */
package com.caldelio.helper.play.record.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.playball.HoleRow;
import com.caldelio.Smarthelper.playball.HoleScoreAdapter;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.match.BranchCacheHelper;
import com.caldelio.helper.play.record.abs.BaseHoleContract;
import com.caldelio.helper.play.record.abs.BaseHolePresenter;

import java.util.ArrayList;
import java.util.List;

import app.account.PlayerStore;

/**
 * Hole基类，查询加载球洞列表、加载不同场球洞
 *
 * @param <V> 视图类型
 */
public abstract class HolePresenterImpl<V> extends
		BaseHolePresenter<V> {

	/**
	 * 球洞 1-9
	 */
	public List<HoleRow> holeNameFront;

	/**
	 * 球洞 10-18
	 */
	public List<HoleRow> holeNameBehind;

	protected HoleScoreAdapter frontAdapter;

	protected HoleScoreAdapter behindAdapter;

	protected VooCache mCache;

	protected Context mContext;

	protected Intent intent;

	protected Activity activity;
	private VooCache vooCache;


	/**
	 * 子类实现
	 */
	public abstract void loadMatch();

	public abstract void over();

	/**
	 * onCourseId supplies the course whose cached branches preBranch loads.
	 */
	public abstract String[] onBranchId();

	public abstract String onCourseId();


	private BaseHoleContract.View view;

	/**
	 * Takes the context from the view at construction and loads the player from the cache opened
	 * on that context.
	 */
	public HolePresenterImpl(BaseHoleContract.View view) {
		this.view = view;
		this.mContext = view.getContext();
		mCache = VooCache.get(mContext);
		mPlayer = PlayerStore.loadFrom(mCache);
	}

	/**
	 * @param mCurrentHoleIndex 设置当前洞索引
	 */
	private void setCurrentHoleIndex(int mCurrentHoleIndex) {
		this.mCurrentHoleIndex = mCurrentHoleIndex;
	}

	/**
	 * With no cached branches for the course, the lists become empty and holeSize becomes 0, so
	 * current ignores every index. An empty Holes list returns early and leaves holeList and
	 * newBranchList as they were.
	 */
	private void setUpBranch(String courseId) {
		vooCache = VooCache.get(mContext);
		ResultBranchList branchCache = BranchCacheHelper.newInstance().getLocalBranchGreen(courseId);
		if(branchCache==null||branchCache.Holes==null){
			new StringBuilder().append("setUpBranch: branch cache is null for courseId=").append(courseId);
			branchList = new ArrayList<Branch>();
			newBranchList = new ArrayList<Branch>();
			holeList = new ArrayList<Hole>();
			holeSize=0;
			return;
		}

		branchList=branchCache.Holes;
		//所有的前场后场
		if (branchList == null || branchList.size() == 0) {
			return;
		}
		int branchCount = branchList.size();
		newBranchList = new ArrayList<Branch>();
		holeList = new ArrayList<Hole>();
		//前场
		for (int i = 0; i < branchCount; i++) {
			Branch branch = branchList.get(i);

			if (branch.BranchId.equals(outBranchId)) {
				outBranchName = branch.BranchName;
				holeList.addAll(branch.Hole);
				newBranchList.add(branch);
				// Removing the front branch keeps the back-branch loop from matching it again, and
				// the break right after stops iterating a list that just shrank.
				branchList.remove(branch);
				break;
			}
		}
		branchCount = branchList.size();
		//后场
		for (int i = 0; i < branchCount; i++) {
			Branch branch = branchList.get(i);
			if (branch.BranchId.equals(inBranchId)) {
				inBranchName = branch.BranchName;
				holeList.addAll(branch.Hole);
				newBranchList.add(branch);
				break;
			}
		}
		// A nine-hole front and a nine-hole back give holeSize 18: indices 0 to 8 are front holes
		// and 9 to 17 are back holes.
		holeSize=holeList.size();
	}

	@Override
	public void load() {
	}

	/**
	 * preQuickHole reads holeList and newBranchList, so preBranch must run first; current then
	 * shows whatever index loadMatch leaves, which is 0 if nothing set it.
	 */
	public final void start(String outBranchId, String inBranchId) {
		preBranch(outBranchId, inBranchId);
		preQuickHole();
		loadMatch();
		current(mCurrentHoleIndex);
	}

	@Override
	public void pre() {
		resetQuickHole();
		// Wraps around: with holeSize 18, going back from index 0 lands on 17.
		if (mCurrentHoleIndex == 0) {
			mCurrentHoleIndex = holeSize - 1;
		} else {
			mCurrentHoleIndex--;
		}
		current(mCurrentHoleIndex);
	}

	/**
	 * 覆写
	 */
	@Override
	public void next() {
		resetQuickHole();
		// Wraps forward: with holeSize 18, index 17 becomes 0.
		if (mCurrentHoleIndex == holeSize - 1) {
			mCurrentHoleIndex = 0;
		} else {
			mCurrentHoleIndex++;
		}
		current(mCurrentHoleIndex);
	}

	@Override
	public void current(int mCurrentHoleIndex) {
		// An index before the start or past the end is ignored, and the current hole stays as it was.
		if (mCurrentHoleIndex < 0 || mCurrentHoleIndex >= holeList.size()) {
			return;
		}
		setCurrentHoleIndex(mCurrentHoleIndex);
		// Remembered so resetQuickHole can clear this hole's quick-pick row on the next move.
		mLastIndex = mCurrentHoleIndex;

		mHole = holeList.get(mCurrentHoleIndex);
		mLastHole = mHole;
		mCurrentPar = mHole.HolePar;

		view.onSetHoleInf(mHole);
	}

	public void preBranch(String outBranchId, String inBranchId) {
		this.outBranchId = outBranchId;
		this.inBranchId = inBranchId;
		setUpBranch(onCourseId());
	}

	public void preContext() {
		this.mContext = view.getContext();
		// The view's context must be an Activity, because both the cast and the intent read depend
		// on it.
		activity = (Activity) mContext;

		intent = activity.getIntent();
	}

	/**
	 * 前9 快速列表公用，所以抽象出来
	 */
	public void preQuickHole() {
		String branchName0 = null;
		String branchName1 = null;
		// Front rows take holes 0 to 8 plus a blank trailing row, ten rows in all. When holeSize
		// exceeds 9, holes 9 to 17 fill the back rows the same way. Any exception, for example
		// from fewer than nine holes or a holeSize of 10 to 17, is caught, and onHoleView is then
		// not called.
		holeNameFront = new ArrayList<>(9);
		try {
			for (int i = 0; i < 9; i++) {
				Hole hole = holeList.get(i);
				HoleRow holeRow = new HoleRow(
						hole.HoleName, false);
				holeNameFront.add(holeRow);
			}
			holeNameFront.add(new HoleRow("", false));
			frontAdapter = new HoleScoreAdapter(
					holeNameFront, mContext);
			if (holeSize > 9) {
				holeNameBehind = new ArrayList<>(9);
				for (int j = 9; j < 18; j++) {
					Hole hole = holeList.get(j);
					HoleRow holeRow = new HoleRow(hole.HoleName, false);
					holeNameBehind.add(holeRow);
				}
				holeNameBehind.add(new HoleRow("", false));
				behindAdapter = new HoleScoreAdapter(
						holeNameBehind, mContext);
				branchName1 = newBranchList.get(1).BranchName;
			} else {
				// With nine holes or fewer, the back adapter and the back name stay null, as the
				// view contract allows.
				behindAdapter = null;
			}
			branchName0 = newBranchList.get(0).BranchName;
			view.onHoleView(frontAdapter, behindAdapter, branchName0, branchName1);
		} catch (Exception e) {
		}
	}

	/**
	 * @param holeIndex
	 * @function 点击当前洞时关闭快速选洞，否则跳到所选洞
	 */
	public void quick(int holeIndex) {
		resetQuickHole();
		// Tapping the hole already shown closes the quick picker instead of reloading it.
		if (holeIndex == mCurrentHoleIndex) {
			view.onCloseQuick();
		} else {
			setCurrentHoleIndex(holeIndex);
			current(holeIndex);
		}
	}

	public void resetQuickHole() {
		if (holeNameFront != null) {
			if (holeNameFront.size() > 0) {
				// mLastIndex below 9 maps to a front row; otherwise it maps to back row mLastIndex
				// minus 9, so 12 clears row 3. That case needs holeNameBehind to exist.
				if (mLastIndex < 9) {
					holeNameFront.get(mLastIndex).highlighted = false;
				} else {
					holeNameBehind.get(mLastIndex - 9).highlighted = false;
				}
			}

		}
	}
}
