/*
 * Tests both backup screens, ui.backup.BackupActivity and ui.BackupActivity. The cases are the
 * signed-in round trip, opening while signed out, failures from a BackupManager whose calls error,
 * and the premium auto-backup switch. Each failure test checks that the waiting dialog, which is
 * the latest dialog shown, is no longer showing after the error. tearDown signs out and clears the
 * database, so backups from one test do not appear in the next.
 */
package tiny.biscuit.assistant2.ui.backup

import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.work.WorkManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.Observable
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.backup.BackupManager
import tiny.biscuit.assistant2.ui.confirmLatestDialog
import tiny.biscuit.assistant2.ui.idleFor

@RunWith(RobolectricTestRunner::class)
class BackupActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.setValue(null)
    }

    @Test
    fun backupThenRestoreOfTheSignedInUser() {
        FirebaseAuth.signInForTest("backup-user", "b@example.com")
        val first = Robolectric.buildActivity(BackupActivity::class.java).setup().get()
        idleFor()
        // Nothing is stored yet for backup-user, so the status reads backup_empty.
        assertEquals(app.getString(R.string.backup_empty), first.findViewById<TextView>(R.id.status).text.toString())

        first.findViewById<View>(R.id.backup).performClick()
        confirmLatestDialog()
        idleFor()
        assertEquals(app.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast())

        // A fresh activity loads the last backup time again, and finding the backup just made is
        // what shows the restore button.
        val second = Robolectric.buildActivity(BackupActivity::class.java).setup().get()
        idleFor()
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.restore).visibility)
        second.findViewById<View>(R.id.restore).performClick()
        confirmLatestDialog()
        idleFor()
        assertEquals(app.getString(R.string.restore_success), ShadowToast.getTextOfLatestToast())
        assertTrue(second.findViewById<TextView>(R.id.status).text.isNotEmpty())
    }

    /** A backup manager whose backup and restore fail, as with no network. */
    private fun offline(lastBackup: Observable<Long>) = object : BackupManager {
        override fun backup(path: String) = Observable.error<Void>(IOException("offline"))
        override fun restore(path: String) = Observable.error<Void>(IOException("offline"))
        override fun loadLastBackupTime(path: String) = lastBackup
    }

    private fun waitingDialogShown() = ShadowDialog.getLatestDialog().isShowing

    @Test
    fun aSignedOutUserIsNotLeftBehindTheWaitingDialog() {
        // The first build is the screen in this package and the second is the one in ui, named in
        // full. Neither may leave the waiting dialog up when no user is signed in.
        Robolectric.buildActivity(BackupActivity::class.java).setup()
        assertFalse(waitingDialogShown())
        Robolectric.buildActivity(tiny.biscuit.assistant2.ui.BackupActivity::class.java).setup()
        assertFalse(waitingDialogShown())
    }

    @Test
    fun failedLookupBackupAndRestoreCloseTheWaitingDialog() {
        FirebaseAuth.signInForTest("backup-user", "b@example.com")
        val unreachable = Robolectric.buildActivity(BackupActivity::class.java)
        // The manager is set on the built but not yet created activity, so the lookup of the last
        // backup time during setup already uses it. Setting it after setup would miss that lookup.
        unreachable.get().backupManager = offline(Observable.error(IOException("offline")))
        unreachable.setup()
        assertFalse(waitingDialogShown())

        val screen = Robolectric.buildActivity(BackupActivity::class.java)
        // A last backup time of 1 lets the screen load normally, so backup and restore are reached
        // and fail on their own.
        screen.get().backupManager = offline(Observable.just(1L))
        val first = screen.setup().get()
        first.findViewById<View>(R.id.backup).performClick()
        confirmLatestDialog()
        idleFor()
        assertFalse(waitingDialogShown())
        first.findViewById<View>(R.id.restore).performClick()
        confirmLatestDialog()
        idleFor()
        assertFalse(waitingDialogShown())
    }

    @Test
    fun theScreenWithoutAutoBackupClosesTheWaitingDialogWhenBackupOrRestoreFails() {
        FirebaseAuth.signInForTest("backup-user", "b@example.com")
        val screen = Robolectric.buildActivity(tiny.biscuit.assistant2.ui.BackupActivity::class.java).setup().get()
        idleFor()
        // Here the manager is swapped after setup, and no idleFor follows the confirm. The error
        // must therefore close the dialog and show the toast within the click itself.
        screen.backupManager = offline(Observable.just(1L))
        screen.findViewById<View>(R.id.backup).performClick()
        confirmLatestDialog()
        assertFalse(waitingDialogShown())
        // The toast carries the exception's toString(), that is "java.io.IOException: offline".
        assertEquals(IOException("offline").toString(), ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.restore).performClick()
        confirmLatestDialog()
        assertFalse(waitingDialogShown())
    }

    @Test
    fun aPremiumUsersAutoBackupSwitchSchedulesAndCancelsTheWork() {
        // Android creates the manifest's providers as the app starts; Robolectric only once one is asked for.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            app.contentResolver.acquireContentProviderClient(it.authority)!!.close()
        }
        val screen = Robolectric.buildActivity(BackupActivity::class.java)
        // As GetVIP's completed purchase makes the user premium.
        screen.get().adsManager.setPremium(true)
        val switch = screen.setup().get().findViewById<SwitchCompat>(R.id.autoBackupSwitch)
        // Finished work, which includes cancelled work, is filtered out, so the count covers only
        // backup work that is still pending or running.
        val scheduled = { WorkManager.getInstance(app).getWorkInfosByTag("backup").get().filter { !it.state.isFinished } }

        switch.performClick()
        assertEquals(1, scheduled().size)
        switch.performClick()
        // The second click turns auto-backup off, so the work tagged "backup" must be cancelled
        // and drop out of the count.
        assertEquals(0, scheduled().size)
    }
}
