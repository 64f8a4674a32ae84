/*
 * Drives the news feature through three screens against one Firebase database reference. Two
 * sources are seeded, each with one article, and both sources are picked and saved on the source
 * screen. The news tab of the main screen then lists the articles, and the first row is starred
 * and opened. The liked-articles screen is checked last, against the intent that the row click
 * started. Default SharedPreferences carry the saved source set forward, so the source step runs
 * before MainActivity is built.
 */
package tiny.biscuit.assistant2.ui.news

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.ui.WebViewerActivity
import tiny.biscuit.assistant2.ui.idleFor
import tiny.biscuit.assistant2.ui.main.MainActivity
import tiny.biscuit.assistant2.ui.news.like.LikeArticlesActivity
import tiny.biscuit.assistant2.ui.news.source.NewsSourceActivity

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val db = FirebaseDatabase.getInstance().reference

    @After
    fun tearDown() {
        // Writing null at the root clears every seeded node, so no test sees another test's
        // sources or articles.
        db.setValue(null)
    }

    /**
     * Gives a RecyclerView a fixed 1080 by 1920 layout so that it creates its child rows. Without
     * this, getChildAt finds no row to click.
     */
    private fun laidOut(list: RecyclerView): RecyclerView {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list
    }

    @Test
    fun chosenSourcesAreListedReadAndLiked() {
        for (source in listOf("tech", "world")) {
            // Each source uses one string as its key, name and category, so the saved set can be
            // compared directly with the keys.
            db.child("news/sources/$source").setValue(mapOf("name" to source, "url" to "https://$source.example", "category" to source))
            db.child("news/articles/$source/a1").setValue(mapOf("title" to "$source story", "link" to "https://$source.example/a1", "description" to "d",
                    "content" to "", "createdAt" to System.currentTimeMillis()))
        }

        val sources = Robolectric.buildActivity(NewsSourceActivity::class.java).setup().get()
        idleFor()
        val sourceList = laidOut(sources.findViewById(R.id.vSources))
        sourceList.getChildAt(0).performClick()
        sourceList.getChildAt(1).performClick()
        shadowOf(sources).clickMenuItem(R.id.action_save)
        // Saving has to do two things: return RESULT_OK and store both keys under
        // sources_of_article.
        assertEquals(Activity.RESULT_OK, shadowOf(sources).resultCode)
        assertEquals(setOf("tech", "world"), PreferenceManager.getDefaultSharedPreferences(app).getStringSet("sources_of_article", null))

        // commit() writes synchronously, so the flag is stored before MainActivity is built on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_dictionary_v3_downloaded", true).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_news
        idleFor(1500)
        val news = main.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<RecyclerView>(R.id.newsList)
        // There are two rows, one seeded article for each of the two saved sources.
        assertEquals(2, news.adapter!!.itemCount)
        val row = laidOut(news).getChildAt(0)
        // The star is tapped before the row itself, so the like exists before the reader opens.
        row.findViewById<CheckBox>(R.id.star).performClick()
        row.performClick()
        val read = shadowOf(main).nextStartedActivity
        assertEquals(WebViewerActivity::class.java.name, read.component!!.className)

        val liked = Robolectric.buildActivity(LikeArticlesActivity::class.java).setup().get()
        val likedList = laidOut(liked.findViewById(R.id.vRecycler))
        assertEquals(1, likedList.adapter!!.itemCount)
        assertTrue(likedList.getChildAt(0).findViewById<CheckBox>(R.id.star).isChecked)
        // The liked row must be the opened article, so its id has to match the article_id extra. A
        // missing extra reads as 0.
        assertEquals(read.getLongExtra("article_id", 0), (likedList.adapter as NewsListAdapter).articles[0]!!.id)
    }
}
