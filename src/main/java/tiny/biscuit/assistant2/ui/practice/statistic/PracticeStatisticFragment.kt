/*
 * Shows practice statistics (today's count, total count and a weekly bar chart) that the presenter
 * pushes in through the view methods, and refreshes them on resume and whenever the fragment is
 * unhidden. Two buttons lead into vocabulary practice or word-card review. Each is open only to
 * premium users, users with an active no-ad reward, or users whose free-trial deadline in
 * preferences is still in the future. If a saved session key exists, the user can continue it or
 * clear it and start new through PracticeDialog. Vocabulary practice is started with request code
 * 2313, and its result triggers an exam-progress update on the IO scheduler.
 */
package tiny.biscuit.assistant2.ui.practice.statistic

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.widget.NestedScrollView
import com.afollestad.materialdialogs.MaterialDialog
import com.github.mikephil.charting.data.BarEntry
import rx.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.base.BaseFragment
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.ui.GetVIPActivity
import tiny.biscuit.assistant2.ui.practice.VocabularyPracticeActivity
import tiny.biscuit.assistant2.ui.practice.wordCard.WordCardPracticeActivity
import tiny.biscuit.assistant2.ui.settings.PracticeSettingsActivity
import tiny.biscuit.assistant2.ui.widget.PracticeDialog

class PracticeStatisticFragment : BaseFragment<PracticeStatisticView, PracticeStatisticPresenter>(), PracticeStatisticView {

    @Inject
    lateinit var trackingManager: EventTracker
    @Inject
    lateinit var adsManager: AdsManager
    @Inject
    lateinit var wordManager: DictionaryRepository
    @Inject
    lateinit var prefs: Preferences

    override val layoutId: Int = R.layout.fragment_vocabulary_practice_statistic

    override fun createPresenter(): PracticeStatisticPresenter {
        // The non-null assertion throws if the fragment has no context when the presenter is
        // created.
        return PracticeStatisticPresenter(context!!)
    }

