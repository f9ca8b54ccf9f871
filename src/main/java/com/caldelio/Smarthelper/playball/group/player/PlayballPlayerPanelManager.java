/*
 * Renders one card per displayed player, tracks which card is active for score entry, and toggles
 * the score card, the name header, the action buttons and the bottom bars. setPlayers holds the
 * full list, and setVisiblePlayers narrows the display to a sorted subset of its indices. Each
 * card is tagged with its original index, so clicks, colors and the name header work in original
 * indices even when display positions differ. bindViews and setPlayers must run before
 * showPlayerCards has anything to draw. Clicks are only reported to the Callback; the active card
 * changes through enterRecordingUI, exitRecordingUI or setActivePlayerIndex.
 */
package com.caldelio.Smarthelper.playball.group.player;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.mine.mymatch.view.RoundedRectImageView;
import com.caldelio.Smarthelper.playball.group.PlayballFairwayActivityV2;
import com.caldelio.helper.bean.Players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * 球员面板管理器
 * <p>
 * 职责:
 * - 球员卡片渲染与选中状态
 * - 球员色标管理
 * - 记分卡显示控制
 * - 操作按钮显示控制
 */
public class PlayballPlayerPanelManager {

    private static final String TAG = "PlayballV2.PlayerPanel";
    private static final boolean DEBUG = false;

    // ==================== 常量 ====================

    /** 球员色标颜色数组（4名球员） */
    private static final int[] PLAYER_COLORS = {
            Color.parseColor("#BF4900"), // 棕橙
            Color.parseColor("#0066FF"), // 亮蓝
            Color.parseColor("#FF9500"), // 橙色
            Color.parseColor("#00A711")  // 绿色
    };

    // ==================== 依赖 ====================

    private final Activity activity;
    /**
     * The callback is used without a null check when cards are built and clicked, so it must be
     * non-null.
     */
    private final Callback callback;

    // ==================== View 引用 ====================

    private LinearLayout llPlayersContainer;
    private LinearLayout llScoreCardContainer;
    private LinearLayout llPlayerNameHeader;
    private TextView tvPlayerNameHeader;
    private LinearLayout llActionButtons;
    private LinearLayout llActionButtonsWrapper;

    // ==================== 状态 ====================

    /** 当前录入球员索引（-1=未选中） */
    private int activePlayerIndex = -1;

    /** 所有球员列表 */
    private List<Players> allPlayers;

    /** 当前显示的球员列表（可能是过滤后的子集） */
    private List<Players> players;

    /** 可见球员索引（null=显示全部，非null=只显示指定索引的球员） */
    private List<Integer> visiblePlayerIndices;

    // ==================== 回调 ====================

    public interface Callback {
        String getPlayerName(Players player);
        void onPlayerSelected(int playerIndex);
        void onPlayerDeselected();
    }

    // ==================== 构造方法 ====================

