/*
 * Lets the user download the dictionary database and then go on to the main screen. The download
 * button checks the network and free storage, starts DownloadDictService, polls its progress once
 * a second and fetches remote config that may supply an intro page URL for the web view. Binding
 * to the service between onStart and onStop gives the poller progress and totalBytes. It also lets
 * a download already under way resume its progress display when the screen comes back. Once
 * progress reaches totalBytes, the next button appears.
 */
package tiny.biscuit.assistant2.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import timber.log.Timber
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.service.DownloadDictService
import tiny.biscuit.assistant2.ui.main.MainActivity
import tiny.biscuit.assistant2.ui.widget.LollipopFixedWebView
import tiny.biscuit.assistant2.util.ConnectivityUtils

class DictionaryDownloadActivity : AppCompatActivity()
{

    /**
     * Injection runs in the constructor, so trackingManager and firebaseRemoteConfig are set
     * before onCreate and before any click.
     */
    init {
        ProjectApplication.appComponent.inject(this)
    }

    @Inject lateinit var trackingManager: EventTracker

    @Inject lateinit var firebaseRemoteConfig: FirebaseRemoteConfig

    /**
     * Set by the service connection and null until binding completes; the poller then treats
     * progress as 0 out of Integer.MAX_VALUE.
     */
    private var downloadService: DownloadDictService? = null

    private var bound = false


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dicationary_download)

        findViewById<AppCompatButton>(R.id.download).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (ConnectivityUtils.isNetworkAvailable(this@DictionaryDownloadActivity)) {

                    // Takes the free bytes on the volume holding filesDir and turns them into
                    // whole MiB with two integer divisions. For example, 500,000,000 bytes gives
                    // 488,281 KiB and then 476 MiB, which passes the 300 check.
                    var freeMBInternal = File(filesDir.absoluteFile.toString()).freeSpace


                    val kb: Long = 1024

                    freeMBInternal /= kb

                    freeMBInternal /= kb

                    Timber.d("freeMBInternal: " + freeMBInternal)

                    if (freeMBInternal >= 300) {

                        trackingManager.logEvent("start_download_db")
                        findViewById<TextView>(R.id.desc).visibility = View.GONE
                        // The service is started, not only bound, so it keeps running after onStop
                        // unbinds.
                        startService(Intent(this@DictionaryDownloadActivity, DownloadDictService::class.java))

                        startProgress()
                        startRemoteFetch()
                    } else {
                        Toast.makeText(this@DictionaryDownloadActivity, R.string.storage_limit, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@DictionaryDownloadActivity, R.string.internet_fail, Toast.LENGTH_SHORT).show()
                }
            }
        })

        findViewById<AppCompatButton>(R.id.next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // MainActivity is started first and OnBoardingActivity second, so onboarding shows
                // on top and leaving it lands on the main screen.
                val mainIntent = Intent(this@DictionaryDownloadActivity, MainActivity::class.java)
                startActivity(mainIntent)
                startActivity(Intent(this@DictionaryDownloadActivity, OnBoardingActivity::class.java))
                finish()
            }
        })
    }


    override fun onStart() {
        super.onStart()
        // Bind to DownloadDictService
        val intent = Intent(this, DownloadDictService::class.java)
        // BIND_AUTO_CREATE creates the service if needed, so binding works even before any
        // download has been started.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }


    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName,
                                        service: IBinder) {

            val binder = service as DownloadDictService.LocalBinder
            downloadService = binder.service
            bound = true
            if (downloadService != null) {
                // Restores the progress display for a download begun earlier, for example before
                // the activity was recreated.
                if (downloadService!!.isDownloading) {
                    //check started
                    startProgress()
                }
            }
        }

        override fun onServiceDisconnected(className: ComponentName) {
            bound = false
        }
    }

    override fun onStop() {
        super.onStop()
        // Unbinds on every stop; the started service keeps running, and downloadService keeps its
        // last reference.
        unbindService(serviceConnection)
        bound = false
    }

    private fun startProgress() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<AppCompatButton>(R.id.download).setEnabled(false)
        findViewById<AppCompatButton>(R.id.download).visibility = View.GONE



        // Ticks every second on the main thread, so the callbacks can touch views directly.
        Observable.interval(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .takeWhile(object : Func1<Long, Boolean>
                {
                    override fun call(tick: Long?): Boolean? {
                        val progress = if (downloadService != null) downloadService!!.progress else 0
                        val max = if (downloadService != null) downloadService!!.totalBytes else Integer.MAX_VALUE
                        // Ends the stream at the first tick where progress equals totalBytes. That
                        // tick is not passed to the subscriber, and the completion action runs
                        // instead.
                        return progress != max
                    }
                })
                .subscribe(object : Action1<Long>
                {
                    override fun call(tick: Long?) {
                        val progress = if (downloadService != null) downloadService!!.progress else 0
                        val max = if (downloadService != null) downloadService!!.totalBytes else Integer.MAX_VALUE
                        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                        progressBar.progress = progress
                        progressBar.max = max
                    }
                }, object : Action1<Throwable>
                {

                    // Reached only if the stream fails; polling then stops and the next button
                    // stays hidden.
                    override fun call(throwable: Throwable?) {
                        Toast.makeText(this@DictionaryDownloadActivity, R.string.download_dict_fail, Toast.LENGTH_SHORT).show()
                        Timber.e(throwable)
                    }
                }, object : Action0 {
                    // Completion is the only path that reveals the next button and logs the
                    // finished event.
                    override fun call() {
                        trackingManager.logEvent("download_db_finished")
                        findViewById<AppCompatButton>(R.id.next).visibility = View.VISIBLE
                    }
                })

    }

    private fun startRemoteFetch() {

        // A cache expiry of 0 asks for fresh values rather than cached ones.
        firebaseRemoteConfig.fetch(0).addOnCompleteListener(RemoteConfigFetchListener(firebaseRemoteConfig, this))
    }

    /**
     * Holds a strong reference to the activity until the fetch task completes.
     */
    private class RemoteConfigFetchListener(private val remoteConfig: FirebaseRemoteConfig, private val activity: DictionaryDownloadActivity) : OnCompleteListener<Void> {
        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                // Only a successful fetch is activated; otherwise the read below gets the
                // previously active or default value.
                remoteConfig.activateFetched()
            }
            // Load remotely-configurable parameters
            val key = remoteConfig.getString("intro_url")
            // A blank intro_url leaves the web view hidden.
            if (!key.isBlank()) {
                activity.loadIntroWebView(key)
            }
        }
    }

    private fun loadIntroWebView(key: String) {
        val webView = findViewById<LollipopFixedWebView>(R.id.webView)
        webView.visibility = View.VISIBLE
        val webSettings = webView.settings
        // UTF-8 becomes the fallback encoding for pages that do not declare their own.
        webSettings.defaultTextEncodingName = "utf-8"
        webView.loadUrl(key)
    }

}