    init {
        // Injection runs in the constructor, so the lateinit fields are set before onCreate first
        // reads trackingManager; reading one before injection would throw
        // UninitializedPropertyAccessException.
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_practice_statistic_view")
        // Without this flag the host never calls onCreateOptionsMenu, and the settings action
        // would not appear.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatButton>(R.id.practiceButton).setOnClickListener {
            // Access needs only one of premium, no-ad reward or an unexpired trial; when all three
            // are false the user is sent to the VIP screen instead.
            if (!adsManager.isPremium() && !adsManager.isNoAdRewardActive() && !hasFreeTrial) {
                startActivity(Intent(activity, GetVIPActivity::class.java))
            } else {
                // A stored "practice_temp" entry marks an unfinished vocabulary session:
                // continuing leaves it in place, and starting new removes it before the mode
                // dialog opens.
                if (prefs.contains("practice_temp")) {
                    context?.run {
                        MaterialDialog(this).also { dialog ->
                            dialog.message(R.string.continue_practice_confirm)
                            dialog.positiveButton(R.string.continue_practice) {
                                // Inside context?.run, `this` is the Context, which has no
                                // startActivityForResult, so this call resolves to the fragment
                                // and its result reaches onActivityResult.
                                startActivityForResult(
                                    Intent(
                                        activity,
                                        VocabularyPracticeActivity::class.java
                                    ), 2313
                                )
                            }
                            dialog.negativeButton(R.string.start_new) {
                                prefs.remove("practice_temp")
                                showPracticeDialog("practice_from_history_mode")
                            }
                            dialog.show()
                        }
                    }
                } else {
                    showPracticeDialog("practice_from_history_mode")
                }
            }
        }
        requireView().findViewById<AppCompatButton>(R.id.reviewCardButton).setOnClickListener {
            if (!adsManager.isPremium() && !adsManager.isNoAdRewardActive() && !hasFreeTrial) {
                startActivity(Intent(activity, GetVIPActivity::class.java))
            } else {
                if (prefs.contains("review_temp")) {
                    context?.run {
                        MaterialDialog(this).also { dialog ->
                            dialog.message(R.string.continue_practice_confirm)
                            dialog.positiveButton(R.string.continue_practice) {
                                // The qualifier is needed because `this` here is the Context;
                                // unqualified, startActivity would run on the Context rather than
                                // on the fragment.
                                this@PracticeStatisticFragment.startActivity(
                                    Intent(activity, WordCardPracticeActivity::class.java)
                                )
                            }
                            dialog.negativeButton(R.string.start_new) {
                                // Review progress is held under two keys, the session and its
                                // position, so both are cleared for a fresh start.
                                prefs.remove("review_temp")
                                prefs.remove("review_temp_position")
                                showPracticeDialog("review_card_mode")
                            }
                            dialog.show()
                        }
                    }
                } else {
                    showPracticeDialog("review_card_mode")
                }
            }
        }
        showTrialDeadline()
    }

    /**
     * True only while the current time is before the stored deadline; a missing key reads as 0, so
     * the trial counts as inactive. For example, a deadline of 5000 ms and a current time of 4999
     * ms give true, and 5000 ms gives false.
     */
    private val hasFreeTrial: Boolean
        get() {
            val currentDate = System.currentTimeMillis()
            val deadLine = prefs.getLong("practice_free_trial_deadline", 0)
            return currentDate < deadLine
        }

    override fun onResume() {
        super.onResume()
        // Refreshing here lets the counts reflect sessions finished in the activities this
        // fragment launched.
        presenter.refreshStatistics()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2313 is the request code used when starting the vocabulary practice
        if (requestCode == 2313) {
            context?.let {
                // This runs for any resultCode, including a cancelled session; the subscription is
                // not stored, so nothing disposes of it when the fragment goes away.
                wordManager.updateExamProgress(it).subscribeOn(Schedulers.io()).subscribe()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        activity?.setTitle(getString(R.string.practice))
        inflater.inflate(R.menu.practice_status, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_practice_settings) {
            startActivity(Intent(activity, PracticeSettingsActivity::class.java))
        }
        // The selection is still passed to super and its result returned, so the item is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Show/hide transactions do not call onResume, so this is the refresh path for a
            // fragment that becomes visible again.
            presenter?.refreshStatistics()
        }
    }

    override fun showTodayCount(count: Int) {
        requireView().findViewById<PracticeChartView>(R.id.practiceChart).setNewWordCount(count)
    }

    override fun showTotalCount(count: Int) {
        requireView().findViewById<PracticeChartView>(R.id.practiceChart).setPracticedWordCount(count)
    }

    override fun showWeeklyChart(
        dataEntries: List<BarEntry>,
        xAxisText: List<String>
    ) {
        // The axis labels are copied into a new mutable list before being handed to the chart
        // view.
        requireView().findViewById<PracticeChartView>(R.id.practiceChart).setChartData(dataEntries, xAxisText.toMutableList())
    }

    fun scrollToTop() {
        // Does nothing when the fragment has no view or the layout holds no statisticScrollView.
        if (view?.run { findViewById<NestedScrollView>(R.id.statisticScrollView) } != null) {
            requireView().findViewById<NestedScrollView>(R.id.statisticScrollView).smoothScrollTo(0, 0)
        }
    }

    /**
     * Mode must be "practice_from_history_mode" or "review_card_mode". Any other value makes each
     * callback launch nothing, though it still dismisses the dialog.
     */
    private fun showPracticeDialog(mode: String) {
        context?.run {
            PracticeDialog.newInstance(mode).also { dialog ->
                dialog.historyCallback = {
                    when (mode) {
                        "practice_from_history_mode" -> {
                            startActivityForResult(
                                Intent(activity, VocabularyPracticeActivity::class.java),
                                2313
                            )
                            trackingManager.logEvent("vocabulary_start_practice")
                        }
                        "review_card_mode" -> {
                            startActivity(Intent(activity, WordCardPracticeActivity::class.java))
                        }
                    }
                    dialog.dismiss()
                }
                // The chosen exam is passed under "practice_exam" to whichever activity the mode
                // selects.
                dialog.examCallback = { exam ->
                    when (mode) {
                        "practice_from_history_mode" -> {
                            val practiceIntent = Intent(activity, VocabularyPracticeActivity::class.java)
                            practiceIntent.putExtra("practice_exam", exam)
                            startActivityForResult(practiceIntent, 2313)
                            trackingManager.logEvent("vocabulary_start_practice")
                        }
                        "review_card_mode" -> {
                            val intent = Intent(activity, WordCardPracticeActivity::class.java)
                            intent.putExtra("practice_exam", exam)
                            startActivity(intent)
                        }
                    }
                    dialog.dismiss()
                }
                dialog.tagsCallback = { tagIdsStr ->
                    when (mode) {
                        "practice_from_history_mode" -> {
                            val intent = Intent(activity, VocabularyPracticeActivity::class.java)
                            // A blank tag string adds no "practice_tags" extra, so the activity
                            // receives no tag filter.
                            if (tagIdsStr.isNotBlank()) {
                                intent.putExtra("practice_tags", tagIdsStr)
                            }
                            startActivityForResult(intent, 2313)
                            trackingManager.logEvent("vocabulary_start_practice")
                        }
                        "review_card_mode" -> {
                            val intent = Intent(activity, WordCardPracticeActivity::class.java)
                            if (tagIdsStr.isNotBlank()) {
                                intent.putExtra("practice_tags", tagIdsStr)
                            }
                            startActivity(intent)
                        }
                    }
                    dialog.dismiss()
                }
                // The non-null assertion throws if the fragment is no longer attached to a
                // fragment manager.
                dialog.show(fragmentManager!!, PracticeDialog::class.java.name)
            }
        }
    }

    private fun showTrialDeadline() {
        // The deadline label is set only for users relying on the trial; otherwise it keeps
        // whatever visibility the layout gives it.
        if (adsManager.isPremium() || adsManager.isNoAdRewardActive() || !prefs.contains("practice_free_trial_deadline")) {
            return
        }
        if (prefs.getLong("practice_free_trial_deadline") > System.currentTimeMillis()) {
            val deadline = prefs.getLong("practice_free_trial_deadline", 0)
            // The epoch-millisecond deadline is rendered in the device locale as year/month/day
            // with hours and minutes.
            val dateString = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(deadline)
            requireView().findViewById<TextView>(R.id.practiceFreeTrialDeadline).text =
                getString(R.string.practice_free_trial_deadline, dateString)
        } else {
            // Once the deadline has passed, the label states that the trial is over instead of
            // showing a date.
            requireView().findViewById<TextView>(R.id.practiceFreeTrialDeadline).text =
                getString(R.string.practice_free_trial_over)
        }
        requireView().findViewById<TextView>(R.id.practiceFreeTrialDeadline).visibility = View.VISIBLE
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Returns a new fragment with no arguments; all of its state comes from injection and
         * preferences.
         */
        fun createInstance(): PracticeStatisticFragment = PracticeStatisticFragment()
    }
}
