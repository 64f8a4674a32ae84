/*
 * Downloads a dictionary zip through WordSearchApi, saves it in the app's files directory, unpacks
 * its entries next to it and imports the JSON entries into Realm, all under a foreground progress
 * notification. startDownload runs once per instance. downloadArchive streams the body and sets
 * totalBytes to 1.2 times the content length, extractEntries unpacks the archive, and four
 * transactions import the basicDict and chDict files in halves. Each import advances progress by
 * an equal share of the remaining range. A bound client in the same process can read totalBytes,
 * progress and isDownloading through LocalBinder.
 */
package tiny.biscuit.assistant2.service

import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.core.app.NotificationCompat
import io.realm.Realm
import okhttp3.ResponseBody
import okio.Okio
import org.json.JSONObject
import retrofit2.Response
import timber.log.Timber
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.dictionary.ChWordRecord
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.dictionary.cache.WordSearchApi
import tiny.biscuit.assistant2.model.settings.Preferences
import tiny.biscuit.assistant2.ui.DictionaryDownloadActivity
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.util.zip.ZipInputStream
import javax.inject.Inject

class DownloadDictService : IntentService("DownloadDictService") {

    @Inject
    lateinit var dictionaryManager: WordSearchApi

    @Inject
    lateinit var sharedPreference: Preferences

    /**
     * Starts at Int.MAX_VALUE so progress divided by totalBytes stays near zero until
     * downloadArchive sets the real total.
     */
    var totalBytes: Int = Integer.MAX_VALUE
        private set
    /**
     * Counts bytes, not percent. It holds raw downloaded bytes during the transfer, then grows by
     * batchBytes per imported file, and is set to totalBytes on success.
     */
    var progress = 0

    var isDownloading = false
        private set
    /**
     * Guards startDownload so a later intent delivered to the same instance does not start a
     * second download.
     */
    private var started = false

    init {
        // Injection runs in the constructor, so dictionaryManager and sharedPreference are set
        // before any intent is handled.
        ProjectApplication.appComponent.inject(this)
    }

    override fun onHandleIntent(intent: Intent?) {
        // IntentService calls this on its own worker thread, not the main thread.
        startDownload()
    }

    /**
     * Hands the service object itself to a bound client so the client can poll its public fields.
     */
    inner class LocalBinder : Binder() {
        val service: DownloadDictService
            get() = this@DownloadDictService
    }

    private val binder = LocalBinder()
    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    private fun startDownload() {
        if (started) return
        started = true
        showProgressNotification(0f)
        isDownloading = true

        dictionaryManager.downloadDictionary()
                .map { response ->
                    val archive = downloadArchive(response)
                    val files = extractEntries(archive)
                    val basicDicts = files.filter { it.contains("basicDict") }
                    val chDicts = files.filter { it.contains("chDict") }
                    // Splits the reserved range evenly across the imported files. For example,
                    // content length 1,000,000 gives totalBytes 1,200,000, and progress ends the
                    // transfer at 1,000,000. With 3 basicDict and 2 chDict files, batchBytes is
                    // 200,000 / 5 = 40,000. If no entry matches either name, the divisor is zero
                    // and the exception reaches the error callback.
                    val batchBytes = (totalBytes - progress) / (basicDicts.size + chDicts.size)
                    // The basic files are imported in two transactions. With 5 files, half is 2:
                    // the first transaction takes indices 0 and 1, and the second takes 2 to 4.
                    val half = basicDicts.size/2
                    Realm.getDefaultInstance().use { outerRealm ->
                        outerRealm.executeTransaction { r ->
                            for (i in 0 until half) {
                                r.createAllFromJson(WordRecord::class.java, FileInputStream(basicDicts[i]))
                                progress += batchBytes
                                showProgressNotification(progress.toFloat() / totalBytes)
                            }
                        }
                    }
                    Realm.getDefaultInstance().use { outerRealm ->
                        outerRealm.executeTransaction { r ->
                            for (i in half until basicDicts.size) {
                                r.createAllFromJson(WordRecord::class.java, FileInputStream(basicDicts[i]))
                                progress += batchBytes
                                showProgressNotification(progress.toFloat() / totalBytes)
                            }
                        }
                    }
                    // The same two-transaction split is applied to the chDict files.
                    val halfCh = chDicts.size/2
                    Realm.getDefaultInstance().use { outerRealm ->
                        outerRealm.executeTransaction { r ->
                            for (i in 0 until halfCh) {
                                r.createAllFromJson(ChWordRecord::class.java, FileInputStream(chDicts[i]))
                                progress += batchBytes
                                showProgressNotification(progress.toFloat() / totalBytes)
                            }
                        }
                    }
                    Realm.getDefaultInstance().use { outerRealm ->
                        outerRealm.executeTransaction { r ->
                            for (i in halfCh until chDicts.size) {
                                r.createAllFromJson(ChWordRecord::class.java, FileInputStream(chDicts[i]))
                                progress += batchBytes
                                showProgressNotification(progress.toFloat() / totalBytes)
                            }
                        }
                    }

                    // The update times are stored only when the archive contains this entry, which
                    // is read whole into one string.
                    val timeFile = files.firstOrNull { it.contains("updatedTime.json")  }
                    if (timeFile != null) {
                        val file = File(timeFile)
                        val sb = StringBuilder()
                        val br = BufferedReader(FileReader(file))
                        var line = br.readLine()
                        while (line != null) {
                            sb.append(line)
                            line = br.readLine()
                        }
                        val json = JSONObject(sb.toString())
                        // getLong throws if a key is missing, which skips the cleanup below and
                        // reaches the error callback.
                        sharedPreference.putLong("lastUpdatedTimeDict", json.getLong("lastUpdatedTimeOnDict"))
                        sharedPreference.putLong("lastUpdatedTimeChDict", json.getLong("lastUpdatedTimeOnChDict"))
                    }

                    // Cleanup runs only after every import succeeded, because any earlier
                    // exception leaves the map block before this point.
                    files.forEach {
                        val file = File(it)
                        if (file.exists()) file.delete()
                    }
                    if (archive.exists()) archive.delete()
                }
                .subscribe({
                    sharedPreference.putBoolean("first_dictionary_v3_downloaded", true)
                    // Forces an exact 100% ratio, since the integer division in batchBytes can
                    // leave a remainder short of totalBytes.
                    progress = totalBytes
                    // Passing false leaves the last progress notification visible after the
                    // service leaves the foreground.
                    stopForeground(false)
                    stopSelf()
                }, {
                    Timber.e(it)
                    stopForeground(false)
                    stopSelf()
                })

    }

