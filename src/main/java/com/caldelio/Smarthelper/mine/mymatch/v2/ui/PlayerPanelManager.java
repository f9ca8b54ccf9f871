/*
 * Builds and drives a player picker strip and an undo overlay for scoring. One card is inflated
 * per player and coloured by its index from a four-entry palette. Card taps go to the host through
 * PlayerPanelCallback. The host then calls enterRecordingUI or exitRecordingUI, which set
 * activePlayerIndex and toggle the score card, name header and action bar. bindViews must run
 * first, because every view field starts null. The host supplies players, hole records, undo
 * history and the current hole through setters. The swipe listener asks the host to undo once the
 * handle is dragged past 70% of its track.
 */
package com.caldelio.Smarthelper.mine.mymatch.v2.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.mymatch.bean.ResultGroupPlayers;
import com.caldelio.Smarthelper.mine.mymatch.bean.ShotRecord;
import com.caldelio.Smarthelper.mine.mymatch.view.RoundedRectImageView;

import java.util.List;
import java.util.Map;

/**
 * 球员面板管理器
 * 通过 PlayerPanelCallback 与外层 Activity 通信。
 */
public class PlayerPanelManager {

    // ========== 回调接口 ==========

    public interface PlayerPanelCallback {
        /** 球员被点击选中 */
        void onPlayerSelected(int playerIndex);
        /** 球员取消选中 */
        void onPlayerDeselected();
        /** 用户确认撤销 */
        void onUndoConfirmed();
        /** 获取球员名称 */
        String getPlayerName(ResultGroupPlayers.PlayerData player);
        /** 获取当前洞该球员是否已记录落点 */
        boolean hasLandingPoint(int holeIndex, int playerIndex);
        /** 是否可编辑 */
        boolean isMatchEditable();
    }

    // ========== 基础状态 ==========
    private static final String TAG = "PlayerPanelMgr";

    /** 调试日志开关 */
    private static final boolean ENABLE_DEBUG_LOGS = false;

    /**
     * Used to inflate cards, create TextViews, show toasts and read the screen density for dpToPx.
     */
    private final Activity activity;
    /**
     * The host's handler for selection and undo, and its source of display names, landing-point
     * state and editability.
     */
    private final PlayerPanelCallback callback;

    /** 球员列表数据 */
    private List<ResultGroupPlayers.PlayerData> players;
    /** 当前洞号（0-based索引） */
    private int currentHoleIndex = 0;
    /** 当前选中的球员索引；-1 表示未选中 */
    private int activePlayerIndex = -1;
    /** 撤销滑动手势起始 X 坐标 */
    private float swipeStartX = 0f;

    // ========== 球员面板 UI ==========
    private LinearLayout llPlayersContainer;
    /**
     * Filled only by showPlayerListInDialog, separately from the card row in llPlayersContainer.
     */
    private LinearLayout llPlayersListNotStarted;
    private LinearLayout llPlayerSelector;
    private LinearLayout llActionButtonsWrapper;
    private LinearLayout llActionButtons;
    private LinearLayout llScoreCardContainer;
    private LinearLayout llPlayerNameHeader;

    // ========== 撤销浮层 UI ==========
    private RelativeLayout rlUndoOverlay;
    private TextView tvUndoPlayerName;
    private TextView tvUndoActionType;
    /**
     * Track of the swipe-to-undo control; the handle inside it is moved by changing its
     * RelativeLayout leftMargin.
     */
    private RelativeLayout rlSwipeUndo;
    private ImageView ivSwipeHandle;

    /** 各洞成绩记录，用于撤销时判断当前洞是否有记录 */
    private Map<Integer, List<ShotRecord>> holeScoreRecords;
    /** 撤销历史记录 */
    private List<ShotRecord> undoHistory;

    // ========== 球员颜色配置 ==========
    private static final int[] PLAYER_COLORS = {
            Color.parseColor("#BF4900"),
            Color.parseColor("#0066FF"),
            Color.parseColor("#FF9500"),
            Color.parseColor("#00A711")
    };

    // ========== 构造函数 ==========

