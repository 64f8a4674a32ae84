/*
 * Contract that PracticeStatisticPresenter uses to show totals, today's count and weekly stacked
 * bars with day labels.
 */
package tiny.biscuit.assistant2.ui.practice.statistic

import com.github.mikephil.charting.data.BarEntry
import tiny.biscuit.assistant2.base.BaseView

interface PracticeStatisticView : BaseView {
    fun showTotalCount(totalCount: Int)

    fun showTodayCount(todayCount: Int)

    fun showWeeklyChart(listOfBarEntry: List<BarEntry>, listOfDays: List<String>)
}
