/*
 * Lets the user narrow a set of scorecards by a date range and a course name, then posts the
 * chosen list on the EventBus and closes. Starting date and course come from the launch intent.
 * The end date is today. Cards come from SmartHelperApplication. The six date strings are the
 * shared state: updateDate writes them zero-padded, while filterCards and queryCards both turn
 * them into yyyyMMdd integers to test each card. filterCards only refreshes the course list on
 * screen, and queryCards builds the final result. The two filters differ: the list is
 * de-duplicated by name, but the posted result is not.
 */
package com.caldelio.helper.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.score.MatchScoreGroup
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo
import com.caldelio.Smarthelper.config.SmartHelperApplication
import com.caldelio.common.utils.CommonUtils
import com.caldelio.common.utils.Logger
import com.caldelio.common.widgets.ClearEditText
import com.caldelio.helper.R
import com.caldelio.helper.config.BaseA
import com.caldelio.helper.utils.DateTextParser
import datepicker.DateWheelDialog
import java.util.Calendar
import org.greenrobot.eventbus.EventBus

class SearchCardActivity : BaseA(), DateWheelDialog.OnDatePickedListener {

    /**
     * Month and day are stored zero-padded by updateDate, so start and end concatenate into
     * fixed-width yyyyMMdd numbers.
     */
    private lateinit var startYear: String
    private lateinit var startMonth: String
    private lateinit var startDay: String
    private lateinit var endYear: String
    private lateinit var endMonth: String
    private lateinit var endDay: String
    private var courseName: String? = null
    private var cardList: List<MatchScoreInfo>? = null
    private lateinit var startDateView: TextView
    private lateinit var endDateView: TextView
    private lateinit var selectCourseView: TextView
    private lateinit var queryButton: Button
    private lateinit var selectCourseIcon: ImageView
    private lateinit var courseListView: RecyclerView
    private lateinit var searchLayout: View
    private lateinit var editInput: ClearEditText
    private lateinit var clearIcon: View
    /**
     * Starts false while searchLayout is hidden, so true here means the search box is currently
     * shown.
     */
    private var searchCollapsed: Boolean = false
    private var courseAdapter: SelectPlayedCourseAdapter? = null
    /**
     * Years offered by the date wheels, from the start year through the current year inclusive.
     */
    private val years = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_card)

        title(R.string.select_date)

        startDateView = findViewById(R.id.tv_start_date)
        endDateView = findViewById(R.id.tv_end_date)
        selectCourseView = findViewById(R.id.tv_select_course)
        queryButton = findViewById(R.id.btn_query)
        selectCourseIcon = findViewById(R.id.iv_select_course)
        searchLayout = findViewById(R.id.searchLayout)
        // Hidden until the course label is tapped, matching searchCollapsed starting false.
        searchLayout.visibility = View.GONE
        courseListView = findViewById<RecyclerView>(R.id.course_listview).apply {
            layoutManager = LinearLayoutManager(this@SearchCardActivity)
        }
        editInput = findViewById(R.id.et_input)
        clearIcon = findViewById(R.id.iv_clear)

        // All five clicks are routed to onClick in this class, which dispatches on view identity.
        startDateView.setOnClickListener(this)
        endDateView.setOnClickListener(this)
        selectCourseView.setOnClickListener(this)
        queryButton.setOnClickListener(this)
        clearIcon.setOnClickListener(this)

        initData()
    }

    private fun initData() {
        startYear = intent.getStringExtra("year") ?: ""
        startMonth = intent.getStringExtra("month") ?: ""
        startDay = intent.getStringExtra("day") ?: ""
        courseName = intent.getStringExtra("courseName")

        // 初始化
        selectCourseView.text = if (!TextUtils.isEmpty(courseName)) courseName else resources.getString(R.string.title_all_course)
        updateDate(startDateView, startYear, startMonth, startDay)
        // Calendar.MONTH is zero-based, so one is added: March gives 2 + 1 = "3", which updateDate
        // pads to "03".
        endYear = CommonUtils.getCalendarField(Calendar.YEAR).toString()
        endMonth = (CommonUtils.getCalendarField(Calendar.MONTH) + 1).toString()
        endDay = CommonUtils.getCalendarField(Calendar.DAY_OF_MONTH).toString()
        updateDate(endDateView, endYear, endMonth, endDay)

        val start = startYear.toInt()
        val end = endYear.toInt()
        // If the start year is after the current year, no years are added and the pickers get an
        // empty list.
        if (start <= end) {
            for (year in start..end) {
                years.add(year.toString())
            }
        }
        // A null list from the application is replaced with an empty one, so later null checks on
        // cardList see a list.
        cardList = SmartHelperApplication.getMatchScoreInfos() ?: ArrayList()
        refreshCardList()

        // Every text change re-filters by the current dates. Clearing the text also resets the
        // label to the all-courses string, and filtering by "" keeps every name.
        editInput.setup(true) { text ->
            Logger.error("SearchCard", "edittext-> $text")
            if (TextUtils.isEmpty(text)) {
                selectCourseView.text = resources?.getText(R.string.title_all_course)
                filterCards("")
            } else {
                filterCards(text)
            }
        }
    }

    override fun onBackPressed() {
        // The click runs queryCards, which posts the result and calls finish. Leaving with back
        // therefore still delivers a result.
        queryButton.performClick()
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            startDateView -> showDatePicker(startYear, startMonth, startDay, startDateView)
            endDateView -> showDatePicker(endYear, endMonth, endDay, endDateView)
            selectCourseView -> toggleSearchLayout()
            queryButton -> queryCards()
            clearIcon -> refreshCardList()
        }
    }

    /**
     * Shows every card, not limited by date, sorted by name with one entry per name. The adapter
     * is created once, and later calls only replace its data.
     */
    private fun refreshCardList() {
        Logger.error("SearchCard", "cardList " + cardList?.size)
        cardList?.let {
            val cards = it.sortedWith(NameSortComparator())

            //去重
            val nameSet = HashSet<String>()
            val uniqueCards = ArrayList<MatchScoreInfo>()
            for (card in cards) {
                // HashSet.add returns false for a name already seen. Only the first card per name
                // is kept, which is the first in sorted order.
                if (nameSet.add(card.Name))
                    uniqueCards.add(card)
            }

            Logger.error("SearchCard", "new cardList " + uniqueCards.size)
            if (courseAdapter == null) {
                courseAdapter = SelectPlayedCourseAdapter(uniqueCards)
                courseListView.adapter = courseAdapter
                // Picking a course only sets the label text. The actual filtering by that name
                // happens later, in queryCards.
                courseAdapter?.setListener { name ->
                    selectCourseView.text = name
                }
            } else {
                courseAdapter!!.replaceCourses(uniqueCards)
            }
        }
    }

    private fun toggleSearchLayout() {
        // 展开或收起搜索框
        val rotation = if (searchCollapsed) 0.0f else 90.0f
        selectCourseIcon.rotation = rotation
        searchLayout.visibility = if (searchCollapsed) View.GONE else View.VISIBLE
        searchCollapsed = !searchCollapsed
    }

    private fun updateDate(view: TextView, year: String, month: String, day: String) {
        if (view === startDateView) {
            startYear = year
            // Pads single-digit parts, so "3" becomes "03" and "12" stays as is. Views other than
            // the two date labels are ignored.
            startMonth = if (month.length == 1) "0$month" else month
            startDay = if (day.length == 1) "0$day" else day
            view.text = "从 $startYear-$startMonth-$startDay"

        } else if (view === endDateView) {
            endYear = year
            endMonth = if (month.length == 1) "0$month" else month
            endDay = if (day.length == 1) "0$day" else day
            view.text = "到 $endYear-$endMonth-$endDay"
        }
    }

    private fun showDatePicker(year: String, month: String, day: String, view: TextView) {
        // The tapped TextView is handed to the dialog and comes back as the column argument of
        // onDatePicked. That is how the result finds which date to update.
        DateWheelDialog(this, view, this@SearchCardActivity)
                .setYears(years)
                .setDate(year.toInt(), month.toInt(), day.toInt())
                .show()
    }

    override fun onDatePicked(year: String, month: String, day: String, column: Any?) {
        // The range has changed, so the course list is refreshed with no name filter.
        if (column is TextView) {
            updateDate(column, year, month, day)
            filterCards("")
        }
    }

    //根据时间和名称过滤计分卡
    private fun filterCards(selectedCourseName: String) {
        // For 2021-03-05 to 2021-04-01 the bounds are 20210305 and 20210401. A card from 2021,
        // month part "3", day "15" gives 20210315, which is inside the range.
        val nStartDate = (startYear + startMonth + startDay).toInt()
        val nEndDate = (endYear + endMonth + endDay).toInt()
        var bFind: Int
        val cardList = this.cardList
        if (cardList != null) {
            val newList = ArrayList<MatchScoreInfo>()
            for (cardInfo in cardList) {
                val time = cardInfo.Date
                // The card's date is built the same way as the bounds, from its year plus the
                // zero-padded month and day parts of Date, so it can be compared as one integer.
                bFind = (cardInfo.year + DateTextParser.getFirstDatePart(time).padStart(2, '0')
                        + DateTextParser.getDayFromDate(time).padStart(2, '0')).toInt()
                if (nStartDate <= bFind
                        && nEndDate >= bFind) {
                    newList.add(cardInfo)
                }
            }

            //去重
            val nameSet = HashSet<String>()
            val uniqueCards = ArrayList<MatchScoreInfo>()
            for (card in newList) {
                if (nameSet.add(card.Name))
                    uniqueCards.add(card)
            }
            // Unlike refreshCardList, de-duplication here runs before sorting. The kept card per
            // name is the first one in cardList order.
            val names = uniqueCards.sortedWith(NameOrderComparator())
            // contains with "" matches every name, so an empty query keeps all cards.
            val results = names.filterTo(ArrayList()) { it.Name.contains(selectedCourseName) }
            Logger.error("SearchCard", "new cardList " + results.size)
            courseAdapter?.replaceCourses(results)
        }
    }

    private fun queryCards() {
        val nStartDate = (startYear + startMonth + startDay).toInt()
        val nEndDate = (endYear + endMonth + endDay).toInt()
        // The all-courses label becomes an empty title. The contains test below then keeps every
        // card in range, and the posted title is empty.
        if (selectCourseView.text == resources?.getString(R.string.title_all_course))
            selectCourseView.text = ""
        val title = selectCourseView.text?.toString() ?: ""

        var bFind: Int
        var newList: ArrayList<MatchScoreInfo>? = null
        // Cards are not de-duplicated here, so every scorecard in range with a matching name is
        // sent.
        if (cardList != null) {
            val cardsInRange = ArrayList<MatchScoreInfo>()
            for (cardInfo in cardList!!) {
                val time = cardInfo.Date
                bFind = (cardInfo.year + DateTextParser.getFirstDatePart(time).padStart(2, '0')
                        + DateTextParser.getDayFromDate(time).padStart(2, '0')).toInt()
                if (nStartDate <= bFind
                        && nEndDate >= bFind) {
                    cardsInRange.add(cardInfo)
                }
            }

            newList = ArrayList()
            for (cardInfo in cardsInRange) {
                if (cardInfo.Name.contains(title))
                    newList.add(cardInfo)
            }

            // Each card gets the size of its year group as a string. Three matching 2021 cards
            // each get count "3".
            val cardOfYear = newList.groupBy { it.year }

            // 记录同年内的比赛数量
            for ((_, infos) in cardOfYear) {
                val i = infos.size.toString()
                infos.forEach {
                    it.count = i
                }
            }
        }

        Logger.error("SearchCard", "new cardList " + newList?.size)

        // If cardList is null, newList stays null and the event carries null.
        EventBus.getDefault().post(MatchScoreGroup(title, newList))
        finish()
    }

    /**
     * Sorts by Name in natural String order, where compareValues puts a null first.
     */
    class NameSortComparator : Comparator<MatchScoreInfo> {
        override fun compare(o1: MatchScoreInfo, o2: MatchScoreInfo): Int {
            return compareValues(o1.Name, o2.Name)
        }
    }

    /**
     * Same ordering as NameSortComparator.
     */
    class NameOrderComparator : Comparator<MatchScoreInfo> {
        override fun compare(o1: MatchScoreInfo, o2: MatchScoreInfo): Int {
            return compareValues(o1.Name, o2.Name)
        }
    }

    companion object {

        @JvmStatic
        fun launch(from: Activity, courseName: String?, year: String, month: String, day: String) {
            // Extras are read back in initData under the same keys. A null courseName leads to the
            // all-courses label.
            val intent = Intent(from, SearchCardActivity::class.java).apply {
                putExtra("year", year)
                putExtra("month", month)
                putExtra("day", day)
                putExtra("courseName", courseName)
            }
            ContextCompat.startActivity(from, intent, null)
        }
    }
}
