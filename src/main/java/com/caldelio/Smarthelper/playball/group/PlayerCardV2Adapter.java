/*
 * Keeps up to four player cards, each a Players object tagged with where it came from, and binds
 * them to rows with an avatar, an editable nickname, a source tag and a delete button. Adding,
 * bulk adding and removing keep the list at no more than MAX_PLAYERS and report the new count to
 * the listener. Nickname edits are written straight into the bound Players object and reported
 * with the row position. getPlayers and getAddedFriendIds read out the current list for callers.
 */
package com.caldelio.Smarthelper.playball.group;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelio.helper.bean.Players;
import com.caldelio.helper.config.AppConfig;

import io.rong.imlib.R;

import java.util.ArrayList;
import java.util.List;

import o8.CircleCropTransform;

import z2.g_2;

/**
 * 球员卡管理 Adapter
 * 支持：昵称双向绑定 / 来源标签 / 最多 4 人
 */
public class PlayerCardV2Adapter extends RecyclerView.Adapter<PlayerCardV2Adapter.ViewHolder> {

    public static final int MAX_PLAYERS = 4;

    /**
     * getAddedFriendIds counts only SOURCE_FRIEND, and any value outside these four is shown with
     * the temporary tag.
     */
    public static final int SOURCE_SELF   = -1;
    public static final int SOURCE_FRIEND =  0;
    public static final int SOURCE_TEMP   =  1;
    public static final int SOURCE_QRCODE =  2;

    public static class PlayerItem {
        /**
         * Nickname edits change this object's Name in place, so the lists returned by getPlayers
         * see them.
         */
        public Players player;
        public int sourceType;

        public PlayerItem(Players player, int sourceType) {
            this.player = player;
            this.sourceType = sourceType;
        }
    }

    private final List<PlayerItem> items = new ArrayList<>();
    private OnPlayerChangedListener listener;

    public interface OnPlayerChangedListener {
        void onPlayerNicknameChanged(int position, String newNickname);
        void onPlayerCountChanged(int newCount);
    }

    public void setOnPlayerChangedListener(OnPlayerChangedListener l) {
        this.listener = l;
    }

    // ── 数据操作 ────────────────────────────────────

    public int getPlayerCount() { return items.size(); }

    public boolean isFull() { return items.size() >= MAX_PLAYERS; }

    public boolean addPlayer(PlayerItem item) {
        // When full, returns false without a notify or a listener call.
        if (items.size() >= MAX_PLAYERS) return false;
        items.add(item);
        notifyItemInserted(items.size() - 1);
        if (listener != null) listener.onPlayerCountChanged(items.size());
        return true;
    }

    public void addFriendPlayers(List<PlayerItem> newItems) {
        // Extra friends are dropped: with 2 players and 3 new items, 2 are added, giving 4 rows
        // and notifyItemRangeInserted(2, 2). When already full nothing is inserted, but the
        // listener is still told the count.
        int added = Math.min(MAX_PLAYERS - items.size(), newItems.size());
        for (int i = 0; i < added; i++) items.add(newItems.get(i));
        notifyItemRangeInserted(items.size() - added, added);
        if (listener != null) listener.onPlayerCountChanged(items.size());
    }

    public void removePlayer(int position) {
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        notifyItemRemoved(position);
        // The rows after the removed one are also rebound.
        notifyItemRangeChanged(position, items.size() - position);
        if (listener != null) listener.onPlayerCountChanged(items.size());
    }

    /** 当前球友列表中已添加的好友 Id（用于在选择器中灰显） */
    public List<String> getAddedFriendIds() {
        List<String> ids = new ArrayList<>();
        for (PlayerItem item : items) {
            // Scanned or temporary players are left out, and so are friends with a null Id.
            if (item.sourceType == SOURCE_FRIEND && item.player.Id != null) {
                ids.add(item.player.Id);
            }
        }
        return ids;
    }

