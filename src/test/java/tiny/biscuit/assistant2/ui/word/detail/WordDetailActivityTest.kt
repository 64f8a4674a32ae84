/*
 * Tests the pager of words on the detail screen in three cases. In the first, the pager is opened
 * from an Intent with an index and a sort order. In the second, it is reached through a click on
 * MainActivity's history list, and the case checks that each page shown adds one to its Topic's
 * count. In the third, the case checks that a page whose view the pager dropped is rebuilt with a
 * tag added in the meantime. Each case stores its own WordRecord and Topic pairs, waits for the
 * adapter count and then reads currentItem, the counts in Realm or the page's views.
 */
package tiny.biscuit.assistant2.ui.word.detail

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import io.realm.Realm
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.ui.idleFor
import tiny.biscuit.assistant2.ui.main.MainActivity
import tiny.biscuit.assistant2.ui.widget.TagView
import tiny.biscuit.assistant2.ui.waitFor

@RunWith(RobolectricTestRunner::class)
class WordDetailActivityTest {

    @Test
    fun thePagerHoldsTheHistoryInTheChosenOrderAndOpensOnTheWord() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                for (w in listOf("cherry", "apple", "banana")) {
                    r.copyToRealm(WordRecord().apply { word = w; wordLength = w.length })
                    r.copyToRealm(Topic().apply { name = w })
                }
            }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), WordDetailActivity::class.java)
            .putExtra("word", "cherry").putExtra("index", 2).putExtra("sort_by", "sort_by_acronym")
        val activity = Robolectric.buildActivity(WordDetailActivity::class.java, intent).setup().get()

        val pager = activity.findViewById<ViewPager>(R.id.wordViewPager)
        // The adapter may be attached after setup, so its count is waited for. A count of 3 means
        // every stored word got a page.
        waitFor { pager.adapter?.count?.takeIf { it == 3 } }
        assertEquals(2, pager.currentItem)
    }

    @Test
    fun aWordOpenedFromTheHistoryCountsOneViewForEachPageShownAndPagesOn() {
        val app = RuntimeEnvironment.getApplication()
        // commit() writes the preference at once, before MainActivity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_dictionary_v3_downloaded", true).commit()
        val now = System.currentTimeMillis()
        val words = listOf("lantern", "meadow", "harbor")
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                for ((i, w) in words.withIndex()) {
                    r.copyToRealm(WordRecord().apply { word = w; wordLength = w.length })
                    // updatedAt steps back one second per word, so lantern is the newest, then
                    // meadow, then harbor. Each word starts with a count of 1.
                    r.copyToRealm(Topic().apply { name = w; count = 1; updatedAt = Date(now - i * 1000L) })
                }
            }
        }
        // Each call reads the three counts afresh from Realm, in the order of words.
        val counts = { Realm.getDefaultInstance().use { r -> words.map { r.where(Topic::class.java).equalTo("name", it).findFirst()!!.count } } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleFor()
        val list = main.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<RecyclerView>(R.id.historyList)
        // Measuring and laying out the list by hand makes it create its row views, so that
        // getChildAt(1) has a child to click.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(1).findViewById<View>(R.id.itemLayout).performClick()

        // The Intent recorded from MainActivity starts the detail screen, so the pager gets
        // exactly the extras that the history click built.
        val activity = Robolectric.buildActivity(WordDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.wordViewPager)
        waitFor { pager.adapter?.count?.takeIf { it == 3 } }
        idleFor()
        // Page 1 is the clicked row. Only meadow rose from 1 to 2, so a page that the ViewPager
        // builds beside the current one is not counted until it is shown.
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(1, 2, 1), counts())

        // Harbor's page already existed beside page 1, yet its count reaches 2 only now that it is
        // shown.
        pager.currentItem = 2
        idleFor()
        assertEquals(listOf(1, 2, 2), counts())
    }

    @Test
    fun aPageWhoseViewWasDroppedBehindThePagerShowsItsWordsNewTagOnReturn() {
        val now = System.currentTimeMillis()
        val words = listOf("amber", "basil", "cedar", "daisy")
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                for ((i, w) in words.withIndex()) {
                    r.copyToRealm(WordRecord().apply { word = w; wordLength = w.length })
                    // Amber has the latest updatedAt, and the final check reads page 0 as amber's
                    // page.
                    r.copyToRealm(Topic().apply { name = w; count = 1; updatedAt = Date(now - i * 1000L) })
                }
            }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), WordDetailActivity::class.java)
            .putExtra("word", "amber").putExtra("sort_by", "sort_by_look_up_time")
        val activity = Robolectric.buildActivity(WordDetailActivity::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.wordViewPager)
        waitFor { pager.adapter?.count?.takeIf { it == 4 } }
        idleFor()
        // Paging one step at a time out to page 3 moves page 0 past the pages the pager keeps. Its
        // view is dropped, but the fragment stays and is found by tag below.
        for (page in 1..3) {
            pager.currentItem = page
            idleFor(300)
        }

        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { r ->
                val tag = r.copyToRealm(Tag().apply { id = 9; name = "flower"; color = "#FF0000" })
                // The tag is added while page 0 has no view, so only a view rebuilt on return can
                // show it.
                r.where(Topic::class.java).equalTo("name", "amber").findFirst()!!.tags.add(tag)
            }
        }
        idleFor()
        pager.currentItem = 0
        idleFor()
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so this finds page 0's fragment.
        val page = activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.wordViewPager}:0")!!
        // Trimming and lowercasing make the check ignore padding or case that the TagView adds.
        assertEquals("flower", page.requireView().findViewById<TagView>(R.id.tagView).text.toString().trim().lowercase())
    }
}
