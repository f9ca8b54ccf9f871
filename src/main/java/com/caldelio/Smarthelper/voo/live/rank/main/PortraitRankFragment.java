/*
 * Shows one page of a match's portrait leaderboard in a pull-to-refresh list, with a preview
 * layout it can switch to instead. A pull on the list calls onRefresh, which asks
 * GetMatchRankAction for ranks with this fragment as the callback. loadingOver then converts the
 * response, caches it, hands landscape rows to the RankDataListener and fills the adapter. Rows
 * can also be pushed in through updatePortraitRank and appear on the next bindData. The view is
 * inflated once, and it must exist before bindData or either layout switch is called.
 */
package com.caldelio.Smarthelper.voo.live.rank.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.rank.beans.GetMatchRankAction;
import com.caldelio.Smarthelper.voo.live.rank.beans.LiveMatchRankScoreList;
import com.caldelio.Smarthelper.voo.live.rank.beans.PortraitPlayerScoreInfo;
import com.caldelio.Smarthelper.voo.live.rank.beans.PortraitRankAdapter;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import app.callback2.LoadingOverListener;

@SuppressLint("ValidFragment")
public class PortraitRankFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener<ListView>, LoadingOverListener {
	public int mFragmentId;
	public String mMatchId ;
	private View mMainView ;
	private Context mContext;
	private boolean mFristInit = true;
	private boolean mInitView = true;
	private RelativeLayout mPreviewLayout;
	private PullToRefreshListView mListView;

	private boolean mMaleUpdated;
	private boolean mDoRefresh = true;
	/**
	 * True means the page still needs a load on its next bindData; it becomes false for the page
	 * selected at construction or once rows are pushed in.
	 */
	public boolean mBindData = true;
	private List<PortraitPlayerScoreInfo> mMaleScores = new ArrayList<PortraitPlayerScoreInfo>();
	private final String TAG = PortraitRankFragment.class.getSimpleName();
	private PortraitRankAdapter mAdapter;
	private int mSelectFragment;
	private RankDataListener mRankDataListener;

	public PortraitRankFragment(Context context,int selectFragment, int fragmentId,
			String matchId,RankDataListener callback) {
		mContext = context;
		mMatchId = matchId;
		mFragmentId = fragmentId;
		mSelectFragment = selectFragment;
		mRankDataListener =callback;

		// The page selected at construction is loaded by doRefreshing from onResume, so bindData
		// must not start another load for it.
		if (mSelectFragment == mFragmentId) {
			mBindData = false;
		}
	}

	/**
	 * 隐藏刷新动画
	 */
	private void hidingRefreshBar() {
		CommonUtils.stopRefresh(mListView);
	}

	private void initView(View view) {
		mInitView = false;
		mPreviewLayout = (RelativeLayout) view
				.findViewById(R.id.rl_player_score_review_info);
		mListView = (PullToRefreshListView) view.findViewById(R.id.lv_score_lv);
		mListView.setOnRefreshListener(PortraitRankFragment.this);
	}

	public static PullToRefreshListView getListView(PortraitRankFragment fragment) {
		return fragment.mListView;
	}

	public void bindData() {
		if (mInitView) {
			initView(mMainView);
		}
		closePreViewLayout();

		// The first bindData on a page that still needs a load starts a refresh. After that, only
		// rows stored by updatePortraitRank reach the adapter, once per update.
		if (mBindData) {
			mBindData = false;
			mListView.setRefreshing(true);
		} else if (mMaleUpdated) {
			mMaleUpdated = false;
			if (mAdapter != null) {
				mAdapter.updateScores(mMaleScores);
			} else {
				mAdapter = new PortraitRankAdapter(mContext, mMaleScores);
				mListView.setAdapter(mAdapter);
			}
		}
	}

	public void closePreViewLayout() {
		mListView.setVisibility(View.VISIBLE);
		mPreviewLayout.setVisibility(View.GONE);
	}

