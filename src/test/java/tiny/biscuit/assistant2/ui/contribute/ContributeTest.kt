/*
 * Covers the contributor dashboard and the word contribution screen. The dashboard test writes
 * four contributors to contributesDashboard and checks the laid-out rows for order, rank text and
 * the top-three icon. The mail test stores a WordRecord in Realm and checks the text of the SENDTO
 * intents started by the contribute and report buttons. tearDown clears the database root.
 */
package tiny.biscuit.assistant2.ui.contribute

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import io.realm.Realm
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
import tiny.biscuit.assistant2.model.await
import tiny.biscuit.assistant2.model.contribute.ContributeManagerImpl
import tiny.biscuit.assistant2.model.contribute.Contributor
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.ui.idleFor

@RunWith(RobolectricTestRunner::class)
class ContributeTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    @Test
    fun contributorsAreRankedWithTheTopThreeMarked() {
        // With no dashboard data, the first emission is an empty list.
        assertEquals(emptyList<Contributor>(), ContributeManagerImpl().fetchContributors().await().single())
        val dashboard = FirebaseDatabase.getInstance().reference.child("contributesDashboard")
        // Times of 12, 7, 3 and 1 give the expected order Bob, Cy, Ann, Dee. The list is ranked
        // highest count first, not in the order the entries were written.
        for ((name, times) in listOf("Ann" to 3, "Bob" to 12, "Cy" to 7, "Dee" to 1)) dashboard.child(name).setValue(mapOf("name" to name, "times" to times))
        val activity = Robolectric.buildActivity(ContributionDashboardActivity::class.java).setup().get()
        idleFor()
        val list = activity.findViewById<RecyclerView>(R.id.contributorList)
        // RecyclerView creates rows only during layout. A 1080 by 1920 area holds all four, so
        // childCount is 4 and each child maps to one rank.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Bob", "Cy", "Ann", "Dee"), rows.map { it.findViewById<TextView>(R.id.name).text.toString() })
        assertEquals("1.", rows[0].findViewById<TextView>(R.id.rankText).text.toString())
        // Only the first three ranks show the icon. Dee, fourth with 1, has it gone.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.topIcon).visibility })
    }

    @Test
    fun contributionMailCarriesTheEntryAndReportMailTheVersion() {
        Realm.getDefaultInstance().use { it.executeTransaction { r ->
            r.copyToRealm(WordRecord().apply { word = "quill"; wordLength = 5; pronunciation = "kwɪl"; chExplain = "{\"n.\":[\"羽毛筆\"]}" })
        } }
        // Registers an activity for mailto SENDTO, so the mail intent resolves in the test package
        // manager.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.example"; name = "Compose" } })
        val activity = Robolectric.buildActivity(WordContributeActivity::class.java,
                Intent(app, WordContributeActivity::class.java).putExtra("word", "quill")).setup().get()
        activity.findViewById<View>(R.id.contributeWord).performClick()

        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The body is built from the stored record: the word, its pronunciation and the value
        // inside the chExplain JSON.
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.contains("quill"))
        assertTrue(body.contains("kwɪl"))
        assertTrue(body.contains("羽毛筆"))

        activity.findViewById<View>(R.id.reportWord).performClick()
        assertTrue(shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Version: 1.0"))
    }
}