    /**
     * @param activity  宿主 Activity
     * @param callback  面板事件回调
     */
    public PlayerPanelManager(Activity activity, PlayerPanelCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    // ========== 布局绑定 ==========

    public void bindViews(View rootView) {
        // Must be called once after the layout is inflated and before any other method. The null
        // checks elsewhere make those methods skip their work while these fields are unset.
        llPlayersContainer = rootView.findViewById(R.id.ll_players_container);
        llPlayersListNotStarted = rootView.findViewById(R.id.ll_players_list_not_started);
        llPlayerSelector = rootView.findViewById(R.id.ll_player_selector);
        llActionButtonsWrapper = rootView.findViewById(R.id.ll_action_buttons_wrapper);
        llActionButtons = rootView.findViewById(R.id.ll_action_buttons);
        llScoreCardContainer = rootView.findViewById(R.id.ll_score_card_container);
        llPlayerNameHeader = rootView.findViewById(R.id.ll_player_name_header);

        rlUndoOverlay = rootView.findViewById(R.id.rl_undo_overlay);
        tvUndoPlayerName = rootView.findViewById(R.id.tv_undo_player_name);
        tvUndoActionType = rootView.findViewById(R.id.tv_undo_action_type);
        rlSwipeUndo = rootView.findViewById(R.id.rl_swipe_undo);
        ivSwipeHandle = rootView.findViewById(R.id.iv_swipe_handle);

        ImageView ivCloseUndo = rootView.findViewById(R.id.iv_close_undo);
        // The close icon and a tap on the overlay background both dismiss the prompt, and both
        // send the swipe handle back to the left.
        ivCloseUndo.setOnClickListener(v -> hideUndoPrompt());
        rlUndoOverlay.setOnClickListener(v -> hideUndoPrompt());

        // Runs after rlSwipeUndo and ivSwipeHandle are assigned, because initSwipeUndo returns
        // without a listener if either is null.
        initSwipeUndo();
    }

    // ========== 球员面板 - 公开方法 ==========

    /**
     * 绘制球员头像、底色
     */
    public void showPlayerCards() {
        logD("showPlayerCards: players=" + (players != null ? players.size() : "null"));
        // Nothing is drawn until both the player list and the bound container exist.
        if (players == null || llPlayersContainer == null) {
            return;
        }

        // 清除旧卡片
        llPlayersContainer.removeAllViews();

        // Cards are always rebuilt in the unselected style, even when a player is active;
        // refreshSelection must follow to restyle the active card. Each card's position i is both
        // its click tag and its colour slot, so the fifth player (i = 4) reuses colour 0.
        for (int i = 0; i < players.size(); i++) {
            ResultGroupPlayers.PlayerData player = players.get(i);
            String playerName = callback.getPlayerName(player);
            String headPic = player.HeadPic;
            addPlayerView(llPlayersContainer, playerName, headPic, i, true);
        }

        // 未选中球员时，隐藏成绩表和面板顶部的球员名称
        if (activePlayerIndex < 0) {
            // When a player is already active, these panels are left in whatever state
            // enterRecordingUI set.
            if (llScoreCardContainer != null) {
                llScoreCardContainer.setVisibility(View.GONE);
            }
            if (llPlayerNameHeader != null) {
                llPlayerNameHeader.setVisibility(View.GONE);
            }
            // 隐藏记分按钮
            if (llActionButtonsWrapper != null) {
                llActionButtonsWrapper.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 在未开球对话框中显示球员列表
     */
    public void showPlayerListInDialog() {
        // Builds plain text rows straight from PlayerName, without going through
        // callback.getPlayerName.
        if (llPlayersListNotStarted == null) return;

        llPlayersListNotStarted.removeAllViews();

        if (players == null || players.isEmpty()) {
            TextView tvEmpty = new TextView(activity);
            tvEmpty.setText("暂无球员数据");
            tvEmpty.setTextSize(14);
            tvEmpty.setPadding(0, 16, 0, 16);
            llPlayersListNotStarted.addView(tvEmpty);
            return;
        }

        for (int i = 0; i < players.size(); i++) {
            ResultGroupPlayers.PlayerData player = players.get(i);
            LinearLayout playerRow = new LinearLayout(activity);
            playerRow.setOrientation(LinearLayout.HORIZONTAL);
            playerRow.setPadding(0, 8, 0, 8);

            TextView tvPlayerName = new TextView(activity);
            // A null name falls back to a one-based label, so index 0 shows 球员1.
            String playerName = player.PlayerName != null ? player.PlayerName : ("球员" + (i + 1));
            tvPlayerName.setText(playerName);
            tvPlayerName.setTextSize(16);
            playerRow.addView(tvPlayerName);

            llPlayersListNotStarted.addView(playerRow);
        }
    }

    /**
     * 更新球员卡片选中颜色
     * 选中：背景色=对应颜色，字体=白色
     * 未选中：背景色=#EFEEE8，边框色=对应颜色，字体=#504E49
     */
    public void refreshSelection() {
        if (llPlayersContainer == null) return;
        // Assumes the children are in the same order as players, as showPlayerCards adds them,
        // because child i gets colour i % 4 and is matched against activePlayerIndex.
        for (int i = 0; i < llPlayersContainer.getChildCount(); i++) {
            View child = llPlayersContainer.getChildAt(i);
            TextView tvName = child.findViewById(R.id.tv_player_name);

            // With activePlayerIndex at -1 no child matches, so every card gets the bordered
            // unselected style.
            if (i == activePlayerIndex) {
                child.setSelected(true);
                // 选中：使用完整颜色填充，所有边完全无形
                child.setBackground(createPlayerCardBackground(PLAYER_COLORS[i % PLAYER_COLORS.length], true));
                if (tvName != null) tvName.setTextColor(Color.WHITE);
            } else {
                child.setSelected(false);
                // 未选中：浅色背景 + 对应球员颜色边框
                child.setBackground(createPlayerCardBackground(PLAYER_COLORS[i % PLAYER_COLORS.length], false));
                if (tvName != null) tvName.setTextColor(Color.parseColor("#504E49"));
            }
        }
    }

    /**
     * 进入打球界面
     * 显示成绩表、球员名称和操作按钮，刷新颜色
     */
    public void enterRecordingUI(int playerIndex) {
        // Stored first because refreshSelection reads this field to decide which card to fill.
        this.activePlayerIndex = playerIndex;

        // 刷新球员卡片选中状态
        refreshSelection();

        // 更新记分按钮颜色
        refreshActionBarColor(playerIndex);

        // 显示 ScoreCard 容器和球员名称头部
        if (llScoreCardContainer != null) {
            llScoreCardContainer.setVisibility(View.VISIBLE);
        }
        if (llPlayerNameHeader != null) {
            llPlayerNameHeader.setVisibility(View.VISIBLE);
        }

        // 显示操作按钮包装器
        if (llActionButtonsWrapper != null) {
            llActionButtonsWrapper.setVisibility(View.VISIBLE);
            llActionButtonsWrapper.requestLayout();
        }

        // Android 5.0+ 设置相对Z值
        if (Build.VERSION.SDK_INT >= 21) {
            // Translation Z is only set on API 21 and above, the first level that has
            // setTranslationZ.
            llActionButtonsWrapper.setTranslationZ(0);
        }
    }

    /**
     * 退出打球界面
     */
    public void exitRecordingUI() {
        // Cleared before refreshSelection so that every card returns to the unselected style. The
        // score card and header keep their visibility; setScoreCardVisible controls them.
        this.activePlayerIndex = -1;

        if (llActionButtonsWrapper != null) {
            llActionButtonsWrapper.setVisibility(View.GONE);
        }

        // 重置 Z 值
        if (Build.VERSION.SDK_INT >= 21) {
            llActionButtonsWrapper.setTranslationZ(0);
            llPlayerSelector.setTranslationZ(0f);
        }

        // 取消选中效果
        refreshSelection();
    }

    /**
     * 根据颜色更新记分按钮
     */
    public void refreshActionBarColor(int playerIndex) {
        // A negative index means no selection, so the bar keeps its previous background.
        if (playerIndex < 0) return;

        if (llActionButtons == null) {
            return;
        }
        // The same colour slot as the player's card, so the bar matches the selected card.
        int color = PLAYER_COLORS[playerIndex % PLAYER_COLORS.length];

        // 圆角纯色背景
        GradientDrawable animDrawable = new GradientDrawable();
        animDrawable.setShape(GradientDrawable.RECTANGLE);
        // The 12dp radius is converted per device, for example 24 px at density 2.
        animDrawable.setCornerRadius(dpToPx(12));
        animDrawable.setColor(color);

        llActionButtons.setBackground(animDrawable);
    }

    /**
     * 设置选手名称的背景颜色
     */
    public void setPlayerNameHeaderColor(int playerIndex) {
        if (llPlayerNameHeader == null || playerIndex < 0) {
            return;
        }

        int color = PLAYER_COLORS[playerIndex % PLAYER_COLORS.length];

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left.
        // Only the first two pairs get r, so the header joins flush with the score card below it.
        float r = dpToPx(8);
        // 上圆角、下直角
        drawable.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        drawable.setColor(color);
        llPlayerNameHeader.setBackground(drawable);
    }

    /**
     * 设置成绩表和选手名称的可见性
     */
    public void setScoreCardVisible(boolean visible) {
        if (llScoreCardContainer != null) {
            llScoreCardContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (llPlayerNameHeader != null) {
            llPlayerNameHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ========== 撤销 ==========

    /**
     * 显示撤销确认浮层
     */
    public void showUndoPrompt() {
        // When editing is off, the method returns quietly: no toast, and any open overlay is left
        // alone.
        if (!callback.isMatchEditable()) {
            return;
        }
        // Each early exit shows a toast and hides the overlay, so a stale prompt never stays open.
        if (undoHistory == null || undoHistory.isEmpty()) {
            Toast.makeText(activity, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
            hideUndoPrompt();
            return;
        }

        // 第一步：检查当前球洞是否有成绩
        List<ShotRecord> currentScores = holeScoreRecords != null ? holeScoreRecords.get(currentHoleIndex) : null;
        // holeScoreRecords is keyed by the same 0-based hole index as currentHoleIndex.
        if (currentScores == null || currentScores.isEmpty()) {
            Toast.makeText(activity, "当前球洞没有可撤销的操作", Toast.LENGTH_SHORT).show();
            hideUndoPrompt();
            return;
        }

        // 第二步：找到当前球洞中最后一条操作记录（不限制球员）
        ShotRecord lastRecord = null;
        // Scans the history from its newest end for the latest record on this hole, by any player.
        // For example, with history [hole0/p1, hole1/p0, hole0/p2] on hole 0, the result is p2's
        // record.
        for (int i = undoHistory.size() - 1; i >= 0; i--) {
            ShotRecord r = undoHistory.get(i);
            if (r.holeIndex == currentHoleIndex) {
                lastRecord = r;
                break;
            }
        }

        if (lastRecord == null) {
            Toast.makeText(activity, "当前球洞没有可撤销的操作", Toast.LENGTH_SHORT).show();
            hideUndoPrompt();
            return;
        }

        // 第三步：如果选中了球员，检查该球员是否有记录
        if (activePlayerIndex >= 0) {
            // The loop keeps overwriting lastRecord, so the player's last entry in the hole's
            // score list wins. With scores [p0, p1, p0] and player 0 selected, the third entry is
            // used rather than the history pick.
            boolean hasCurrentPlayerScore = false;
            // The selected player's last record is the one undo removes, so the prompt shows it.
            for (ShotRecord record : currentScores) {
                if (record.playerIndex == activePlayerIndex) {
                    hasCurrentPlayerScore = true;
                    lastRecord = record;
                }
            }
            if (!hasCurrentPlayerScore) {
                // Falls back to a generic label when the active index is outside the player list.
                String activePlayerName = activePlayerIndex < players.size()
                        ? callback.getPlayerName(players.get(activePlayerIndex)) : "该球员";
                Toast.makeText(activity, activePlayerName + "没有可撤销的操作",
                        Toast.LENGTH_SHORT).show();
                hideUndoPrompt();
                return;
            }
        }

        // 第四步：修改撤销弹窗 UI 显示内容
        String playerName;
        // Names the selected player when there is one. Otherwise it names whoever owns the chosen
        // record, with a generic fallback when that index is out of range.
        if (activePlayerIndex >= 0 && activePlayerIndex < players.size()) {
            playerName = callback.getPlayerName(players.get(activePlayerIndex));
        } else {
            int playerIndex = lastRecord.playerIndex;
            playerName = (playerIndex >= 0 && playerIndex < players.size())
                    ? callback.getPlayerName(players.get(playerIndex)) : "球员";
        }

        String actionType;
        // REGULAR shots get one of two labels depending on the record's terrian field; any other
        // shotType shows 未知操作.
        switch (lastRecord.shotType) {
            case REGULAR:
                if (lastRecord.terrian == 5) {
                    actionType = "OB";
                } else {
                    actionType = "记录落点";
                }
                break;
            case PUTT:
                actionType = "推杆";
                break;
            case PENALTY:
                actionType = "罚杆";
                break;
            default:
                actionType = "未知操作";
                break;
        }

        if (tvUndoPlayerName != null) {
            tvUndoPlayerName.setText(playerName);
        }
        if (tvUndoActionType != null) {
            // The label becomes, for example, "推杆 记录".
            tvUndoActionType.setText(actionType + " 记录");
        }

        // The handle returns to the left edge before the overlay appears, so each prompt starts a
        // fresh swipe.
        resetSwipeHandle();
        if (rlUndoOverlay != null) {
            rlUndoOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏撤销确认浮层
     */
    public void hideUndoPrompt() {
        // Safe to call before bindViews, since both steps check their views for null.
        if (rlUndoOverlay != null) {
            rlUndoOverlay.setVisibility(View.GONE);
        }
        resetSwipeHandle();
    }

    // ========== Setter 方法 ==========

    public void setPlayers(List<ResultGroupPlayers.PlayerData> players) {
        // Read by both card builders and by the undo prompt. Nothing on screen changes until one
        // of those runs.
        this.players = players;
    }

    /**
     * Only showUndoPrompt reads this map, to check that the current hole has records and to find
     * the active player's last one.
     */
    public void setHoleScoreRecords(Map<Integer, List<ShotRecord>> holeScoreRecords) {
        this.holeScoreRecords = holeScoreRecords;
    }

    /**
     * Shared by showUndoPrompt and the swipe listener, which both check it for emptiness before
     * offering an undo.
     */
    public void setUndoHistory(List<ShotRecord> undoHistory) {
        this.undoHistory = undoHistory;
    }

    /**
     * Changes state only. Call refreshSelection or enterRecordingUI to restyle the cards.
     */
    public void setActivePlayerIndex(int index) {
        this.activePlayerIndex = index;
    }

    public int getActivePlayerIndex() {
        return activePlayerIndex;
    }

    /**
     * Changes which hole showUndoPrompt inspects; nothing is redrawn.
     */
    public void setCurrentHoleIndex(int holeIndex) {
        this.currentHoleIndex = holeIndex;
    }

    /**
     * Returns null until bindViews has run.
     */
    public LinearLayout getPlayersContainer() {
        return llPlayersContainer;
    }

    // ========== 私有辅助方法 ==========

    /**
     * 添加球员卡片（通用方法）
     */
    private void addPlayerView(ViewGroup container, String playerName, String playerIcon, final int index, boolean isClickable) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated against the container without attaching it, so the view can be configured and
        // given LinearLayout params before addView.
        View playerView = inflater.inflate(R.layout.item_player_card, container, false);

        // 使用 RoundedRectImageView 实现圆角矩形头像
        RoundedRectImageView ivPlayerIcon = playerView.findViewById(R.id.iv_player_icon);
        // 设置头像圆角为 18dp
        ivPlayerIcon.setCornerRadius(dpToPx(18));

        TextView tvPlayerName = playerView.findViewById(R.id.tv_player_name);
        tvPlayerName.setText(playerName);

        // 检测文本是否被截断
        tvPlayerName.post(() -> {
            // 如果文本被截断(超过一行)，只显示姓名的第一个字符
            if (tvPlayerName.getLineCount() > 1 ||
                (tvPlayerName.getLayout() != null &&
                 tvPlayerName.getLayout().getEllipsisCount(0) > 0)) {
                // Runs in a post callback, so it sees the laid-out text. A name that wraps or is
                // ellipsized is cut to its first character. A null or empty name is left
                // unchanged.
                String firstChar = playerName != null && playerName.length() > 0
                    ? playerName.substring(0, 1)
                    : playerName;
                tvPlayerName.setText(firstChar);
            }
        });

        // 设置默认非选中样式
        playerView.setBackground(createPlayerCardBackground(PLAYER_COLORS[index % PLAYER_COLORS.length], false));

        // 加载头像
        if (playerIcon != null && !playerIcon.isEmpty()) {
            // The default avatar stands in while loading, for an empty URI and on failure. Results
            // are cached in memory and on disk. A null or empty URL skips the loader and shows the
            // default directly.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.head_default)
                    .showImageForEmptyUri(R.drawable.head_default)
                    .showImageOnFail(R.drawable.head_default)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            ImageLoader.getInstance().displayImage(playerIcon, ivPlayerIcon, options);
        } else {
            ivPlayerIcon.setImageResource(R.drawable.head_default);
        }

        if (isClickable) {
            // The index is kept in the tag, and the listener reads it back from the clicked view.
            playerView.setTag(index);
            playerView.setOnClickListener(v -> {
                int playerIndex = (int) v.getTag();
                handlePlayerClick(playerIndex);
            });
        }

        // 设置布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                dpToPx(50),
                1
        );
        // Zero width with weight 1 makes all cards share the row equally at a fixed 50dp height.
        // The 8-unit side margins are raw pixels, not dp.
        params.setMargins(8, 0, 8, 0);
        playerView.setLayoutParams(params);

        // Cards are appended, so the child order follows the loop order in showPlayerCards.
        container.addView(playerView);
    }

    /**
     * 创建球员卡片背景
     * 非选中状态：浅色背景 + 对应球员颜色边框
     * 选中状态：使用完整颜色填充，所有边完全无形
     */
    private GradientDrawable createPlayerCardBackground(int playerColor, boolean isSelected) {
        // A new drawable is built on every call, so cards never share background state.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(12));

        if (isSelected) {
            // 选中状态：使用完整颜色填充，所有边完全无形
            drawable.setColor(playerColor);
            // 设置边框宽度为0，使所有边完全无形
            drawable.setStroke(0, 0);
        } else {
            // 未选中状态：浅色背景 + 对应球员颜色边框
            drawable.setColor(Color.parseColor("#EFEEE8"));
            // The unselected border is 3dp wide in the player's colour.
            drawable.setStroke(dpToPx(3), playerColor);
        }

        return drawable;
    }

    /**
     * Rounds to the nearest pixel. For example, 12dp at density 1.5 gives 18.0 + 0.5, truncated to
     * 18 px, and 50dp at density 2.75 gives 138 px.
     */
    private int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 处理球员点击
     */
    private void handlePlayerClick(int playerIndex) {
        // Tapping the active card again asks the host to deselect. activePlayerIndex is not
        // changed here; the host is expected to call enterRecordingUI or exitRecordingUI.
        if (activePlayerIndex == playerIndex) {
            callback.onPlayerDeselected();
        } else {
            callback.onPlayerSelected(playerIndex);
        }
    }

    /**
     * 初始化滑动撤销交互
     */
    private void initSwipeUndo() {
        // Without both views no listener is attached, and the swipe does nothing.
        if (rlSwipeUndo == null || ivSwipeHandle == null) return;

        swipeStartX = 0f;

        rlSwipeUndo.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // X is measured relative to the track view, which is the same frame
                    // resetSwipeHandle returns to.
                    swipeStartX = event.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float currentX = event.getX();
                    float moveDistance = currentX - swipeStartX;

                    // Only a rightward drag moves the handle, and it is clamped so it can't leave
                    // the track. With a 300 px track and a 60 px handle, the margin stops at 240.
                    if (moveDistance > 0) {
                        float maxSlide = rlSwipeUndo.getWidth() - ivSwipeHandle.getWidth();
                        float newX = Math.min(moveDistance, maxSlide);

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
                        params.leftMargin = (int) newX;
                        ivSwipeHandle.setLayoutParams(params);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // The release distance is compared with 70% of the track width. On a 300 px
                    // track, more than 210 px confirms. A leftward release, an empty history or a
                    // shorter drag all snap the handle back. On confirm the handle is left where
                    // it is.
                    float upDistance = event.getX() - swipeStartX;
                    if (upDistance < 0) {
                        resetSwipeHandle();
                    } else if (undoHistory == null || undoHistory.isEmpty()) {
                        Toast.makeText(activity, "没有可撤销的操作", Toast.LENGTH_SHORT).show();
                        resetSwipeHandle();
                    } else if (upDistance > rlSwipeUndo.getWidth() * 0.7) {
                        // 滑动超过 70% 宽度即确认撤销
                        callback.onUndoConfirmed();
                    } else {
                        resetSwipeHandle();
                    }
                    break;
            }
            // Consuming every event keeps the MOVE and UP events of the gesture coming to this
            // listener.
            return true;
        });
    }

    /**
     * Returns the handle to the track's left edge by zeroing the leftMargin that the swipe
     * listener moves.
     */
    private void resetSwipeHandle() {
        if (ivSwipeHandle == null) return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivSwipeHandle.getLayoutParams();
        params.leftMargin = 0;
        ivSwipeHandle.setLayoutParams(params);
    }

    // ==================== 调试日志（空实现） ====================
    private void logD(String msg) {
    }
}
