/*
 * Shows past matches as course name and reformatted creation time, and passes taps to
 * itemClickListener. A long press opens a dialog built from the career_opreation strings. Picking
 * the first entry sends the match Id and userId to RemoveMatchTask. Only when the reply reads
 * "SUC" is the row dropped through removeMatch and the list handed to deleteListener.
 */
package com.caldelio.helper.home.play.adapter

import android.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import app.api.RemoveMatchTask
import app.scorecard3.StatsAdapter
import com.caldelio.helper.R
import com.caldelio.helper.bean.ResultLoadMainPage.Matches
import com.caldelio.common.utils.CommonUtils

class MatchesAdapter : RecyclerView.Adapter<MatchesAdapter.MatchViewHolder>() {
    /**
     * Owned and filled by callers; this class announces to RecyclerView only the changes made in
     * removeMatch.
     */
    val matches = arrayListOf<Matches>()
    var userId: String = ""
    var itemClickListener: ((Matches, Int) -> Unit)? = null
    var deleteListener: ((ArrayList<Matches>) -> Unit)? = null
    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        // This local shadows the list field, so the lambdas below reach the list through
        // this.matches, since a Kotlin lambda takes this from the adapter.
        val matches = matches[position]
        holder.courseName.text = matches.CourseName
        val formatDate = CommonUtils.convertDateFormat(
            matches.CreateTime,
            "yyyy-MM-dd HH:mm:ss",
            "yyyy / MM / dd"
        )
        holder.timeText.text = formatDate
        // On touch-down the parent is told not to intercept, so a scrolling container cannot take
        // the gesture before click or long-click fire; returning false keeps normal click
        // handling.
        holder.itemView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                v.parent?.requestDisallowInterceptTouchEvent(true)
            }
            false
        }
        holder.itemView.setOnClickListener {
            // position is the value captured at bind time; removeMatch rebinds the later rows so
            // their captured positions shift with them.
            itemClickListener?.invoke(matches, position)
        }
        //longClick
        holder.itemView.setOnLongClickListener {
            val listView = ListView(it.context)
            val statsStrings = it.resources.getStringArray(R.array.career_opreation)
            val adapter = StatsAdapter(it.context, statsStrings)
            val listLayoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            listView.layoutParams = listLayoutParams
            listView.adapter = adapter
            val builder = AlertDialog.Builder(it.context)
            builder.setCancelable(true)
            val mDialog = builder.create()
            listView.setOnItemClickListener { parent, view, pos, id ->
                mDialog.dismiss()
                if (pos == 0) {
                    // Other entries only close the dialog, and the row is removed after the task's
                    // callback, not before.
                    RemoveMatchTask.getInstance().getMessage(view.context, { msg ->
                        if (msg != null && "SUC" == msg.toString()) {
                            removeMatch(position)
                            deleteListener?.invoke(this.matches)
                        }
                    }, this.matches[position].Id, userId)
                }
            }
            mDialog.setView(listView)
            mDialog.show()
            return@setOnLongClickListener true
        }
    }

    override fun getItemCount(): Int {
        return matches.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_matches_adapter, parent, false)
        return MatchViewHolder(view)
    }

    class MatchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val courseName = view.findViewById<TextView>(R.id.tv_play_name)
        val timeText = view.findViewById<TextView>(R.id.tv_play_time)
    }

    /**
     * Rebinds every following row, e.g. removing position 1 of 5 leaves 4 items and rebinds items
     * 1 to 3 with their new indexes.
     */
    fun removeMatch(position: Int) {
        matches.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, itemCount - position)
    }
}
