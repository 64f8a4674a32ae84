/*
 * Lets the signed-in Firebase user back up and restore their data through BackupManager and shows
 * when the last backup was made. onCreate builds the managers, sets up the toolbar and loads the
 * last backup time, which reveals the backup button and, when a backup exists, the restore button.
 * Each action asks for confirmation in a MaterialDialog, shows the waiting dialog and subscribes
 * to the manager's stream for the user's uid. Completion or error hides the waiting dialog again:
 * success logs an analytics event, and failure toasts and logs the error. With no signed-in user,
 * neither action runs and loading only hides the waiting dialog.
 */
package tiny.biscuit.assistant2.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.auth.FirebaseAuth
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_backup.*
import rx.Subscriber
import rx.functions.Action1
import timber.log.Timber
import tiny.biscuit.assistant2.BaseActivity
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.analytics.FirebaseEventTracker
import tiny.biscuit.assistant2.model.backup.BackupManager
import tiny.biscuit.assistant2.model.backup.BackupManagerImpl
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

class BackupActivity : BaseActivity() {

    @Inject
    lateinit var backupManager:BackupManager

    @Inject
    lateinit var trackingManager:EventTracker

    /**
     * Read once when the activity instance is created, so a sign-in or sign-out while this screen
     * is open is not seen.
     */
    private val currentUser  = FirebaseAuth.getInstance().currentUser

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component's inject(BackupActivity) takes ui.backup's screen, so this one builds its
        // managers by hand, before anything uses them.
        backupManager = BackupManagerImpl(PreferencesImpl(this))
        trackingManager = FirebaseEventTracker(this)
        setContentView(R.layout.activity_backup)
        setupToolbar()
        loadLastBackupTime()

        backup.setOnClickListener({v->
            val readyBackupDialog = MaterialDialog(this)

            readyBackupDialog.title(R.string.ready_to_backup)
            readyBackupDialog.positiveButton(R.string.confirm, null,{
                // With a null user the confirm press starts nothing and shows no message.
                currentUser?.let {
                    showWaitingDialog()
                    backupManager.
                            backup(it.uid).
                            subscribe(object: Subscriber<Void>() {
                                override fun onCompleted() {
                                    // The shown time is the device clock at completion, not a
                                    // value read back from the backup, so it can differ slightly
                                    // from what loadLastBackupTime reports on the next visit.
                                    status.text=getString(R.string.last_backup_time,formatTimestamp(System.currentTimeMillis()))
                                    trackingManager.logEvent("backup")
                                    dismissWaitingDialog()
                                }

                                override fun onError(e: Throwable?) {
                                    dismissWaitingDialog()
                                    // The toast shows the throwable's toString, which is its class
                                    // name plus message, and the full error goes to the log.
                                    Toast.makeText(this@BackupActivity, e.toString(), Toast.LENGTH_SHORT).show()
                                    Timber.e(e)
                                }

                                // The items carry no data; only completion or error drives the
                                // screen.
                                override fun onNext(value: Void?) {

                                }
                            })
                }
            })
            readyBackupDialog.negativeButton(R.string.cancel)
            readyBackupDialog.show()
        })

        restore.setOnClickListener({v->

            val readyRestoreDialog = MaterialDialog(this)

            readyRestoreDialog.title(R.string.ready_to_recovery)
            readyRestoreDialog.positiveButton(R.string.confirm, null,{
                currentUser?.let {
                    showWaitingDialog()
                    backupManager.
                            restore(it.uid).
                            subscribe(object: Subscriber<Void>() {
                                // Restoring does not change the last backup time, so the status
                                // text is left alone here.
                                override fun onCompleted() {
                                    dismissWaitingDialog()
                                    Toast.makeText(this@BackupActivity,R.string.restore_success,Toast.LENGTH_SHORT).show()
                                    trackingManager.logEvent("restore_backup")
                                }

                                override fun onError(e: Throwable?) {
                                    dismissWaitingDialog()
                                    Toast.makeText(this@BackupActivity, e.toString(), Toast.LENGTH_SHORT).show()
                                    Timber.e(e)
                                }

                                override fun onNext(value: Void?) {

                                }
                            })
                }
            })
            readyRestoreDialog.negativeButton(R.string.cancel)
            readyRestoreDialog.show()
        })

    }

    private fun formatTimestamp(timeMillis:Long):String{
        // The Long is formatted as epoch milliseconds in the device's default time zone, to minute
        // precision with a 24-hour clock, and seconds are dropped. A new formatter is built on
        // each call, so no instance is shared.
        return SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(timeMillis)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        setTitle(getString(R.string.backup))
    }

    override fun onOptionsItemSelected(menuItem: MenuItem?): Boolean {
        // The up arrow closes the screen, but the super result is still returned for every item.
        if (menuItem?.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private fun loadLastBackupTime(){
        // Loading is shown before the user check; the callbacks below hide it, or at once with no user.
        showWaitingDialog()
        currentUser?.let {
            backupManager.
                    loadLastBackupTime(it.uid).
                    subscribe(object : Action1<Long>{
                        // t is the stored backup time in milliseconds, or null when the user has
                        // none. Only a non-null t reveals restore, while backup is revealed either
                        // way. For example, null sets the backup_empty text and shows only the
                        // backup button.
                        override fun call(t: Long?) {
                            t?.let {
                                status.text= getString(R.string.last_backup_time,formatTimestamp(t))
                                restore.visibility=View.VISIBLE
                            }
                            if (t==null){
                                status.text=getString(R.string.backup_empty)
                            }
                            backup.visibility=View.VISIBLE
                            dismissWaitingDialog()
                        }
                    }, Action1<Throwable> { e ->
                        dismissWaitingDialog()
                        Toast.makeText(this@BackupActivity, e.toString(), Toast.LENGTH_SHORT).show()
                        Timber.e(e)
                    })

        } ?: dismissWaitingDialog()
    }
}
