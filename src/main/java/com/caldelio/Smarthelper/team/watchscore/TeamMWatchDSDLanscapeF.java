/*
 * The fragment first binds its header views and fills them from the card bean. It then waits for
 * the ViewPager to be laid out, derives every cell size from the pager's height, and builds up to
 * two score-card pages. If neither half has scores, it shows a toast and closes the activity.
 * Tapping a hole on either card opens the track screen with that hole's index across the whole
 * round.
 */
package com.caldelio.Smarthelper.team.watchscore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.helper.config.AppConfig;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.team.match.record.bean.ResultTeamMatch;
import com.caldelio.Smarthelper.team.match.record.rebuild.TeamMatchSeeTrackA;
import com.caldelio.Smarthelper.team.watchscore.beans.LandScapeCardBean;
import com.caldelio.Smarthelper.widgets.WatchSDCardPersonalView;
import com.caldelio.common.adapters.GuidePagerAdapter;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.ToastUtils;

import java.util.ArrayList;

import app.util.ActionRegistry;

/**
 * Landscape score card for one player. The front and back halves are ViewPager pages, and tapping
 * a hole opens its track. All data arrives through the constructor, which keeps it in the arguments.
 */
@SuppressLint("ValidFragment")
public class TeamMWatchDSDLanscapeF extends Fragment implements OnClickListener {

	/**
	 * Log tag. It is assigned in the instance initializer below, which runs before either
	 * constructor body.
	 */
	private final String tag ;

	{
		tag =  TeamMWatchDSDLanscapeF.class.getSimpleName();
	}

	private ResultTeamMatch teamMatch;
	private LandScapeCardBean cardBean;

	private TextView backButton;

	private TextView courseNameView, dateView, outBranchView, inBranchView, playerNameView;
	private TextView totalParsView, totalScoresView, totalPutView, totalPortHitView,
			totalPortGirView, totalPleantyView;
	private ImageView avatarView;

	private ViewPager pager;

	/**
	 * These sizes are zero until computeLayoutSizes' posted task runs, and buildScoreCards refuses
	 * to run while width or height is still zero.
	 */
	private float screenWidth;
    private float screenHeight;
	private float cellWidth;
	private float cellHeight;
	private float lineHeight;
	private float unitSize;

	/**
	 * The framework recreates fragments through this no-argument constructor. State then comes
	 * back only through the arguments Bundle.
	 */
	public TeamMWatchDSDLanscapeF() {
	}

