/*
 * Seeds Realm with a NewsSource and an Article whose summary holds the story URL, and puts HTML
 * under that URL's key in Firebase. It then opens the viewer for article 901. Once loading ends,
 * the progress bar is gone and the fetched HTML is stored in the article's author field.
 */
package tiny.biscuit.assistant2.ui

import android.content.Intent
import android.view.View
import com.google.firebase.database.FirebaseDatabase
import io.realm.Realm
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.database.Article
import tiny.biscuit.assistant2.model.database.NewsSource

@RunWith(RobolectricTestRunner::class)
class WebViewerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    @Test
    fun articleTextIsFetchedOnceAndKept() {
        Realm.getDefaultInstance().use { it.executeTransaction { r ->
            val source = r.copyToRealmOrUpdate(NewsSource().apply { id = 901; name = "web" })
            r.copyToRealmOrUpdate(Article().apply { id = 901; this.source = source; summary = "https://web.example/story"; title = "Story" })
        } }
        val key = URLEncoder.encode("https://web.example/story", "utf-8").replace(".", "%2E")
        // The path segment "web" matches the name given to the source above.
        FirebaseDatabase.getInstance().reference.child("news/articleContents/web/$key/content").setValue("<p>Story text</p>")

        val activity = Robolectric.buildActivity(WebViewerActivity::class.java,
                Intent(app, WebViewerActivity::class.java).putExtra("article_id", 901L)).setup().get()
        idleFor()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingProgressBar).visibility)
        assertEquals("<p>Story text</p>", Realm.getDefaultInstance().use { r -> r.where(Article::class.java).equalTo("id", 901L).findFirst()!!.author })
    }
}
