/*
 * Shows practice statistics as two counters and a stacked bar chart drawn with MPAndroidChart.
 * Setters write into child views of the inflated practice_chart_view layout, which they fetch
 * through findCachedViewById. That method keeps each found view in a map by id. setChartData
 * builds one bar data set, styles the legend and axes, attaches the data, then animates and
 * redraws, so each call replaces the data shown before.
 */
package tiny.biscuit.assistant2.ui.practice.statistic

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet

import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.util.DpUtils
import tiny.biscuit.assistant2.util.SystemUtils

class PracticeChartView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Created on first lookup and filled by findCachedViewById; it maps a view id to the child
     * found for it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    init {
        // Inflating during construction makes the child ids findable before any setter runs.
        inflateLayout()
    }

    private fun inflateLayout() {
        // attachToRoot is true, so the layout's children become children of this FrameLayout and
        // findViewById on this view reaches them.
        LayoutInflater.from(context).inflate(R.layout.practice_chart_view, this, true)
    }

    fun setNewWordCount(count: Int) {
        (findCachedViewById(R.id.readyToPracticeCount) as TextView).text = count.toString()
    }

    fun setPracticedWordCount(count: Int) {
        (findCachedViewById(R.id.practicedCount) as TextView).text = count.toString()
    }

    /**
     * Each entry's x value must be an index into xAxisText, because the axis formatter reads
     * xAxisText[value.toInt()]; the caller's list is changed in place, since its last element is
     * replaced with the localized today string.
     */
    fun setChartData(dataEntries: List<BarEntry>, xAxisText: MutableList<String>) {
        val barChartSet = BarDataSet(dataEntries, "").apply {
            // Two colors and two stack labels, one per stack position, so entries carrying two y
            // values draw as stacked learned and reviewed segments.
            colors = listOf(
                    ContextCompat.getColor(context, R.color.chart_line_learned),
                    ContextCompat.getColor(context, R.color.chart_line_reviewed))

            setStackLabels(arrayOf(
                    context.getString(R.string.learned),
                    context.getString(R.string.reviewed)))
            setDrawValues(false)
        }

        (findCachedViewById(R.id.barChart) as BarChart).apply {
            setDoubleTapToZoomEnabled(false)
            setPinchZoom(false)
            setDrawGridBackground(false)
            setExtraOffsets(0.0f, 0.0f, 0.0f, DpUtils.dpToPx(8.0f, context).toFloat())
            // A disabled Description object hides the chart's default description text.
            description = Description().apply {
                isEnabled = false
            }
            legend.apply {
                // Text is white_100 when SystemUtils.isNightMode() returns true and black_87
                // otherwise; both axes below make the same choice.
                textColor = ContextCompat.getColor(context, if (SystemUtils.isNightMode()) R.color.white_100 else R.color.black_87)
                horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
                verticalAlignment = Legend.LegendVerticalAlignment.TOP
            }
            xAxis.apply {
                position = XAxis.XAxisPosition.BOTTOM
                // set the last label to "Today"
                xAxisText[xAxisText.size - 1] = context.getString(R.string.today)
                valueFormatter = object : IAxisValueFormatter {
                    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                        // Example: with seven labels and entries at x 0 to 6, value 6.0 reads
                        // xAxisText[6], the today text; fractional values are truncated by
                        // toInt().
                        return xAxisText[value.toInt()]
                    }
                }

                textColor = ContextCompat.getColor(context, if (SystemUtils.isNightMode()) R.color.white_100 else R.color.black_87)
                setAxisLineWidth(0f)
                setAxisLineColor(ContextCompat.getColor(context, android.R.color.transparent))
                setDrawGridLines(false)
                // A granularity of 1 keeps label steps on whole x values, so each label matches
                // one entry index.
                setGranularity(1f)
            }
            // Y values are labelled only on the right side, since the left axis is disabled below.
            axisRight.apply {
                isEnabled = true
                setGranularity(1f)
                setAxisLineColor(ContextCompat.getColor(context, android.R.color.transparent))
                textColor = ContextCompat.getColor(context, if (!SystemUtils.isNightMode()) R.color.black_87 else R.color.white_100)
                // Horizontal grid lines become dashed, with dashes and gaps of length 10 and phase
                // 0.
                enableGridDashedLine(10f, 10f, 0f)
                setDrawAxisLine(false)
            }

            axisLeft.apply {
                isEnabled = false
            }
            data = BarData(mutableListOf<IBarDataSet>(barChartSet))
            // Bar width is measured in x-axis units; with entries one unit apart, each bar fills
            // 0.36 of its slot.
            data.setBarWidth(0.36f)
            // Bars grow upward over 700 ms, and invalidate requests a redraw with the new data.
            animateY(700)
            invalidate()
        }
    }

    // Looks up a child view once and keeps it by id for later calls
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A stored null counts as a miss, so an id with no matching child is searched again on
        // every call.
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
