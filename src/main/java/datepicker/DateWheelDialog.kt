/*
 * Shows a dialog with three scroll wheels for year, month and day, and hands the chosen date to a
 * listener. The constructor inflates the layout, wires both buttons, builds the dialog and
 * attaches one shared scroll listener to all three wheels. setYears and setDate then store the
 * range and the start date, and show() fills the adapters and positions the wheels. When scrolling
 * finishes, the listener updates the year, month and day fields and their indices, and rebuilds
 * the day list after a year or month change. The OK button reads the wheels directly and pads
 * month and day to two characters.
 */
package datepicker

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.wheel.listener.WheelScrollListener
import com.caldelio.Smarthelper.R
import com.caldelio.common.components.WheelViewSP
import com.caldelio.common.utils.CommonUtils
import com.caldelio.common.utils.DialogFactory

class DateWheelDialog(context: Context, event: Any?, listener: OnDatePickedListener?) {
    public var cancelButton: View
    public var dayIndex: Int = 0
    public var dayWheel: WheelViewSP
    /**
     * populateDays clears and refills this same list rather than replacing it.
     */
    public var days: MutableList<String>
    public lateinit var dialog: Dialog
    public val highlightColorRes: Int = R.color.color_wheel_divider
    public var month: Int = 1
    public var monthIndex: Int = 0
    public var monthWheel: WheelViewSP
    public var months: List<String>
    public var okButton: View
    public var year: Int = 1990
    public var yearIndex: Int = 0
    public var yearWheel: WheelViewSP
    public var years: List<String> = ArrayList()

    public interface OnDatePickedListener {
        fun onDatePicked(year: String, month: String, day: String, event: Any?)
    }

    public val textColorRes: Int = R.color.color_wheel_text
    public val wheelColors = intArrayOf(552529646, 1626271470, -1997607186)
    public var contentView: View
    public var day: Int = 1
    public var changeListener: WheelScrollListener

