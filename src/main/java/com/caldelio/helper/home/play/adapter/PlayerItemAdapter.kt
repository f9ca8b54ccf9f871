/*
 * Binds one row per player with name, round avatar and chosen tee, and lets the user remove a
 * player or change the tee. Removal is only reported through OnRemoveListener; mList is never
 * resized here. Tee changes go through one lazily built AdapterTeeDialog. A row's tee click stores
 * that row's holder and position in it and opens PlayTeeDialog at the current tee. The selection
 * callback then updates that row's label and icon and writes the new 1-based teeType into mList.
 */
package com.caldelio.helper.home.play.adapter

import android.app.Activity
import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldelio.helper.R
import com.caldelio.helper.bean.Players
import com.caldelio.helper.config.AppConfig
import com.caldelio.helper.home.play.view.PlayTeeDialog
import com.caldelio.helper.home.play.view.getTeeData
import com.caldelio.helper.home.play.view.getTeeIndex
import com.caldelio.helper.play.card.TeeType
import app.transform.CircleCropTransform
import com.bumptech.glide.Glide

class PlayerItemAdapter(private val mContext: Context, val mList: List<Players>) :
    RecyclerView.Adapter<PlayerItemAdapter.PlayerViewHolder>() {
    /**
     * Shared by all rows, so it only remembers the most recently clicked one.
     */
    private val teeDialog by lazy { AdapterTeeDialog(mContext) }
    var listener: OnRemoveListener? = null

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {
        val player = mList[position]
        holder.nameText.text = player.Name
        if (!TextUtils.isEmpty(player.Icon)) {
            // The avatar URL is the configured image base plus "icon" and the Icon value. Without
            // an Icon the default head is loaded, and both cases are cropped to a circle.
            Glide.with(mContext).load(AppConfig.getImageBaseUrl("https://cdn.golfapp.example/") + "icon${player.Icon}")
                .bitmapTransform(CircleCropTransform(mContext))
                .placeholder(R.drawable.head)
                .dontAnimate().into(holder.avatar)
        } else {
            Glide.with(mContext)
                .load(R.drawable.head)
                .bitmapTransform(CircleCropTransform(mContext))
                .dontAnimate().into(holder.avatar)
        }
        holder.removeButton.setOnClickListener {
            // adapterPosition is read at click time, so it stays current after earlier rows move;
            // the listener performs the actual removal.
            listener?.onRemove(holder.adapterPosition)
        }
        val teeType = player.teeType
        // teeType is 1-based and 0 means no tee chosen, restoring the layout's label; teeType 3
        // reads tee data at index 2.
        if (teeType > 0) {
            val teeData = getTeeData(teeType - 1)
            holder.teeText.text = mContext.getString(teeData.text)
            holder.teeText.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(mContext, teeData.color), null, null, null
            )
        } else {
            holder.teeText.setText(R.string.str_tees_blue)
            // Clearing is needed because recycled holders may still show another player's tee
            // icon.
            holder.teeText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        holder.teeLayout.setOnClickListener {
            teeDialog.holder = holder
            teeDialog.position = holder.adapterPosition
            // With no tee chosen the dialog opens on blue, matching the blue label set above.
            val index = when {
                player.teeType > 0 -> player.teeType - 1
                else -> getTeeIndex(TeeType.BLUE)
            }
            // When the context is not an Activity, dialog is null and the click does nothing.
            teeDialog.dialog?.showDialog(index)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_player_item_adapter, parent, false)
        return PlayerViewHolder(view)
    }

    class PlayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tv_game_name)
        val avatar: ImageView = itemView.findViewById(R.id.iv_game_portrait)
        val flagIcon: ImageView = itemView.findViewById(R.id.iv_game_flag)
        val teeText: TextView = itemView.findViewById(R.id.tv_game_tee)
        val teeLayout: RelativeLayout = itemView.findViewById(R.id.rl_game_tee)
        val removeButton: ImageView = itemView.findViewById(R.id.iv_game_remove)
    }

    interface OnRemoveListener {
        fun onRemove(index: Int)
    }

    inner class AdapterTeeDialog(context: Context) {
        /**
         * Both are overwritten on every tee click, and the callback applies the pick to whatever
         * they hold at that moment.
         */
        var holder: PlayerViewHolder? = null
        var position = 0
        val dialog by lazy {
            (context as? Activity)?.let { activity ->
                PlayTeeDialog(activity).also {
                    it.teeSelectedListener = { index ->
                        holder?.let { mHolder ->
                            val teeData = getTeeData(index)
                            mHolder.teeText.text = context.getString(teeData.text)
                            mHolder.teeText.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(context, teeData.color), null, null, null
                            )
                            // A teeData.index of 2 is saved as teeType 3, which the bind code
                            // turns back into index 2.
                            mList[position].teeType = teeData.index + 1
                        }
                    }
                }
            }
        }
    }
}
