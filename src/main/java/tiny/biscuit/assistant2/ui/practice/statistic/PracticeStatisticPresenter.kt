/*
 * Presents practice statistics to a PracticeStatisticView: refreshStatistics shows the total and
 * today's counts, then runs a one-time legacy rebuild, then builds a seven-day bar chart. The
 * rebuild is controlled by two preference flags and runs in the background. The chart reads
 * history through realmForUI on the calling thread. Dependencies are injected in init, and the
 * lazy statsModel uses them.
 */
package tiny.biscuit.assistant2.ui.practice.statistic

import android.content.Context
import com.github.mikephil.charting.data.BarEntry
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.dao.TagDao
import tiny.biscuit.assistant2.model.practice.PracticeManager
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import rx.schedulers.Schedulers
import javax.inject.Inject

class PracticeStatisticPresenter(context: Context) : BaseRealmPresenter<PracticeStatisticView>(context) {
    @Inject
    lateinit var wordManager: DictionaryRepository
    @Inject
    lateinit var tagManager: TagDao
    @Inject
    lateinit var prefs: Preferences

    /**
     * Kotlin runs property initializers and init blocks in order, and this one comes before the
     * injecting init. An eager initializer would read lateinit wordManager and prefs before
     * injection and throw, so it is lazy.
     */
    private val statsModel: PracticeManager by lazy {
        PracticeManager(wordManager, prefs)
    }

    init {
        ProjectApplication.appComponent.inject(this)
    }

    fun refreshStatistics() {
        val totalCount = statsModel.getTotalCount()
        view.showTotalCount(totalCount)
        view.showTodayCount(statsModel.getLearnedCount())

        refreshLegacyStatistics(totalCount)
        buildWeeklyChart()
    }

    // One-time rebuild of the statistics for users coming from an older version
    private fun refreshLegacyStatistics(totalCount: Int) {
        val isPracticeStatisticsRefreshed = prefs.getBoolean("refresh_practice_statistic_for_old_user")
        val isTagStatisticsRefreshed = prefs.getBoolean("refresh_tag_statistic_for_old_user")
        // The rebuild runs while either flag is still unset. Both flags are then set to true even
        // when totalCount is 0 and nothing ran, so this block acts at most once.
        if (!isPracticeStatisticsRefreshed || !isTagStatisticsRefreshed) {
            // The call is subscribed on the io scheduler with no handlers, so its result is not
            // waited for.
            if (totalCount > 0) wordManager.updateExamProgress(context).subscribeOn(Schedulers.io()).subscribe()
        }
        prefs.putBoolean("refresh_practice_statistic_for_old_user", true)
        prefs.putBoolean("refresh_tag_statistic_for_old_user", true)
    }

    private fun buildWeeklyChart() {
        val listProgress = wordManager.queryHistory(realmForUI)
        val listOfBarEntry = ArrayList<BarEntry>()
        val listOfDays = ArrayList<String>()

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dayInWeekFormat = SimpleDateFormat("EEE", Locale.getDefault())
        // The offsets -6..0 cover six days back through today, oldest first. The x value i + 6
        // maps them to 0..6, with today at 6.
        for (i in -6..0) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DAY_OF_MONTH, i)
            val dayKey = dateFormat.format(calendar.time)
            val day = dayInWeekFormat.format(calendar.time)
            // History entries are matched by name against the yyyy-MM-dd key. If several match,
            // the last one's value is used, and a day with no entry shows 0.
            val correctCount = listProgress.filter { it.name == dayKey }.map { it.correctCount }.lastOrNull() ?: 0
            val totalCount = listProgress.filter { it.name == dayKey }.map { it.totalCount }.lastOrNull() ?: 0
            // Each bar stacks two values, correct and total. For example, two days ago with 3
            // correct of 5 gives x 4 and values [3, 5].
            val barEntry = BarEntry((i + 6).toFloat(), floatArrayOf(correctCount.toFloat(), totalCount.toFloat()))
            listOfBarEntry.add(barEntry)
            listOfDays.add(day)
        }
        view.showWeeklyChart(listOfBarEntry, listOfDays)
    }
}