	/**
	 * Loads the selected page only while no response has succeeded and no rows are held, posting
	 * the refresh 1000 ms later through a Handler on the calling thread's looper.
	 */
	public void doRefreshing() {
		if (mDoRefresh && (mSelectFragment == mFragmentId)
				&& mMaleScores.size() == 0) {
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getListView(PortraitRankFragment.this).setRefreshing(true);
				}
			}, 1000);
		}
	}

	@Override
	public void loadingOver(Object obj) {
		if (obj != null) {
			mDoRefresh = false;
			LiveMatchRankScoreList rankScoreList = (LiveMatchRankScoreList) obj;
			// Fragment id 0 is treated as the male board, where players with an empty total score
			// lose their rank and by-par fields.
			mMaleScores = RankDataConvertUtil.convertPortraitRankDatas(mFragmentId == 0 ? true : false,
					rankScoreList.Vertical);
			if (mMaleScores.size() >= 1) {
				// 缓存
				String jk1 = PortraitPlayerScoreInfo.class.getSimpleName()
						+ mMatchId + mFragmentId + 1;
				// The key is built by string concatenation, so the trailing 1 is appended, not
				// added: match "42" on fragment 0 gives "PortraitPlayerScoreInfo4201". The same
				// key is read on failure and written in updatePortraitRank.
				VooCache.get(mContext).put(jk1, (ArrayList) mMaleScores);
			}
			// Landscape rows come from the same response's Cross list and are passed to the host
			// with this page's id.
			mRankDataListener.setLandscapeRankScore(mFragmentId,RankDataConvertUtil.convertLandscapeRankDatas(mFragmentId==0?true:false, rankScoreList.Cross));
			if (mAdapter == null) {
				mAdapter = new PortraitRankAdapter(mContext, mMaleScores);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateScores(mMaleScores);
			}
		} else {
			// A failed load only changes the list when nothing is shown yet, falling back to the
			// last cached rows for this match and page. If nothing is cached, the adapter is still
			// created over the empty list.
			if (mMaleScores.size() == 0) {
				String jk1 = PortraitPlayerScoreInfo.class.getSimpleName()
						+ mMatchId + mFragmentId + 1;
				ArrayList<PortraitPlayerScoreInfo> lastData = (ArrayList<PortraitPlayerScoreInfo>) VooCache
						.get(mContext).getAsObject(jk1);
				if (lastData != null) {
					mMaleScores = lastData;
				}
				if (mAdapter == null) {
					mAdapter = new PortraitRankAdapter(mContext, mMaleScores);
					mListView.setAdapter(mAdapter);
				} else {
					if (mMaleScores != null) {
						mAdapter.updateScores(mMaleScores);
					}
				}
			}
		}
		// Runs after both success and failure, so the refresh indicator is always stopped.
		hidingRefreshBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Guards inflation so later onCreateView calls return the same view, keeping its list and
		// adapter.
		if (mFristInit) {
			mFristInit = false;
			mMainView = inflater.inflate(
					R.layout.zkh_live_portrait_rank_fragment, container, false);
			initView(mMainView);
		}
		return mMainView;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pages are requested numbered from 1: fragment 0 sends "1".
		new GetMatchRankAction().getMessage(mContext, PortraitRankFragment.this, mMatchId,
				String.valueOf(mFragmentId + 1));

	}

	@Override
	public void onResume() {
		super.onResume();
		doRefreshing();
	}

	public void showPreViewLayout() {
		mListView.setVisibility(View.GONE);
		mPreviewLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Stores pushed rows without touching the view, to be shown by the next bindData; the
	 * parameter shadows the field, hence this.mMaleScores. Null or empty lists are ignored, so
	 * they never clear what is shown.
	 */
	public void updatePortraitRank(List<PortraitPlayerScoreInfo> mMaleScores){
		if(mMaleScores!=null && mMaleScores.size()>=1){
			mBindData = false;
			mMaleUpdated = true;
			this.mMaleScores = mMaleScores;
			// 缓存
			String jk1 = PortraitPlayerScoreInfo.class.getSimpleName()
					+ mMatchId + mFragmentId + 1;
			VooCache.get(mContext).put(jk1, (ArrayList) this.mMaleScores);
		}
	}
}