    public PlayballPlayerPanelManager(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    // ==================== 日志 ====================

    private void logD(String msg) {
        if (DEBUG) android.util.Log.d(TAG, msg);
    }

    // ==================== View 绑定 ====================

    /**
     * 绑定所有 View 引用
     *
     * @param rootView 根布局
     */
    public void bindViews(View rootView) {
        llPlayersContainer = rootView.findViewById(R.id.ll_players_container);
        llScoreCardContainer = rootView.findViewById(R.id.ll_score_card_container);
        llPlayerNameHeader = rootView.findViewById(R.id.ll_player_name_header);
        tvPlayerNameHeader = rootView.findViewById(R.id.tv_player_name_header);
        llActionButtons = rootView.findViewById(R.id.ll_action_buttons);
        llActionButtonsWrapper = rootView.findViewById(R.id.ll_action_buttons_wrapper);
        logD("bindViews: 完成");
    }

    // ==================== 球员数据同步 ====================

    /**
     * 设置所有球员列表
     */
    public void setPlayers(List<Players> allPlayers) {
        // The list reference is stored, not copied. If a filter is active, it is reapplied to the
        // new list.
        this.allPlayers = allPlayers;
        if (visiblePlayerIndices != null && !visiblePlayerIndices.isEmpty()) {
            applyFilter(visiblePlayerIndices);
        } else {
            this.players = allPlayers;
        }
    }

    /**
     * 设置可见球员索引（球员过滤）
     * @param keepIndices 保留的球员索引集合（null=恢复全部）
     */
    public void setVisiblePlayers(Set<Integer> keepIndices) {
        // A null or empty set restores the full list and clears the index mapping.
        if (keepIndices == null || keepIndices.isEmpty()) {
            this.visiblePlayerIndices = null;
            this.players = allPlayers;
        } else {
            this.visiblePlayerIndices = new ArrayList<>(keepIndices);
            // Sorting fixes the display order by original index. For example, {3, 0} becomes [0,
            // 3], so display position 0 is original player 0.
            Collections.sort(this.visiblePlayerIndices);
            applyFilter(this.visiblePlayerIndices);
        }
    }

    /**
     * 应用过滤，构建过滤后的球员列表
     */
    private void applyFilter(List<Integer> indices) {
        // Before setPlayers has run there is nothing to filter, and the displayed list is left as
        // it was.
        if (allPlayers == null) return;
        List<Players> filtered = new ArrayList<>();
        for (int origIdx : indices) {
            // Indices outside the full list are skipped in the filtered list but stay in
            // visiblePlayerIndices.
            if (origIdx >= 0 && origIdx < allPlayers.size()) {
                filtered.add(allPlayers.get(origIdx));
            }
        }
        this.players = filtered;
    }

    /**
     * 获取可见球员映射
     * @param displayIndex 显示索引
     * @return 原始球员索引
     */
    public int getOriginalPlayerIndex(int displayIndex) {
        // With no filter, or a display index past the mapping, the index is returned unchanged.
        if (visiblePlayerIndices != null && displayIndex < visiblePlayerIndices.size()) {
            return visiblePlayerIndices.get(displayIndex);
        }
        return displayIndex;
    }

    // ==================== 球员卡片渲染 ====================

    public void showPlayerCards() {
        logD("showPlayerCards: players=" + (players != null ? players.size() : "null"));
        if (players == null || llPlayersContainer == null) return;
        llPlayersContainer.removeAllViews();
        // A single card is left-aligned and sized to half the screen width in addPlayerView.
        // Several cards are centered and share the width equally.
        if (players.size() <= 1) {
            llPlayersContainer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            llPlayersContainer.setGravity(Gravity.CENTER);
        }
        for (int i = 0; i < players.size(); i++) {
            Players p = players.get(i);
            String playerName = callback.getPlayerName(p);
            String icon = p.Icon;
            // The card is tagged with the original index, not the display position, so clicks and
            // colors stay tied to the player.
            int originalIndex = getOriginalPlayerIndex(i);
            logD("showPlayerCards: player[" + i + "] originalIndex=" + originalIndex
                    + ", name=" + playerName
                    + ", Icon=" + (icon != null ? icon : "null")
                    + ", Id=" + p.Id);
            addPlayerView(llPlayersContainer, playerName, icon, originalIndex, true);
        }
        // Cards are always drawn unselected. When a player is still active the panels stay as they
        // were, and refreshSelection restyles the active card.
        if (activePlayerIndex < 0) {
            setScoreCardVisible(false);
            setActionButtonsVisible(false);
        }
    }

    public void refreshSelection() {
        if (llPlayersContainer == null) return;
        for (int i = 0; i < llPlayersContainer.getChildCount(); i++) {
            View child = llPlayersContainer.getChildAt(i);
            TextView tvName = child.findViewById(R.id.tv_player_name);
            // The cast relies on the tag that addPlayerView sets on each card here, since
            // showPlayerCards always passes enabled as true.
            int playerIndex = (int) child.getTag();
            boolean isActive = (playerIndex == activePlayerIndex);
            if (isActive) {
                child.setSelected(true);
                child.setBackground(createPlayerCardBackground(
                        PLAYER_COLORS[playerIndex % PLAYER_COLORS.length], true));
                if (tvName != null) tvName.setTextColor(Color.WHITE);
            } else {
                child.setSelected(false);
                child.setBackground(createPlayerCardBackground(
                        PLAYER_COLORS[playerIndex % PLAYER_COLORS.length], false));
                if (tvName != null) tvName.setTextColor(Color.parseColor("#504E49"));
            }
        }
    }

    /** 进入录分界面：选中球员并显示操作按钮与记分卡 */
    public void enterRecordingUI(int playerIndex) {
        // The index is stored before refreshSelection runs, because refreshSelection reads it to
        // decide which card is active.
        this.activePlayerIndex = playerIndex;
        refreshSelection();
        refreshActionBarColor(playerIndex);
        refreshPlayerNameHeader(playerIndex);
        setActionButtonsVisible(true);
        setScoreCardVisible(true);
    }

    public void exitRecordingUI() {
        // The panels are hidden before the cards are restyled. With -1 stored, no card matches, so
        // every card returns to the unselected style.
        this.activePlayerIndex = -1;
        setActionButtonsVisible(false);
        setScoreCardVisible(false);
        refreshSelection();
    }

    // ==================== 球员卡片构建（内部方法） ====================

    /**
     * 通过 View.post 先测量文本行数（单行布局），
     * 若文字超过一行或被省略号截断，则截取首字替换
     */
    private void addPlayerView(ViewGroup container, String name, String icon, int index, boolean enabled) {
        View playerView = LayoutInflater.from(activity).inflate(R.layout.tab_player_card_detail, container, false);
        TextView tvPlayerName = playerView.findViewById(R.id.tv_player_name);
        tvPlayerName.setText(name);
        // The check is posted so it runs after layout, when getLineCount and getLayout reflect the
        // measured text; before layout, getLayout can be null. A name that wraps or is ellipsized
        // is cut to its first character, so "Alexander" becomes "A".
        tvPlayerName.post(() -> {
            if (tvPlayerName.getLineCount() > 1 ||
                    (tvPlayerName.getLayout() != null && tvPlayerName.getLayout().getEllipsisCount(0) > 0)) {
                // A null or empty name is left as it is.
                String shortName = (name != null && name.length() > 0) ? name.substring(0, 1) : name;
                tvPlayerName.setText(shortName);
            }
        });

        RoundedRectImageView ivPlayerAvatar = playerView.findViewById(R.id.iv_player_avatar);
        ivPlayerAvatar.setCornerRadius(dpToPx(18));
        logD("addPlayerView: index=" + index + ", avatarUrl=" + icon);
        if (icon != null && !icon.isEmpty()) {
            ImageLoader.getInstance().displayImage(
                    icon,
                    ivPlayerAvatar,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.bg_club_logo_avatar)
                            .showImageForEmptyUri(R.drawable.bg_club_logo_avatar)
                            .showImageOnFail(R.drawable.bg_club_logo_avatar)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build()
            );
        } else {
            ivPlayerAvatar.setImageResource(R.drawable.bg_club_logo_avatar);
        }

        // The color comes from the original index, so a player keeps the same color under any
        // filter.
        int colorIndex = index % PLAYER_COLORS.length;
        int playerColor = PLAYER_COLORS[colorIndex];
        playerView.setBackground(createPlayerCardBackground(playerColor, false));

        if (enabled) {
            playerView.setTag(index);
            playerView.setOnClickListener(v -> {
                // The tag is read at click time rather than captured, so it stays whatever was
                // last set on the view.
                int idx = (int) v.getTag();
                handlePlayerClick(idx);
            });
        }

        // Width is chosen from the displayed list size. A null list is treated as one card.
        int playerCount = (players != null) ? players.size() : 1;
        LinearLayout.LayoutParams lp;
        if (playerCount <= 1) {
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            int cardWidth = screenWidth / 2;
            // A single card is half the screen wide and 50dp tall. Otherwise the cards get width 0
            // with weight 1, so they split the row evenly.
            lp = new LinearLayout.LayoutParams(cardWidth, dpToPx(50));
        } else {
            lp = new LinearLayout.LayoutParams(0, dpToPx(50), 1);
        }
        // These margins are raw pixels and are not scaled by dpToPx.
        lp.setMargins(8, 0, 8, 0);
        playerView.setLayoutParams(lp);
        container.addView(playerView);
    }