    public List<Players> getPlayers() {
        List<Players> result = new ArrayList<>();
        // The list is new, but it holds the same Players objects as the cards.
        for (PlayerItem item : items) result.add(item.player);
        return result;
    }

    public PlayerItem getItem(int position) {
        // Returns null for an out-of-range position instead of throwing.
        if (position < 0 || position >= items.size()) return null;
        return items.get(position);
    }

    @Override
    public int getItemCount() { return items.size(); }

    // ── ViewHolder ──────────────────────────────────

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_player_card_v2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlayerItem item = items.get(position);
        Players p = item.player;

        // 头像
        String iconUrl = p.Icon;
        // Icon is a path appended to the image host's base. An empty icon loads the default avatar
        // directly.
        if (!TextUtils.isEmpty(iconUrl)) {
            g_2.v(holder.ivAvatar.getContext())
                    .s(AppConfig.getImageBaseUrl("https://cdn.example/") + "icon" + iconUrl)
                    .B(new CircleCropTransform(holder.ivAvatar.getContext()))
                    .N(R.drawable.ic_default_avatar)
                    .E()
                    .p(holder.ivAvatar);
        } else {
            g_2.v(holder.ivAvatar.getContext())
                    .r(R.drawable.ic_default_avatar)
                    .B(new CircleCropTransform(holder.ivAvatar.getContext()))
                    .E()
                    .p(holder.ivAvatar);
        }

        // 昵称：先移除旧 watcher，再 setText，避免 bindViewHolder 时触发回调
        holder.etNickname.removeTextChangedListener(holder.textWatcher);
        holder.etNickname.setText(p.Name);
        // Puts the caret at the end of the name; a null name puts it at 0.
        holder.etNickname.setSelection(p.Name != null ? p.Name.length() : 0);

        // 新建 watcher：通过 SimpleTextWatcher 只覆盖 afterTextChanged，onTextChanged/beforeTextChanged 无需空写
        holder.textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The stored name is trimmed, while the field keeps what was typed.
                p.Name = s.toString().trim();
                if (listener != null) {
                    listener.onPlayerNicknameChanged(holder.getAdapterPosition(), p.Name);
                }
            }
        };
        holder.etNickname.addTextChangedListener(holder.textWatcher);

        // 来源标签
        switch (item.sourceType) {
            case SOURCE_SELF:
                holder.tvSourceTag.setText("自己");
                holder.tvSourceTag.setTextColor(0xFFFF9800);
                break;
            case SOURCE_FRIEND:
                holder.tvSourceTag.setText("好友");
                holder.tvSourceTag.setTextColor(0xFF4CAF50);
                break;
            case SOURCE_QRCODE:
                holder.tvSourceTag.setText("扫码");
                holder.tvSourceTag.setTextColor(0xFF2196F3);
                break;
            // Covers SOURCE_TEMP and any unknown source value.
            default: // SOURCE_TEMP
                holder.tvSourceTag.setText("临时");
                holder.tvSourceTag.setTextColor(0xFF9E9E9E);
                break;
        }

        // 删除按钮
        holder.ivDelete.setOnClickListener(v -> {
            // Ignores a tap while the row has no adapter position, e.g. during its removal.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) removePlayer(pos);
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        ImageView ivGrade;
        EditText  etNickname;
        TextView  tvSourceTag;
        ImageView ivDelete;
        TextWatcher textWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAvatar    = itemView.findViewById(R.id.ivAvatar);
            ivGrade      = itemView.findViewById(R.id.ivGrade);
            etNickname   = itemView.findViewById(R.id.etNickname);
            tvSourceTag  = itemView.findViewById(R.id.tvSourceTag);
            ivDelete     = itemView.findViewById(R.id.ivDelete);
        }
    }

    /**
     * 只需要覆盖 afterTextChanged 时使用，避免写空方法
     */
    public abstract static class SimpleTextWatcher implements TextWatcher {
        /**
         * Left empty so subclasses only have to write afterTextChanged.
         */
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }
}
