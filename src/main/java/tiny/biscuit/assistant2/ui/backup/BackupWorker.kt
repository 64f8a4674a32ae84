package tiny.biscuit.assistant2.ui.backup

import android.content.Context

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.auth.FirebaseAuth

import timber.log.Timber

import javax.inject.Inject

import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.model.backup.BackupManager

/**
 * Periodic worker scheduled by the auto-backup switch. It backs up the user who is signed in at
 * run time.
 */
class BackupWorker(context: Context, workerParams: WorkerParameters)
    : ListenableWorker(context, workerParams) {

    @Inject
    lateinit var backupManager: BackupManager

    init {
        ProjectApplication.appComponent.inject(this)
    }

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture { completer ->
            try {
                // With no signed-in user the !! throws. The catch below turns that into a failed
                // future, not a crash.
                // The backup stream only completes (it emits no item), so success is set there.
                backupManager.backup(FirebaseAuth.getInstance().currentUser!!.uid).subscribe({}, {
                    completer.setException(it)
                    Timber.e(it)
                }, {
                    completer.set(Result.success())
                })
            } catch (e: Exception) {
                completer.setException(e)
                Timber.e(e)
            }
        }
    }
}
