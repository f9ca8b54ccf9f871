/*
 * Lists one text row for each MatchScoreInfo, showing its Name. A tap passes that name to the
 * function set through setListener, and replaceCourses swaps the whole list and redraws every row.
 */
package com.caldelio.helper.search

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo

/**
 * The course names of the played scorecards, one row each; tapping a row hands its name to the listener.
 */
class SelectPlayedCourseAdapter(private var courses: List<MatchScoreInfo>) :
        RecyclerView.Adapter<SelectPlayedCourseAdapter.ViewHolder>() {

    private var listener: ((String) -> Unit)? = null

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    fun replaceCourses(courses: List<MatchScoreInfo>) {
        this.courses = courses
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A missing name shows as an empty row and reaches the listener as an empty string.
        val name = courses[position].Name ?: ""
        holder.name.text = name
        // listener is read when the row is tapped, so a listener set after binding still gets the
        // click.
        holder.name.setOnClickListener { listener?.invoke(name) }
    }

    override fun getItemCount(): Int = courses.size

    class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
}