    /**
     * Every call rebuilds the notification and posts it under the same id, replacing the previous
     * one. For example, 0.375 shows as "37%".
     */
    private fun showProgressNotification(progress: Float) {
        val pendingIntent = PendingIntent.getActivity(this, 0,
                Intent(this, DictionaryDownloadActivity::class.java), PendingIntent.FLAG_IMMUTABLE)
        val text = (progress * 100).toInt().toString() + "%"
        val noti = NotificationCompat.Builder(this, "graspABC_channel")
                .setContentTitle(this.getText(R.string.downloading_dict))
                .setContentText(text).setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent).build()
        startForeground(21462, noti)
    }

    private fun downloadArchive(response: Response<ResponseBody>): File {
        val body = response.body()!!
        // The range above the content length is left for importing the extracted files
        totalBytes = (body.contentLength() * 1.2).toInt()
        val file = File(filesDir.absolutePath, "dict.zip")

        val sink = Okio.buffer(Okio.sink(file))
        val source = body.source()

        var downloadedBytes = 0
        // Reads up to 4096 bytes at a time straight into the sink's buffer. emitCompleteSegments
        // writes full segments to the file so memory stays bounded, and close flushes the rest.
        var bytesRead = source.read(sink.buffer(), 4096L)
        while (bytesRead.toInt() != -1) {
            sink.emitCompleteSegments()
            downloadedBytes += bytesRead.toInt()
            progress = downloadedBytes
            showProgressNotification(downloadedBytes.toFloat() / totalBytes)
            bytesRead = source.read(sink.buffer(), 4096L)
        }
        sink.close()
        return file
    }

    private fun extractEntries(file: File): List<String> {
        val files = arrayListOf<String>()
        val fis = FileInputStream(file)
        val zis = ZipInputStream(fis)
        var ze = zis.nextEntry
        while (ze != null) {
            // Resolves the output path through entryFile, which throws before anything is written
            // for an entry that escapes the directory.
            val target = entryFile(file.parentFile, ze.name)
            files.add(file.parent + File.separator + ze.name)
            val fout = FileOutputStream(target)
            val outputStream = ByteArrayOutputStream()
            val bytes = ByteArray(10240)
            var read = zis.read(bytes)
            while (read != -1) {
                outputStream.write(bytes, 0, read)
                // Only the bytes read in this pass are copied into outputStream, so the last
                // partial chunk is not padded.
                fout.write(outputStream.toByteArray())
                outputStream.reset()
                read = zis.read(bytes)
            }
            fout.close()
            zis.closeEntry()
            ze = zis.nextEntry
        }
        zis.close()
        return files
    }

    /**
     * Compares canonical paths against the directory plus a trailing separator. An entry such as
     * "../x" resolves outside the directory and throws, which aborts extraction and reaches the
     * error callback.
     */
    private fun entryFile(dir: File, name: String): File {
        val target = File(dir, name)
        val base = dir.canonicalPath + File.separator
        if (!target.canonicalPath.startsWith(base)) {
            throw SecurityException("Zip entry is outside of the target dir: $name")
        }
        return target
    }
}