    private void handlePlayerClick(int index) {
        // Clicking the active card reports a deselect. Any other card reports a select with its
        // original index, and neither path changes activePlayerIndex here.
        if (activePlayerIndex == index) {
            callback.onPlayerDeselected();
        } else {
            callback.onPlayerSelected(index);
        }
    }

    private GradientDrawable createPlayerCardBackground(int color, boolean isSelected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(12));
        // A selected card is filled with the player color and has no stroke. An unselected card
        // gets a light fill with a 3dp border in the player color.
        if (isSelected) {
            drawable.setColor(color);
            drawable.setStroke(0, 0);
        } else {
            drawable.setColor(Color.parseColor("#EFEEE8"));
            drawable.setStroke(dpToPx(3), color);
        }
        return drawable;
    }

    private int dpToPx(int dp) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. With density 2.75, 18dp gives 49.5 + 0.5,
        // truncated to 50.
        return (int) (dp * density + 0.5f);
    }

    public void refreshActionBarColor(int playerIndex) {
        // A negative index, as used for "none selected", leaves the bar background unchanged.
        if (playerIndex < 0 || llActionButtons == null) return;
        int colorIndex = playerIndex % PLAYER_COLORS.length;
        int playerColor = PLAYER_COLORS[colorIndex];
        GradientDrawable barDrawable = new GradientDrawable();
        barDrawable.setShape(GradientDrawable.RECTANGLE);
        barDrawable.setCornerRadius(dpToPx(12));
        barDrawable.setColor(playerColor);
        llActionButtons.setBackground(barDrawable);
    }

    // ==================== 状态访问 ====================

    public int getActivePlayerIndex() {
        return activePlayerIndex;
    }

    /**
     * Only the field is stored; no view is restyled until refreshSelection or enterRecordingUI
     * runs.
     */
    public void setActivePlayerIndex(int index) {
        this.activePlayerIndex = index;
    }

    public int getPlayerColor(int playerIndex) {
        // Uses the same modulo mapping as the cards, so index 4 shares its color with index 0.
        return PLAYER_COLORS[playerIndex % PLAYER_COLORS.length];
    }

    // ==================== 球员名字头 ====================

    /**
     * 根据球员索引更新球员名字头区域（颜色+文字）
     * 个人模式下隐藏球员头
     */
    private void refreshPlayerNameHeader(int playerIndex) {
        if (llPlayerNameHeader == null) return;

        // In personal mode the header is hidden, and its color and text are not updated.
        if (activity instanceof PlayballFairwayActivityV2) {
            boolean isPersonalMode = ((PlayballFairwayActivityV2) activity).isPersonalMode();
            if (isPersonalMode) {
                llPlayerNameHeader.setVisibility(View.GONE);
                return;
            }
        }

        llPlayerNameHeader.setVisibility(View.VISIBLE);
        int colorIndex = playerIndex % PLAYER_COLORS.length;
        int playerColor = PLAYER_COLORS[colorIndex];
        GradientDrawable headerDrawable = new GradientDrawable();
        headerDrawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left. This array rounds the top corners by 8dp and keeps the bottom corners
        // square.
        headerDrawable.setCornerRadii(new float[]{
                dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8),
                0, 0, 0, 0
        });
        headerDrawable.setColor(playerColor);
        llPlayerNameHeader.setBackground(headerDrawable);

        // This indexes the full list (allPlayers) by original index, as the card tags do.
        if (tvPlayerNameHeader != null && allPlayers != null && playerIndex < allPlayers.size()) {
            Players p = allPlayers.get(playerIndex);
            String playerName = callback.getPlayerName(p);
            tvPlayerNameHeader.setText(playerName);
        }
    }

    /**
     * 设置球员名字头颜色（仅颜色，不改文字）
     */
    public void setPlayerNameHeaderColor(int playerIndex) {
        if (llPlayerNameHeader == null) return;

        int colorIndex = playerIndex % PLAYER_COLORS.length;
        int playerColor = PLAYER_COLORS[colorIndex];
        GradientDrawable headerDrawable = new GradientDrawable();
        headerDrawable.setShape(GradientDrawable.RECTANGLE);
        // Uses the same shape as refreshPlayerNameHeader, but with no personal-mode check and no
        // change to visibility.
        headerDrawable.setCornerRadii(new float[]{
                dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8),
                0, 0, 0, 0
        });
        headerDrawable.setColor(playerColor);
        llPlayerNameHeader.setBackground(headerDrawable);
    }

    /**
     * 更新球员名字头文字（仅文字，不改颜色）
     */
    public void updatePlayerNameHeaderText(int playerIndex) {
        // Here playerIndex is a position in the displayed, possibly filtered list, while
        // refreshPlayerNameHeader takes an original index. With the filter [1, 3], index 1 shows
        // the player at original index 3.
        if (tvPlayerNameHeader == null || players == null || playerIndex >= players.size()) return;
        Players p = players.get(playerIndex);
        String playerName = callback.getPlayerName(p);
        tvPlayerNameHeader.setText(playerName);
    }

    // ==================== 区域显隐控制 ====================

    /**
     * 控制记分卡区域显示/隐藏
     */
    public void setScoreCardVisible(boolean visible) {
        if (llScoreCardContainer != null) {
            llScoreCardContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (llPlayerNameHeader != null) {
            boolean isPersonalMode = false;
            if (activity instanceof PlayballFairwayActivityV2) {
                isPersonalMode = ((PlayballFairwayActivityV2) activity).isPersonalMode();
            }
            // The header is shown only when the score card is shown and the activity is not in
            // personal mode.
            llPlayerNameHeader.setVisibility((visible && !isPersonalMode) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示/隐藏操作按钮区域，底部栏与之相反
     */
    public void setActionButtonsVisible(boolean visible) {
        if (llActionButtonsWrapper != null) {
            llActionButtonsWrapper.setVisibility(visible ? View.VISIBLE : View.GONE);
            // The bottom bars are looked up on the activity each time and always get the opposite
            // visibility of the action buttons. Nothing changes if the wrapper was never bound.
            View scoreBar = activity.findViewById(R.id.bottom_score_bar);
            View playerBar = activity.findViewById(R.id.bottom_player_bar);
            int target = visible ? View.GONE : View.VISIBLE;
            if (scoreBar != null) scoreBar.setVisibility(target);
            if (playerBar != null) playerBar.setVisibility(target);
        }
    }
}
