/*
 * Leaves a gap of space pixels above each list item except the one at adapter position 0, so gaps
 * fall only between items.
 */
package com.caldelio.helper.home.dynamic.message

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpaceItemDecoration(private val space : Int) : RecyclerView.ItemDecoration() {
	override fun getItemOffsets(outRect : Rect, view : View, parent : RecyclerView, state : RecyclerView.State) {
		if (parent.getChildAdapterPosition(view) != 0) {
			//除第一项外，每项顶部留出间距
			outRect.top = space
		}
	}
}