	@SuppressLint("ValidFragment")
	public TeamMWatchDSDLanscapeF(LandScapeCardBean cardBean,ResultTeamMatch teamMatch) {
		Bundle args = new Bundle();
		args.putSerializable("cardBean", cardBean);
		args.putSerializable("teamMatch", teamMatch);
		setArguments(args);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.sdcard_back:
				// Logs the back-press event with no listener before closing the host activity.
				ActionRegistry.getEventLogAction().getMessage(getActivity(), null, "2011.5.3.10");
				getActivity().finish();
				break;
			case R.id.card_box_front:
				//防止重复点击
				if(CommonUtils.isQuickClick()){
					return;
				}

				WatchSDCardPersonalView viewF = (WatchSDCardPersonalView) v;
				// A first element of 2 marks a hole tap. The second element is the hole's index
				// within this half.
				int[] clickResultF = viewF.getTouchTarget();
				Logger.log(tag, "--->clickResult--->" + new Gson().toJson(clickResultF));
				if(clickResultF[0] == 2){
					//查看轨迹
					openTrackPage(clickResultF[1]);
				}
				break;
			case R.id.card_box_behind:
				//防止重复点击
				if(CommonUtils.isQuickClick()){
					return;
				}

				WatchSDCardPersonalView viewB = (WatchSDCardPersonalView) v;
				int[] clickResultB = viewB.getTouchTarget();
				if(clickResultB[0] == 2){
					//查看轨迹
					openTrackPage(clickResultB[1] + (cardBean.frontScoreBeans != null ? cardBean.frontScoreBeans.size() : 0));
				}
				break;
		}
	}

	/**
	 * 查看轨迹
	 * */
	private void openTrackPage(int holeIndex){
		//轨迹页面
		Intent intent = new Intent(getActivity(), TeamMatchSeeTrackA.class);
		// The track screen gets the match, both branch ids and the tapped hole index as intent
		// extras.
		intent.putExtra(ResultTeamMatch.class.getSimpleName(), teamMatch);
		intent.putExtra("out", cardBean.outBranchId);
		intent.putExtra("in", cardBean.inBranchId);
		intent.putExtra("indexFromScoreBox", holeIndex);//传递点击的球洞索引
		startActivity(intent);
	}

	private void bindViews(View view){

		backButton = (TextView) view.findViewById(R.id.sdcard_back);
		courseNameView = (TextView) view.findViewById(R.id.course_name);
		dateView = (TextView) view.findViewById(R.id.date_view);
		outBranchView = (TextView) view.findViewById(R.id.out_branch_name);
		inBranchView = (TextView) view.findViewById(R.id.in_branch_name);
		playerNameView = (TextView) view.findViewById(R.id.player_name);
		totalParsView = (TextView) view.findViewById(R.id.total_pars_view);
		totalScoresView = (TextView) view.findViewById(R.id.total_scores_view);
		totalPutView = (TextView) view.findViewById(R.id.total_put_view);
		totalPortHitView = (TextView) view.findViewById(R.id.total_port_hit_view);
		totalPortGirView = (TextView) view.findViewById(R.id.total_port_gir_view);
		totalPleantyView = (TextView) view.findViewById(R.id.total_pleanty_view);
		avatarView = (ImageView) view.findViewById(R.id.avatar_view);
		pager = (ViewPager) view.findViewById(R.id.pager_box);

		backButton.setOnClickListener(this);
	}

	/**
	 * 通过ViewPager的大小，算出所有计分卡View的尺寸
	 */
	private void computeLayoutSizes(){

		// Posting to the pager defers the work until after layout, when getWidth and getHeight are
		// known. If either is still zero, the usable screen size is used instead.
		pager.post(new Runnable() {
			@Override
			public void run() {
				int width = pager.getWidth();
				int height = pager.getHeight();
				if(width <= 0 || height <= 0){
					Point point = CommonUtils.getUsableSize(getActivity());
					width = point.x;
					height = point.y;
				}

				screenWidth = width;
				screenHeight = height;

				// All sizes scale from the height. For example, with a height of 830 px, unit is
				// 100, each cell is 90 by 60, and the line height is 180.
				float unit = screenHeight / 8.3f;
				cellWidth = unit * 0.9f;
				cellHeight = unit * 0.6f;
				lineHeight = unit * 1.8f;
				unitSize = unit;

				// Cards are built only here, after the sizes are set, so they never get zero
				// dimensions.
				buildScoreCards();
			}
		});
	}

	/**
	 * 绑定标题数据
	 */
	private void bindCardData(){
		//把后台原始的日期改为 格式化显示格式
		String date = cardBean.matchDate;
		// Only an 8-character string is reformatted: its 4, 2 and 2 character parts are each
		// followed by the localized year, month and day word. A null date or one of any other
		// length is shown as is.
		if(date != null && date.length() == 8){
			StringBuilder buffer = new StringBuilder();
			buffer.append(date.substring(0, 4));
			buffer.append(CommonUtils.getStringResource(getActivity(), R.string.year));
			buffer.append(date.substring(4, 6));
			buffer.append(CommonUtils.getStringResource(getActivity(), R.string.month));
			buffer.append(date.substring(6, 8));
			buffer.append(CommonUtils.getStringResource(getActivity(), R.string.day));
			date = buffer.toString();
		}

		courseNameView.setText(cardBean.courseName);
		dateView.setText(date);
		// A branch name of "0" or null shows as blank. The same rule applies to the in branch
		// below.
		outBranchView.setText("0".equals(cardBean.outBranchName) ?
				"" : (cardBean.outBranchName != null ? cardBean.outBranchName : ""));
		inBranchView.setText("0".equals(cardBean.inBranchName) ?
				"" : (cardBean.inBranchName != null ? cardBean.inBranchName : ""));
		playerNameView.setText(cardBean.playerName);

		totalParsView.setText(cardBean.totalPars);
		totalScoresView.setText(cardBean.totalScores);
		totalPutView.setText(cardBean.totalPut);
		totalPortHitView.setText(cardBean.totalPortHit);
		totalPortGirView.setText(cardBean.totalPortGir);
		totalPleantyView.setText(cardBean.totalPleanty);

		// The avatar address is the configured image base, then "icon", then the bean's avatarUrl
		// appended directly.
		String imageUrl = AppConfig.getImageBaseUrl("https://oss.images.example/") + "icon" + cardBean.avatarUrl;

		ImageLoader.getInstance().displayImage(imageUrl, avatarView, CommonUtils.buildAvatarOptions(500));
	}

	/**
	 * 使用ViewPager构造成绩卡，显示前九洞和后九洞
	 */
	private void buildScoreCards(){
		if(screenWidth <= 0 || screenHeight <= 0){
			//如果尺寸测量不正确，不往下执行
			return;
		}

		if(cardBean == null){
			return;
		}

		ArrayList<View> views = new ArrayList<View>();

		// Each half gets a page only if its score list has at least one entry. The front page,
		// when present, always comes first.
		if(cardBean.frontScoreBeans != null && cardBean.frontScoreBeans.size() >= 1){
			WatchSDCardPersonalView cardF = new WatchSDCardPersonalView(getActivity(),
					screenWidth, screenHeight, cellWidth, cellHeight, lineHeight,unitSize);
			cardF.setCardData(cardBean, true);
			cardF.setId(R.id.card_box_front);
			cardF.setOnClickListener(this);
			views.add(cardF);
		}

		if(cardBean.behindScoreBeans != null && cardBean.behindScoreBeans.size() >= 1){
			WatchSDCardPersonalView cardB = new WatchSDCardPersonalView(getActivity(),
					screenWidth, screenHeight, cellWidth, cellHeight, lineHeight, unitSize);
			cardB.setCardData(cardBean, false);
			cardB.setId(R.id.card_box_behind);
			cardB.setOnClickListener(this);
			views.add(cardB);
		}

		// With no pages, the user sees a failure toast and the activity finishes 300 ms later,
		// giving the toast time to appear.
		if(views.size() >= 1){
			GuidePagerAdapter adapter = new GuidePagerAdapter(views);
			pager.setAdapter(adapter);
		}else{
			ToastUtils.showToastResId(getActivity(), R.string.capsu_build_watch_sum_failed);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					getActivity().finish();
				}
			}, 300);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in the arguments, so a fragment the framework recreates gets them back.
		cardBean = (LandScapeCardBean) getArguments().getSerializable("cardBean");
		teamMatch = (ResultTeamMatch) getArguments().getSerializable("teamMatch");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// bindViews must run before onViewCreated, because bindCardData and computeLayoutSizes
		// both use the fields it sets.
		View view = inflater.inflate(R.layout.f_m_watch_score_detail_landscape,
				container, false);

		bindViews(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The header is filled at once, while the score cards follow later from the posted layout
		// task.
		bindCardData();
		computeLayoutSizes();
	}
}
