/*
 * Lets the signed-in user back up their data under their auth user id, restore it, and, if
 * premium, turn on a periodic background backup. Dependencies are injected at construction.
 * onCreate then loads the last backup time, which decides which buttons become visible, and wires
 * confirm dialogs to the backup and restore streams. A waiting dialog opens before each async call
 * and is dismissed on every completion and error path. The auto-backup switch shows whether any
 * work tagged "backup" exists, and AutoBackupListener enqueues or cancels a 12-hour job.
 */
package tiny.biscuit.assistant2.ui.backup

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.afollestad.materialdialogs.MaterialDialog
import com.google.firebase.auth.FirebaseAuth

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import tiny.biscuit.assistant2.BaseActivity
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.ads.AdsManager
import tiny.biscuit.assistant2.model.backup.BackupManager
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.ui.GetVIPActivity

class BackupActivity : BaseActivity() {
    @Inject
    lateinit var backupManager: BackupManager

    @Inject
    lateinit var dataManager: Preferences

    @Inject
    lateinit var wordManager: DictionaryRepository

    @Inject
    lateinit var adsManager: AdsManager

    @Inject
    lateinit var trackingManager: EventTracker

    /**
     * Read once when the activity is constructed. If it is null, both confirm actions do nothing
     * and loadBackupStatus only closes its dialog. Signing in later is not picked up by this
     * instance.
     */
    private val currentUser = FirebaseAuth.getInstance().currentUser

    init {
        // Runs in the constructor, before onCreate, so every lateinit field is set before onCreate
        // calls trackingManager.
        ProjectApplication.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackingManager.logEvent("open_backup_view")
        setContentView(R.layout.activity_backup)
        setupToolbar()

        // Opens the waiting dialog and sets the backup and restore buttons to VISIBLE only once
        // the stored time has loaded.
        loadBackupStatus()

        findViewById<AppCompatButton>(R.id.backup).setOnClickListener {
            // status label updated after a successful backup
            val statusText = findViewById<AppCompatTextView>(R.id.status)

            val backupDialog = MaterialDialog(this)
            backupDialog.title(R.string.ready_to_backup)
            backupDialog.positiveButton(R.string.confirm) {
                currentUser?.let {
                    showWaitingDialog()
                    // The stream is typed Void and onNext ignores it, so completion alone means
                    // success. The status label then shows the device clock at that moment, not a
                    // time read back from the backup.
                    backupManager.backup(it.uid)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Subscriber<Void>() {
                                override fun onNext(m: Void?) {}

                                override fun onCompleted() {
                                    statusText.text = getString(R.string.last_backup_time, formatDate(System.currentTimeMillis()))
                                    Toast.makeText(this@BackupActivity, R.string.backup_success, Toast.LENGTH_SHORT).show()
                                    trackingManager.logEvent("backup")
                                    dismissWaitingDialog()
                                }

                                override fun onError(e: Throwable?) {
                                    dismissWaitingDialog()
                                    Toast.makeText(this@BackupActivity, e.toString(), Toast.LENGTH_SHORT).show()
                                    Timber.e(e)
                                }
                            })
                }
            }
            backupDialog.negativeButton(R.string.cancel)
            backupDialog.show()
        }

