/*
 * Loads the source picker's data and stores the user's choice. loadSources reads the saved name
 * set and shows it alongside a store query. A change listener on that query toggles the loading
 * state. When the device is online, it also fetches the remote list and saves it through the
 * store. saveSources writes the chosen names and sets the last-updated time to yesterday's
 * midnight, then tells the view to finish.
 */
package tiny.biscuit.assistant2.ui.news.source

import android.content.Context
import io.realm.RealmResults
import io.realm.RealmChangeListener
import rx.functions.Action1
import javax.inject.Inject
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.base.BaseRealmPresenter
import tiny.biscuit.assistant2.model.database.NewsSource
import tiny.biscuit.assistant2.model.news.LocalStore
import tiny.biscuit.assistant2.model.news.dto.Source
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.util.ConnectivityUtils
import java.util.Calendar

class NewsSourcePresenter(context: Context) : BaseRealmPresenter<NewsSourceView>(context) {
    @Inject
    lateinit var newsManager: LocalStore

    @Inject
    lateinit var sharedPreference: Preferences

    init {
        ProjectApplication.appComponent.inject(this)
    }

    fun loadSources() {
        val selectedList = sharedPreference.getStringSet("sources_of_article")

        val articles = newsManager.queryAll(realmForUI)

        // The listener fires when the query's results change. It shows loading while the results
        // are empty and hides it once rows exist.
        articles.addChangeListener(RealmChangeListener<RealmResults<NewsSource>> {
            result -> view.showLoading(result.isEmpty())
        })

        view.showSources(selectedList.toMutableList(), articles)
        // Offline, only what the store already holds is shown. Fetch errors go to ErrorLogger, not
        // to the view.
        if (ConnectivityUtils.isConnected(context)) {
            newsManager.listEntries()
                    .subscribe(Action1<List<Source>> { newsManager.saveEntries(it) }, ErrorLogger)
        }
    }

    fun saveSources(selectedList: MutableList<String>) {
        // The names are stored as a set, so duplicate names collapse to one entry.
        sharedPreference.putStringSet("sources_of_article", selectedList.toSet())
        sharedPreference.putLong("last_updated_news_time", yesterdayMidnightMillis)

        view.onSourcesSaved()
    }

    /**
     * This uses the default time zone. Setting AM_PM to AM and HOUR to 0 gives today's 00:00, then
     * one day is subtracted. For example, 15:30 on the 10th becomes 00:00 on the 9th, and on the
     * 1st the date rolls back into the previous month.
     */
    private val yesterdayMidnightMillis: Long
        get() {
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.AM_PM, Calendar.AM)
            calendar.set(Calendar.HOUR, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            // ago a day for yesterday
            calendar.add(Calendar.DAY_OF_MONTH, -1)

            return calendar.timeInMillis
        }

}
