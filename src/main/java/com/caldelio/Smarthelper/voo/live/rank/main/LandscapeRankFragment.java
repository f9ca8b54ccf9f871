/*
 * Shows one landscape ranking page: a left list, a right list and a middle pager whose two pages
 * show body scores built with the out pars and in pars. Data is requested on pull-to-refresh
 * through GetMatchRankAction and arrives in loadingOver. That method converts the landscape part
 * for this fragment, hands the portrait part to the RankDataListener and caches non-empty
 * landscape lists under a key built from match id and fragment id. The four adapters are created
 * together on the first data and afterwards updated together, each with a new holder over the same
 * pars and scores. Boolean flags order the work: views are bound once, a refresh is started once,
 * and pushed data is applied on the next bindData.
 */
package com.caldelio.Smarthelper.voo.live.rank.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.voo.live.rank.beans.GetMatchRankAction;
import com.caldelio.Smarthelper.voo.live.rank.beans.LandScapeRankAdapter;
import com.caldelio.Smarthelper.voo.live.rank.beans.LandScapeRankRightAdapter;
import com.caldelio.Smarthelper.voo.live.rank.beans.LandscapePlayerScoreInfo;
import com.caldelio.Smarthelper.voo.live.rank.beans.LandscapeRankScoreHolder;
import com.caldelio.Smarthelper.voo.live.rank.beans.LandscapeSDBodyAdapter;
import com.caldelio.Smarthelper.voo.live.rank.beans.LiveMatchRankScoreList;
import com.caldelio.Smarthelper.widgets.NoScrollListView;
import com.caldelio.common.adapters.GuidePagerAdapter;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.VooCache;

import app.callback2.LoadingOverListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint rule requiring a no-argument fragment constructor is suppressed because this fragment
 * takes its data through the constructor.
 */
