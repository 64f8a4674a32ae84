/*
 * Lists the exam vocabulary sets passed in the launching intent as JSON, and imports the one the
 * user picks into the word repository. onCreate builds the repository and tracker, sets up the
 * toolbar and calls loadExams, which parses the extra and binds an ExamListAdapter to the
 * RecyclerView. Tapping an exam opens a confirmation dialog. Confirming runs the download on an IO
 * thread, then returns to the main thread to hide the waiting dialog and, on success, to log an
 * event and toast.
 */
package tiny.biscuit.assistant2.ui.exams

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_exams_vocabulares.*
import org.json.JSONArray
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.schedulers.Schedulers
import timber.log.Timber
import tiny.biscuit.assistant2.BaseActivity
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.analytics.FirebaseEventTracker
import tiny.biscuit.assistant2.model.dao.TagDaoImpl
import tiny.biscuit.assistant2.model.dictionary.cache.RealmWordRepository
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.model.repository.HistoryWordRepository
import tiny.biscuit.assistant2.model.settings.PreferencesImpl

class ExamsVocabulariesActivity : BaseActivity() {

    @Inject
    lateinit var wordManager:DictionaryRepository
    @Inject
    lateinit var trackingManager:EventTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No component overload takes this screen, so both managers are built here by hand.
        val prefs = PreferencesImpl(this)
        // One PreferencesImpl instance is shared by the Realm repository, the tag DAO and the
        // history wrapper around them.
        wordManager = HistoryWordRepository(RealmWordRepository(prefs), TagDaoImpl(prefs), prefs)
        trackingManager = FirebaseEventTracker(this)
        setContentView(R.layout.activity_exams_vocabulares)
        setupToolbar()
        loadExams()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem?): Boolean {
        if (menuItem?.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(menuItem)
    }


    private fun setupToolbar(){
        setSupportActionBar(toolbar)
        val ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)

        setTitle(getString(R.string.import_exam_vocabularies))
    }

    private fun loadExams() {
        // The extra must hold the text of a JSON array; it is parsed once here, and the JSONArray
        // constructor throws if the text is not a valid array.
        val arr = intent.getStringExtra("json_arr_str")
        val jsonArr = JSONArray(arr)
        // Only the language code is compared, so every Chinese locale gives true, whatever its
        // country or script.
        val isZH = Locale.getDefault().language == Locale.CHINESE.language
        val examListAdapter = ExamListAdapter(jsonArr ,isZH)
        examListAdapter.setOnExamClickListener{node,name -> showImportDialog(node,name)
                                       // This event is logged on every exam tap, before the user
                                       // confirms or cancels the import.
                                       trackingManager.logEvent("watched_download_exam_ad")  }
        with(examList){
            adapter = examListAdapter
            layoutManager = LinearLayoutManager(this@ExamsVocabulariesActivity)
        }
    }

    private fun showImportDialog(node: String, name: String){
        val dialog = MaterialDialog(this)
        // The chosen exam's display name is substituted into the import_confirm string.
        dialog.title(text = getString(R.string.import_confirm, name))
        with(dialog){
            positiveButton(R.string.import_text,null,{
                showWaitingDialog()
                // The download is subscribed on Schedulers.io and observed on the main thread, so
                // the toast and dialog dismissal below run on the UI thread.
                wordManager.
                        downloadExamVocabularies(this@ExamsVocabulariesActivity, node, name).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(Action1<Any?> { },
                                object : Action1<Throwable>{
                                    override fun call(t: Throwable?) {
                                        // A failure is only logged, and the user sees no message
                                        // beyond the waiting dialog closing.
                                        Timber.e(t)
                                        dismissWaitingDialog()
                                    }
                                } ,
                                object : Action0 {
                                    override fun call(){
                                        // The downloaded event and the success toast happen only
                                        // when the stream completes.
                                        trackingManager.logEvent("downloaded_exam_vocabularies")
                                        Toast.makeText(this@ExamsVocabulariesActivity,R.string.import_success,Toast.LENGTH_SHORT).show()
                                        dismissWaitingDialog()
                                    }

                                })

            })
            negativeButton(R.string.cancel)
            show()
        }
    }

    companion object
}
