/*
 * Tests MainActivity as launched from the manifest. The cases are the first-run redirect to the
 * dictionary download, tab switching, a menu-driven dictionary sync from the vocabularies node,
 * and a failed automatic update. The "first_dictionary_v3_downloaded" preference decides the path:
 * without it, the activity finishes and starts DictionaryDownloadActivity. tearDown clears the
 * database root.
 */
package tiny.biscuit.assistant2.ui.main

import android.preference.PreferenceManager
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.FirebaseDatabase
import io.realm.Realm
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rx.Observable
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi
import tiny.biscuit.assistant2.ui.DictionaryDownloadActivity
import tiny.biscuit.assistant2.ui.history.HistoryFragment
import tiny.biscuit.assistant2.ui.idleFor
import tiny.biscuit.assistant2.ui.news.NewsListFragment
import tiny.biscuit.assistant2.ui.practice.statistic.PracticeStatisticFragment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    private fun launch(): MainActivity {
        // Resolves the manifest's launcher intent, checks that it names MainActivity, and starts
        // the activity with that exact intent.
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    }

    @Test
    fun startsFromTheManifestAndSwitchesTabs() {
        assertTrue(application is ProjectApplication)
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putBoolean("first_dictionary_v3_downloaded", true).commit()
        val activity = launch()

        val tab = { activity.supportFragmentManager.findFragmentById(R.id.container) }
        assertTrue(tab() is HistoryFragment)
        assertTrue(tab()!!.requireView().findViewById<View>(R.id.historyList).isShown)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        navigation.selectedItemId = R.id.navigation_news
        // Setting selectedItemId commits a fragment transaction. Executing the pending
        // transactions makes the new tab visible to findFragmentById right away.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(tab() is NewsListFragment)
        navigation.selectedItemId = R.id.navigation_practice
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(tab() is PracticeStatisticFragment)
    }

    @Test
    fun firstStartGoesToTheDictionaryDownload() {
        val activity = launch()

        // No preference was set in this test, so the first-run path applies.
        assertTrue(activity.isFinishing)
        assertEquals(DictionaryDownloadActivity::class.java.name,
                shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun theMenusDictionaryUpdateStoresNewAndChangedWordsAndCountsThem() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(application)
        prefs.edit().putBoolean("first_dictionary_v3_downloaded", true).commit()
        // The local "harbor" starts with the explanation "old", so the sync has to overwrite it.
        Realm.getDefaultInstance().use { it.executeTransaction { r -> r.copyToRealm(WordRecord().apply { word = "harbor"; wordLength = 6; chExplain = "old" }) } }
        val activity = launch()
        idleFor()
        val cloud = FirebaseDatabase.getInstance().reference.child("vocabularies")
        // Writes one changed word and one new word, with update times 200 and 300.
        for ((key, word, time) in listOf(Triple("w1", "harbor", 200L), Triple("w2", "hamlet", 300L))) {
            cloud.child(key).setValue(mapOf("updatedTime" to time, "detail" to mapOf("word" to word, "pronunciation" to "", "ukPronunciation" to "",
                    "chExplain" to "$word new", "enExplain" to "")))
        }

        shadowOf(activity).clickMenuItem(R.id.action_sync_dictionary)
        idleFor()
        // The toast count is 2: one for the overwritten harbor and one for the new hamlet.
        assertEquals(application.getString(R.string.dictionary_updated_count, "2"), ShadowToast.getTextOfLatestToast())
        Realm.getDefaultInstance().use { r ->
            assertEquals(listOf("hamlet new", "harbor new"), r.where(WordRecord::class.java).findAll().map { it.chExplain }.sorted())
        }
        // The stored last update time is the newest updatedTime seen, which is 300, not 200.
        assertEquals(300L, prefs.getLong("lastUpdatedTimeDict", 0))
    }

    @Test
    fun anAutomaticDictionaryUpdateThatFailsLeavesAutoUpdateOnForTheNextTry() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(application)
        prefs.edit().putBoolean("first_dictionary_v3_downloaded", true).commit()
        val activity = launch()
        idleFor()
        // Launching with the dictionary present runs the automatic update and records its time, so
        // this value is above 0.
        assertTrue(prefs.getLong("auto_update_dictionary_time", 0) > 0)
        val presenter = activity.presenter
        // Delegation keeps all of the presenter's other dictionary calls, and only
        // updateDictionary fails with an IOException.
        presenter.dictionaryManager = object : WordSearchApi by presenter.dictionaryManager {
            override fun updateDictionary(updatedTime: Long): Observable<Pair<Long, Int>> = Observable.error(IOException("offline"))
        }
        // The recorded time is cleared before the check, so only the failing update could set it
        // again.
        prefs.edit().remove("auto_update_dictionary_time").commit()

        presenter.checkDictionaryDownloaded { }
        idleFor()
        // canAutoUpdate is still true, so the failed update recorded nothing that would block the
        // next try.
        assertTrue(activity.canAutoUpdate())
    }
}
