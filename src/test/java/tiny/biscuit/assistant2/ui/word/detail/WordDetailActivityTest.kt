package tiny.biscuit.assistant2.ui.word.detail

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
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
        waitFor { pager.adapter?.count?.takeIf { it == 3 } }
        assertEquals(2, pager.currentItem)
    }
}
