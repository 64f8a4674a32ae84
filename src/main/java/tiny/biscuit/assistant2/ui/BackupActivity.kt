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
import l.a.a_2
import rx.Subscriber
import rx.functions.Action1
import tiny.biscuit.assistant2.BaseActivity
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.backup.BackupManager
import tiny.biscuit.assistant2.model.tracking.TrackingManager

class BackupActivity : BaseActivity() {

    @Inject
    lateinit var backupManager:BackupManager

    @Inject
    lateinit var trackingManager:TrackingManager

    /**
     * Read once when the activity is constructed, so a later sign-in or sign-out is not seen here.
     * While it is null, loading, backup and restore all do nothing.
     */
    private val currentUser  = FirebaseAuth.getInstance().currentUser

    init {
        // Injection runs in the constructor, so the lateinit managers are set before onCreate uses
        // them.
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup)
        setupToolbar()
        loadLastBackupTime()

        val stat = status

        backup.setOnClickListener({v->
            val readyBackupDialog = MaterialDialog(this)

            readyBackupDialog.a(R.string.ready_to_backup)
            readyBackupDialog.a(R.string.confirm, null,{
                currentUser?.let {
                    showLoading()
                    backupManager.
                            backup(it.uid).
                            b(object: Subscriber<Void>() {
                                override fun onCompleted() {
                                    // The time shown is this device's clock when the backup
                                    // completes, not a value returned by the backup manager.
                                    stat.text=getString(R.string.last_backup_time,formatTimestamp((System.currentTimeMillis())))
                                    trackingManager.logEvent("backup")
                                    hideLoading()
                                }

                                override fun onError(e: Throwable?) {
                                    a_2.b(e)
                                }

                                // The stream is typed Void, so it carries no useful items.
                                // Completion is the only success signal.
                                override fun onNext(value: Void?) {

                                }
                            })
                }
            })
            readyBackupDialog.b(R.string.cancel)
            readyBackupDialog.show()
        })

        restore.setOnClickListener({v->

            val readyRestoreDialog = MaterialDialog(this)

            readyRestoreDialog.a(R.string.ready_to_recovery)
            readyRestoreDialog.a(R.string.confirm, null,{
                currentUser?.let {
                    showLoading()
                    backupManager.
                            restore(it.uid).
                            b(object: Subscriber<Void>() {
                                // Only completion counts as a successful restore. The toast and
                                // tracking event happen there, not per item.
                                override fun onCompleted() {
                                    hideLoading()
                                    Toast.makeText(this@BackupActivity,R.string.restore_success,Toast.LENGTH_SHORT).show()
                                    trackingManager.logEvent("restore_backup")
                                }

                                override fun onError(e: Throwable?) {
                                    a_2.b(e)
                                }

                                override fun onNext(value: Void?) {

                                }
                            })
                }
            })
            readyRestoreDialog.b(R.string.cancel)
            readyRestoreDialog.show()
        })

    }

    /**
     * Uses a 24-hour clock with minute precision in the default locale and time zone, so seconds
     * are dropped. DateFormat formats a Long argument as epoch milliseconds.
     */
    private fun formatTimestamp(timeMillis:Long):String{
        return SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(timeMillis)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        setTitle(getString(R.string.backup))
    }

    override fun onOptionsItemSelected(menuItem: MenuItem?): Boolean {
        // The Up arrow finishes this screen instead of navigating to a parent. The item is still
        // passed on to super.
        if (menuItem?.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }

    private fun loadLastBackupTime(){
        // Loading is shown before the user check, and only the callback below hides it.
        showLoading()
        currentUser?.let {
            backupManager.
                    getLastBackupTime(it.uid).
                    a(object : Action1<Long>{
                        override fun call(t: Long?) {
                            t?.let {
                                status.text= getString(R.string.last_backup_time,formatTimestamp(t))
                                // Restore is only offered when an earlier backup time exists.
                                restore.visibility=View.VISIBLE
                            }
                            // A null time means this user has no backup yet.
                            if (t==null){
                                status.text=getString(R.string.backup_empty)
                            }
                            // Backup is offered whether or not an earlier backup exists.
                            backup.visibility=View.VISIBLE
                            hideLoading()
                        }
                    })

        }
    }
}