        findViewById<AppCompatButton>(R.id.restore).setOnClickListener {
            val restoreDialog = MaterialDialog(this)
            restoreDialog.title(R.string.ready_to_recovery)
            restoreDialog.positiveButton(R.string.confirm) {
                currentUser?.let {
                    showWaitingDialog()
                    // updateExamProgress runs once for each item restore emits. If restore
                    // completes without emitting, it is skipped and the flow still reports
                    // success.
                    backupManager.restore(it.uid)
                            .flatMap { wordManager.updateExamProgress(this) }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Subscriber<Boolean>() {
                                override fun onNext(aBoolean: Boolean?) {}

                                // Success is signalled only when the combined restore-and-update
                                // stream completes. The Boolean items are ignored.
                                override fun onCompleted() {
                                    dismissWaitingDialog()
                                    Toast.makeText(this@BackupActivity, R.string.restore_success, Toast.LENGTH_SHORT).show()
                                    trackingManager.logEvent("restore_backup")
                                }

                                override fun onError(e: Throwable?) {
                                    dismissWaitingDialog()
                                    Toast.makeText(this@BackupActivity, e.toString(), Toast.LENGTH_SHORT).show()
                                    Timber.e(e)
                                }

                            })
                }
            }
            restoreDialog.negativeButton(R.string.cancel)
            restoreDialog.show()
        }

        if (adsManager.isPremium()) {
            val autoBackupSwitch = findViewById<SwitchCompat>(R.id.autoBackupSwitch)
            val tag = "backup"
            // get() blocks the calling thread, here the main thread, until WorkManager answers.
            // Any record with the tag, in any state, counts as enqueued. This is why the off
            // branch prunes cancelled records.
            val isEnqueued = WorkManager.getInstance().getWorkInfosByTag(tag).get().isNotEmpty()
            autoBackupSwitch.isChecked = isEnqueued
            // The listener is attached after isChecked is set, so setting the initial state does
            // not enqueue or cancel work.
            autoBackupSwitch.setOnCheckedChangeListener(AutoBackupListener(tag))
        } else {
            val autoBackupSwitch = findViewById<SwitchCompat>(R.id.autoBackupSwitch)
            // For non-premium users the switch cannot be toggled. Tapping its row opens
            // GetVIPActivity and closes this screen.
            autoBackupSwitch.isEnabled = false
            autoBackupSwitch.isClickable = false

            findViewById<LinearLayout>(R.id.autoBackupLayout).setOnClickListener {
                startActivity(Intent(this@BackupActivity, GetVIPActivity::class.java))
                finish()
            }
        }
    }

    private fun formatDate(date: Long): String {
        // A new formatter is built on each call with the device locale. The pattern gives
        // year/month/day and then the hour in 24-hour form with minutes.
        return SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(date)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.backup)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // The toolbar up arrow closes the screen. The item is still passed to super.
            android.R.id.home -> finish()
            else -> {}
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadBackupStatus() {
        // No schedulers are set here, so the callbacks run on whichever thread loadLastBackupTime
        // emits on.
        showWaitingDialog()
        currentUser?.let { user ->
            backupManager.loadLastBackupTime(user.uid)
                    .subscribe({ date ->
                        val statusText = findViewById<AppCompatTextView>(R.id.status)
                        // A null time means no backup exists. The restore button's visibility is
                        // then left unchanged, and only the backup button is shown.
                        if (date == null) {
                            statusText.text = getString(R.string.backup_empty)
                        } else {
                            statusText.text = getString(R.string.last_backup_time, formatDate(date))
                            val restoreBtn = findViewById<AppCompatButton>(R.id.restore)
                            restoreBtn.visibility = View.VISIBLE
                        }

                        val backupBtn = findViewById<AppCompatButton>(R.id.backup)
                        // The backup button is shown whether or not a previous backup exists.
                        backupBtn.visibility = View.VISIBLE
                        dismissWaitingDialog()
                    }, { e ->
                        dismissWaitingDialog()
                        Toast.makeText(this@BackupActivity, e.toString(), Toast.LENGTH_SHORT).show()
                        Timber.e(e)
                    })
        } ?: dismissWaitingDialog()
    }

    /**
     * Declared as a nested class, not inner, so it holds no reference to the activity. It reaches
     * WorkManager through the no-argument getInstance().
     */
    private class AutoBackupListener(private val tag: String) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                val builder = Constraints.Builder()
                val constraints = builder.setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                // Repeats every 12 hours, only when a network connection is available. The tag
                // lets the switch find the job and cancel it later.
                val backupRequest = PeriodicWorkRequest.Builder(BackupWorker::class.java, 12L, TimeUnit.HOURS)
                        .setConstraints(constraints).addTag(tag).build()
                WorkManager.getInstance().enqueue(backupRequest)
            } else {
                WorkManager.getInstance().cancelAllWorkByTag(tag)
                // Pruning removes the cancelled records. Without it, the non-empty tag query in
                // onCreate would show the switch as on the next time the screen opens.
                WorkManager.getInstance().pruneWork()
            }
        }
    }
}