    init {
        months = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12")
        days = ArrayList(31)
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_date_wheel_dialog, null as ViewGroup?)
        yearWheel = contentView.findViewById(R.id.year_wheel)
        monthWheel = contentView.findViewById(R.id.month_wheel)
        dayWheel = contentView.findViewById(R.id.day_wheel)
        cancelButton = contentView.findViewById(R.id.btn_cancel)
        // The lambda reads dialog only when the button is clicked, which happens after the
        // lateinit field is assigned further down.
        cancelButton.setOnClickListener { dialog.dismiss() }
        okButton = contentView.findViewById(R.id.btn_ok)
        okButton.setOnClickListener {
            // This reads the wheels' current items, not the tracked fields. For example, month "3"
            // and day "15" reach the listener as "03" and "15", while the year string is passed
            // unchanged.
            val str: String = months[monthWheel.getCurrentItem()]
            val str2: String = days[dayWheel.getCurrentItem()]
            if (listener != null) {
                listener.onDatePicked(years[yearWheel.getCurrentItem()], (if (str.length == 1) """0$str""" else str), (if (str2.length == 1) """0$str2""" else str2), event)
            }
            dialog.dismiss()
        }
        // context must be an Activity, because this cast throws otherwise.
        dialog = DialogFactory.showDialog(context as Activity, contentView, 80, 1.0, 0.0)
        if (dialog.getWindow() != null) {
            dialog.getWindow()!!.setWindowAnimations(R.style.style_date_wheel_dialog)
        }
        // Nothing to do when the wheel panel is cancelled
        dialog.setOnCancelListener { }
        changeListener = object : WheelScrollListener {
            // The fields are read from a wheel's current item when its scrolling finishes.
            // onScrollingStarted does nothing.
            override fun onScrollingStarted(sp: WheelViewSP?) {
            }

            // The wheel that stopped is identified by comparing it with the three wheel fields.
            override fun onScrollingFinished(sp: WheelViewSP?) {
                if (sp == yearWheel) {
                    yearIndex = sp!!.getCurrentItem()
                    // A year change recounts the days using the tracked month, so a month whose
                    // length depends on the year gets a fresh day list.
                    year = years[yearIndex].toInt()
                    refreshDayWheel(year, month)
                    // If the tracked month is 2, its day list may have changed length, so the day
                    // wheel goes back to its first item.
                    if (month == 2) dayWheel.setCurrentItem(0, true)
                } else if (sp == monthWheel) {
                    monthIndex = sp!!.getCurrentItem()
                    month = months[monthIndex].toInt()
                    refreshDayWheel(year, month)
                    dayWheel.setCurrentItem(0, true)
                } else if (sp == dayWheel) {
                    dayIndex = sp!!.getCurrentItem()
                    day = days[dayIndex].toInt()
                }
            }
        }
        yearWheel.setColors(textColorRes, wheelColors, highlightColorRes)
        yearWheel.addScrollingListener(changeListener)
        monthWheel.setColors(textColorRes, wheelColors, highlightColorRes)
        monthWheel.addScrollingListener(changeListener)
        dayWheel.setColors(textColorRes, wheelColors, highlightColorRes)
        dayWheel.addScrollingListener(changeListener)
    }

    /**
     * Refills days for the given date and gives the day wheel a new adapter over that list.
     */
    public fun refreshDayWheel(year: Int, month: Int) {
        populateDays(year, month)
        dayWheel.setAdapter(DayWheelAdapter(days))
    }

    public fun populateDays(year: Int, month: Int) {
        days.clear()
        // One is added so the exclusive range below covers 1 through the month's day count. A
        // count of 30 yields "1" to "30".
        val daysInMonth = CommonUtils.getDaysInMonth(year, month) + 1
        for (dayNumber in 1 until daysInMonth) {
            days.add(dayNumber.toString())
        }
    }

    /**
     * The order matters: days must be filled before syncIndices searches it, and each wheel gets
     * its adapter before setCurrentItem positions it.
     */
    public fun updateWheels() {
        populateDays(year, month)
        syncIndices()
        yearWheel.setAdapter(YearWheelAdapter(years))
        monthWheel.setAdapter(MonthWheelAdapter(months))
        dayWheel.setAdapter(DayWheelAdapter(days))
        yearWheel.setCurrentItem(yearIndex)
        monthWheel.setCurrentItem(monthIndex)
        dayWheel.setCurrentItem(dayIndex)
    }

    /**
     * Finds the position of each tracked value by comparing strings. If a value is absent from its
     * list, that index keeps its previous value.
     */
    fun syncIndices() {
        var dayPos = 0
        val size = years.size
        var yearPos = 0
        while (true) {
            if (yearPos >= size) {
                break
            } else if (years.get(yearPos) == year.toString()) {
                yearIndex = yearPos
                break
            } else {
                yearPos++
            }
        }
        val size2 = months.size
        var monthPos = 0
        while (true) {
            if (monthPos >= size2) {
                break
            } else if (months.get(monthPos) == month.toString()) {
                monthIndex = monthPos
                break
            } else {
                monthPos++
            }
        }
        val size3 = days.size
        while (true) {
            if (dayPos >= size3) {
                break
            } else if (days.get(dayPos) == day.toString()) {
                dayIndex = dayPos
                break
            } else {
                dayPos++
            }
        }
    }

    /**
     * Each year string must parse as an Int, because the scroll listener calls toInt on the
     * selected year.
     */
    fun setYears(years: List<String>): DateWheelDialog {
        this.years = years
        return this
    }

    /**
     * The stored date reaches the wheels only when show() runs updateWheels.
     */
    fun setDate(year: Int, month: Int, day: Int): DateWheelDialog {
        this.year = year
        this.month = month
        this.day = day
        return this
    }

    fun show() {
        // Skips the rebuild while the dialog is visible, so repeated calls don't reset the wheels.
        if (!dialog.isShowing) {
            updateWheels()
            dialog.show()
        }
    }
}