@SuppressLint("ValidFragment")
public class LandscapeRankFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ScrollView>,
		ViewPager.OnPageChangeListener, LoadingOverListener {
	private View mMainView;
	private Context mContext;
	private LandScapeRankAdapter mAdapter;//left listview adapter
	private LandScapeRankRightAdapter mRightAdapter;//right listview adapter
	private RankDataListener mRankDataListener;
	private LandscapeSDBodyAdapter mOutAdapter, mInAdapter;
	private NoScrollListView mLeftListView, mRightListView;
	private ViewPager mMiddleScorecardPager;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * mInitView stays true until initViews runs; mDoRefresh is cleared once server data arrives;
	 * mFristInit guards the one-time inflation; mMaleUpdated marks pushed data waiting for
	 * bindData.
	 */
	private boolean mInitView = true, mDoRefresh = true, mFristInit = true,mMaleUpdated;
	/**
	 * While true, the next bindData starts a refresh instead of applying data; the constructor
	 * clears it for the selected fragment, which gets its first refresh from doRefreshing.
	 */
	public boolean mBindData=true;
	private List<Integer> mOutPars, mInPars;
	/**
	 * Starts empty; a size of 0 means nothing is shown yet, which doRefreshing and loadingOver
	 * both test.
	 */
	private List<LandscapePlayerScoreInfo> mMaleScores=new ArrayList<LandscapePlayerScoreInfo>();
	private int mCurrentPager;
	public int mFragmentId;
	private int mSelectFragment;
	private String mMatchId;
	private RelativeLayout mPreviewLayout;
	private final String TAG = LandscapeRankFragment.class.getSimpleName();

	public LandscapeRankFragment(Context context, List<Integer> out_pars,
			List<Integer> in_pars, int selectFragment, int fragmentId,
			String match_id, RankDataListener l) {
		this.mOutPars = out_pars;
		this.mInPars = in_pars;
		this.mContext = context;
		this.mMatchId = match_id;
		this.mFragmentId = fragmentId;
		this.mSelectFragment = selectFragment;
		this.mRankDataListener = l;
		// The selected page refreshes from onResume, so bindData must not trigger a second
		// request.
		if (selectFragment == fragmentId)
			mBindData=false;
	}

	/**
	 * Builds the two pager pages, the out adapter at index 0 and the in adapter at index 1. Both
	 * adapters must exist before this runs, and each call installs a new pager adapter.
	 */
	private void createUpViewPager() {
		ArrayList<View> views = new ArrayList<View>();
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		NoScrollListView outListView = new NoScrollListView(mContext);
		NoScrollListView inListView = new NoScrollListView(mContext);
		outListView.setLayoutParams(param);
		inListView.setLayoutParams(param);
		outListView.setAdapter(mOutAdapter);
		inListView.setAdapter(mInAdapter);
		
		views.add(outListView);
		views.add(inListView);
		mMiddleScorecardPager.setAdapter(new GuidePagerAdapter(views));
	}

	private void hidingRefreshBar() {
		CommonUtils.stopRefresh(mPullRefreshScrollView);
	}

	private void initViews(View v) {
		mInitView = false;
		mPreviewLayout = (RelativeLayout) v
				.findViewById(R.id.rank_preview_layout);
		mLeftListView = (NoScrollListView) v.findViewById(R.id.left_listview);
		mRightListView = (NoScrollListView) v.findViewById(R.id.right_listview);
		mMiddleScorecardPager = (ViewPager) v
				.findViewById(R.id.middle_scorecard_pager);
		mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.rank_pull_refresh_scroll);
		mLeftListView.setIntercept(true);
		mRightListView.setIntercept(true);
		// Pager movement is forwarded to the listener through the callbacks below.
		mMiddleScorecardPager.addOnPageChangeListener(LandscapeRankFragment.this);
		mPullRefreshScrollView.setOnRefreshListener(this);
	}
	/**
	 * Static accessor used by the delayed runnable in doRefreshing.
	 */
	public static PullToRefreshScrollView getPullRefreshScrollView(LandscapeRankFragment front){
		return front.mPullRefreshScrollView;
	}
	/**
	 * Needs mMainView from onCreateView when views are not bound yet. It then hides the preview
	 * and either starts the one-time refresh or applies data stored by updateLandscapeRank.
	 */
	public void bindData() {
		if (mInitView)// 是否第一次初始化界面
		{
			initViews(mMainView);
		}
		closePreViewLayout();
		if (mBindData) {
			mBindData=false;
			// Starts the pull-to-refresh, whose listener here is onRefresh.
			mPullRefreshScrollView.setRefreshing(true);
		}else if(mMaleUpdated){
			mMaleUpdated=false;
			// The adapters already exist if loadingOver has run; otherwise all four are created
			// and the pager built.
			if (mAdapter != null) {
				mAdapter.updateAllScores(new LandscapeRankScoreHolder(
						mOutPars, mInPars, this.mMaleScores));
				mRightAdapter.updateAllScores(new LandscapeRankScoreHolder(
						mOutPars, mInPars, this.mMaleScores));
				mOutAdapter.updateAllScores(new LandscapeRankScoreHolder(
						mOutPars, mInPars, this.mMaleScores));
				mInAdapter.updateAllScores(new LandscapeRankScoreHolder(
						mOutPars, mInPars, this.mMaleScores));
			} else {
				this.mAdapter = new LandScapeRankAdapter(
						mContext,
						new LandscapeRankScoreHolder(mOutPars, mInPars,
								this.mMaleScores));
				this.mRightAdapter = new LandScapeRankRightAdapter(mContext,new LandscapeRankScoreHolder(mOutPars, mInPars,
						this.mMaleScores));
				this.mOutAdapter = new LandscapeSDBodyAdapter(mContext,
						new LandscapeRankScoreHolder(mOutPars, mInPars,
								this.mMaleScores), true);
				this.mInAdapter = new LandscapeSDBodyAdapter(mContext,
						new LandscapeRankScoreHolder(mOutPars, mInPars,
								this.mMaleScores), false);
				// The pager is built only after the out and in adapters exist, since it captures
				// them.
				createUpViewPager();
				mLeftListView.setAdapter(this.mAdapter);
				mRightListView.setAdapter(this.mRightAdapter);
			}
		}
	}

	public void closePreViewLayout() {
		mPullRefreshScrollView.setVisibility(View.VISIBLE);
		mPreviewLayout.setVisibility(View.GONE);
	}

	/**
	 * Auto-refreshes only the selected page, only while no server data has arrived and only when
	 * nothing is shown. The refresh is posted 1000 ms later, and each resume that meets these
	 * conditions posts another.
	 */
	public void doRefreshing() {
		if (mDoRefresh && mSelectFragment == mFragmentId && mMaleScores.size() == 0) {
			Handler mHandler=new Handler();
			mHandler.postDelayed(new Runnable() {
				public void run() {
					getPullRefreshScrollView(LandscapeRankFragment.this).setRefreshing(true);
				}
			}, 1000);
		}
	}

	public int getCardPager() {
		return mCurrentPager;
	}

	/**
	 * A non-null object is a server result; null leads to the cache fallback, but only when
	 * nothing is shown.
	 */
	public void loadingOver(Object object) {
		if (object != null) {
			mDoRefresh = false;
			LiveMatchRankScoreList list = (LiveMatchRankScoreList) object;
			// Fragment 0 passes true to both converters; the Cross list feeds this landscape view
			// and the Vertical list feeds the portrait side.
			this.mMaleScores = RankDataConvertUtil.convertLandscapeRankDatas(
					this.mFragmentId == 0, list.Cross);
			// Only non-empty lists are cached, so an empty answer keeps the earlier cache. Example
			// key: match "A12", fragment 1 gives "LandscapePlayerScoreInfoA1211".
			if (mMaleScores.size() >= 1) {
				VooCache.get(mContext).put(
						LandscapePlayerScoreInfo.class.getSimpleName()
								+ mMatchId + mFragmentId + "1",
						(ArrayList<LandscapePlayerScoreInfo>) mMaleScores);
			}
			// Portrait data goes to the listener tagged with this fragment's id.
			this.mRankDataListener.setPortraitRankScore(
					this.mFragmentId,
					RankDataConvertUtil.convertPortraitRankDatas(
							this.mFragmentId == 0, list.Vertical));
			if (mAdapter == null) {
				this.mAdapter = new LandScapeRankAdapter(
						mContext,
						new LandscapeRankScoreHolder(mOutPars, mInPars,
								this.mMaleScores));
				this.mRightAdapter=new LandScapeRankRightAdapter(mContext,new LandscapeRankScoreHolder(mOutPars, mInPars,
						this.mMaleScores));
				this.mOutAdapter = new LandscapeSDBodyAdapter(mContext,
						new LandscapeRankScoreHolder(mOutPars, mInPars,
								this.mMaleScores), true);
				this.mInAdapter = new LandscapeSDBodyAdapter(mContext,
						new LandscapeRankScoreHolder(mOutPars, mInPars,
								this.mMaleScores), false);
				createUpViewPager();
				mLeftListView.setAdapter(this.mAdapter);
				mRightListView.setAdapter(this.mRightAdapter);
			} else {
				mAdapter.updateAllScores(new LandscapeRankScoreHolder(
						mOutPars, mInPars, this.mMaleScores));
				mRightAdapter.updateAllScores(new LandscapeRankScoreHolder(
						mOutPars, mInPars, this.mMaleScores));
				mOutAdapter.updateAllScores(new LandscapeRankScoreHolder(
						mOutPars, mInPars, this.mMaleScores));
				mInAdapter.updateAllScores(new LandscapeRankScoreHolder(
						mOutPars, mInPars, this.mMaleScores));
			}
		} else if(mMaleScores.size()==0){
			// Restores from the key written above; if nothing is cached, mMaleScores stays the
			// empty list and the adapters are built empty.
			ArrayList<LandscapePlayerScoreInfo> jarray = (ArrayList<LandscapePlayerScoreInfo>) VooCache
					.get(mContext).getAsObject(
							LandscapePlayerScoreInfo.class.getSimpleName()
									+ mMatchId + mFragmentId + "1");			
			if (jarray != null) {
				this.mMaleScores = jarray;
			}
			if (mAdapter == null) {
				this.mAdapter = new LandScapeRankAdapter(
						mContext,
						new LandscapeRankScoreHolder(mOutPars, mInPars,
								this.mMaleScores));
				this.mRightAdapter=new LandScapeRankRightAdapter(mContext,new LandscapeRankScoreHolder(mOutPars, mInPars,
						this.mMaleScores));
				this.mOutAdapter = new LandscapeSDBodyAdapter(mContext,
						new LandscapeRankScoreHolder(mOutPars, mInPars,
								this.mMaleScores), true);
				this.mInAdapter = new LandscapeSDBodyAdapter(mContext,
						new LandscapeRankScoreHolder(mOutPars, mInPars,
								this.mMaleScores), false);
				createUpViewPager();
				mLeftListView.setAdapter(this.mAdapter);
				mRightListView.setAdapter(this.mRightAdapter);
			} else {
				if(this.mMaleScores!=null){
					mAdapter.updateAllScores(new LandscapeRankScoreHolder(
							mOutPars, mInPars, this.mMaleScores));	
					mRightAdapter.updateAllScores(new LandscapeRankScoreHolder(
							mOutPars, mInPars, this.mMaleScores));
					mOutAdapter.updateAllScores(new LandscapeRankScoreHolder(
							mOutPars, mInPars, this.mMaleScores));
					mInAdapter.updateAllScores(new LandscapeRankScoreHolder(
							mOutPars, mInPars, this.mMaleScores));
				}
			}
		}
		// Runs on every path, so the refresh indicator stops whether data arrived or not.
		hidingRefreshBar();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and the same instance is returned on later calls.
		if (mFristInit)// 是否第一次初始化
		{
			mFristInit = false;
			mMainView = inflater.inflate(R.layout.fragment_landscape_rank,
					container, false);
			initViews(mMainView);
		}
		

		return mMainView;
	}

	public void onPageScrollStateChanged(int state) {
		this.mRankDataListener.onPagerStateChanged(state);
	}

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Offsets of 0 are skipped, so the listener only sees actual movement.
		if (positionOffset != 0) {
			this.mRankDataListener.onPagerScroll(positionOffset);
		}
	}

	public void onPageSelected(int position) {
		this.mCurrentPager = position;
		this.mRankDataListener.onPageSelected(position);
	}

	public void onRefresh(
			PullToRefreshBase<ScrollView> refreshView) {
		GetMatchRankAction action=new GetMatchRankAction();
		// The id sent is 1-based: fragment 0 asks for "1". This fragment is passed as the
		// LoadingOverListener along with the request.
		action.getMessage(mContext,this, mMatchId, String.valueOf(mFragmentId+1));
		
	}

	public void onResume() {
		super.onResume();
		doRefreshing();
	}

	public void showPreViewLayout() {
		mPullRefreshScrollView.setVisibility(View.GONE);
		mPreviewLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Stores pushed data and caches it without touching the views; bindData applies it later. Null
	 * or empty input is ignored, and clearing mBindData keeps bindData from starting a server
	 * refresh.
	 */
	public void updateLandscapeRank(List<LandscapePlayerScoreInfo> update) {
		if (update == null || update.size() < 1)
			return;
		mBindData=false;
		mMaleUpdated=true;
		this.mMaleScores = update;
		VooCache.get(mContext).put(
				LandscapePlayerScoreInfo.class.getSimpleName()
						+ mMatchId + mFragmentId + "1",
				(ArrayList<LandscapePlayerScoreInfo>) mMaleScores);
	}
}
