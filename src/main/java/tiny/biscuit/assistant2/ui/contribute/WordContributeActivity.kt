/*
 * Lets a user propose or report a dictionary entry by email. The word comes from the "word" intent
 * extra, or is empty if that extra is absent. The contribute button looks the word up in
 * DictionaryRepository and builds a prefilled template body. Each JSON field of the record is
 * turned into text by its own format helper, and the signed-in account's email is added at the
 * end. The report button sends a short body with the word and device info instead. Both buttons
 * build an ACTION_SENDTO mailto intent and start it only when some app can handle it. The menu
 * opens an example dialog.
 */
package tiny.biscuit.assistant2.ui.contribute

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.google.firebase.auth.FirebaseAuth
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import tiny.biscuit.assistant2.BaseActivity
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.R
import tiny.biscuit.assistant2.model.analytics.EventTracker
import tiny.biscuit.assistant2.model.repository.DictionaryRepository
import tiny.biscuit.assistant2.util.SystemUtils

class WordContributeActivity: BaseActivity() {

    @Inject
    lateinit var wordManager: DictionaryRepository

    @Inject
    lateinit var trackingManager: EventTracker

    /**
     * Empty means no word was passed; it still feeds the lookup, the subject and the report body.
     */
    private var word: String = ""

    init {
        ProjectApplication.appComponent.inject(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingManager.logEvent("open_contribute_word_view")

        setContentView(R.layout.activity_word_contribute)

        setupToolbar()

        word = intent.getStringExtra("word")?:""


        // ScrollingMovementMethod lets the description TextView scroll its own text.
        findViewById<TextView>(R.id.description).movementMethod = ScrollingMovementMethod()


        // isNotBlank means a whitespace-only word also gets the new-word label.
        findViewById<AppCompatButton>(R.id.contributeWord).text =
                if (word.isNotBlank()) getString(R.string.contribute_word, word)
                                else getString(R.string.contribute_new_word)

        findViewById<AppCompatButton>(R.id.contributeWord).setOnClickListener {

            sendContributionEmail()
        }

        findViewById<AppCompatButton>(R.id.reportWord).setOnClickListener {

            val i = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.word_report_title))
                // trimIndent drops the blank first and last lines; the common indent is zero, so
                // the result is the word, a spacer line of spaces, then the device info.
                putExtra(Intent.EXTRA_TEXT, "\n$word\n                    \n${SystemUtils.getDeviceInfo(this@WordContributeActivity)}\n                ".trimIndent())
            }

            // With no app able to handle mailto, the tap does nothing.
            if (i.resolveActivity(packageManager) != null){
                startActivity(i)
            }
        }

    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.word_contribute, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId){
            android.R.id.home ->{
                finish()
            }
            // The dialog's confirm button has no handler of its own, so it only closes the dialog.
            R.id.action_example ->{

                val dialog = MaterialDialog(this)
                    .customView(R.layout.contribution_example)
                    .positiveButton(R.string.confirm)

                dialog.show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar(){
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.assist_word)
    }

    private fun sendContributionEmail(){

        // searchWord may return null. Every field read below uses ?. and falls back to an empty
        // string, or to the helper's null handling.
        val wordRecord = wordManager.searchWord(word)

        val postBody = """
感謝您協助維護單字，請麻煩修正時再注意以下幾點以幫助確認人員加速審查：

★ 建議新增/修改前先參考上一頁中的範例解說，將會更清楚瞭解輸入格式
★ 新增的內容請將文字改成藍色字體
★ 刪除內容「請勿直接刪掉」，請將要刪除的內容文字改為紅色字體
★ 更正內容時，請先將原本內容改為紅色字體，然後將要修改的內容加上並標示為藍色字體
★ 請記得附上參考連結或是照片

-
● 參考連結：


-
● 單字或片語： ${wordRecord?.word?:""}

● 美式發音：${wordRecord?.pronunciation?:""}
● 英式發音：${wordRecord?.ukPronunciation?:""}

-
● 中文解釋：

${formatChineseExplain(wordRecord?.chExplain)}


● 英文解釋：

${formatEnglishExplain(wordRecord?.enExplain)}


● 例句：

${formatSentences(wordRecord?.sentence)}

● 詞性：

${formatTenses(wordRecord?.tense)}

${formatSynonyms(wordRecord?.synonym)}

${describeAccount()}

""".trimIndent()

        val i = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
            // The subject is the app name, the assist_word label and the word joined by spaces; an
            // empty word leaves a trailing space.
            putExtra(Intent.EXTRA_SUBJECT, String.format("%s %s %s", getString(R.string.app_name), getString(R.string.assist_word), word))
            // trim strips the trailing blank lines left by the helpers, for example when
            // describeAccount returns empty.
            putExtra(Intent.EXTRA_TEXT, postBody.trim())
        }

        if (i.resolveActivity(packageManager) != null){
            startActivity(i)
        }
    }

    /**
     * Expects a JSON object mapping each part-of-speech key to an array of strings. Each key adds
     * the key, a comma-joined line and a blank line; for example {"n.":["a","b"]} gives "n.\na,
     * b\n\n". Null input gives "". On a parse error the text built so far is logged and kept.
     */
    private fun formatChineseExplain(explainInfo: String?): String{

        var info = ""

        if (explainInfo != null) {
            try {

                val data = JSONObject(explainInfo)

                val keys = data.keys()

                while (keys.hasNext()) {

                    val type = keys.next()
                    val translateArray = data.getJSONArray(type)
                    val meaningZh = ArrayList<String>()

                    for (j in 0 until translateArray.length()) {

                        meaningZh.add(translateArray.getString(j))
                    }


                    info += "$type\n${meaningZh.joinToString(", ")}\n\n"
                }

            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }
        return info
    }

    /**
     * Takes the same shape as the Chinese helper, but puts each meaning on its own line with a
     * U+30FB prefix; for example {"v.":["x","y"]} gives "v.\n・x\n・y\n\n". On a parse error the
     * partial text is kept.
     */
    private fun formatEnglishExplain(explainInfo: String?): String {

        var info = ""

        if (explainInfo != null) {
            try {

                val data = JSONObject(explainInfo)

                val keys = data.keys()

                while (keys.hasNext()) {

                    val type = keys.next()
                    val translateArray = data.getJSONArray(type)
                    val meaningEn = ArrayList<String>()

                    for (j in 0 until translateArray.length()) {

                        meaningEn.add(translateArray.getString(j))
                    }

                    info += "$type\n${meaningEn.joinToString(separator = "\n") { "\u30FB$it" }}\n\n"
                }


            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }

        return info
    }

    /**
     * Expects a JSON array of objects with "en" and "ch". Each object adds the English line, then
     * the Chinese line, then a blank line. A missing key or bad JSON stops the loop, and the pairs
     * already built are returned.
     */
    private fun formatSentences(sentenceInfo: String?): String {
        var info = ""

        if (sentenceInfo != null) {
            try {

                val sentenceArray = JSONArray(sentenceInfo)

                for (j in 0 until sentenceArray.length()) {

                    val sentence = sentenceArray.getJSONObject(j)

                    val sentenceEn = sentence.getString("en")
                    val sentenceCh = sentence.getString("ch")

                    info += "$sentenceEn\n$sentenceCh\n\n"
                }


            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }
        return info
    }


    /**
     * Expects a JSON array of objects with "title" and "content". Each object becomes one line of
     * the form "title: content".
     */
    private fun formatTenses(tenseInfo: String?): String {

        var info = ""

        if (tenseInfo != null) {
            try {

                val tenseArray = JSONArray(tenseInfo)

                for (j in 0 until tenseArray.length()) {

                    val tense = tenseArray.getJSONObject(j)

                    val title = tense.getString("title")
                    val content = tense.getString("content")

                    info += "$title: $content\n"
                }


            } catch (ex: Exception) {
                Timber.e(ex)
                // Unlike the other helpers, any failure discards what was built, so one bad entry
                // empties the whole section.
                info = ""
            }
        }
        return info
    }


    /**
     * Expects a JSON object keyed by label. Each value is an array of objects holding a "ch"
     * string and an "en" string array. Each key writes a bullet header, then one line per entry
     * with the Chinese text and the English words joined by commas with no space.
     */
    private fun formatSynonyms(synonymInfo: String?): String {

        var info = ""

        if (synonymInfo != null) {

            try {


                val data = JSONObject(synonymInfo)
                val type = data.keys()


                while (type.hasNext()){

                    val key = type.next()
                    info += "● $key：\n"

                    val synonymArray = data.getJSONArray(key)

                    for (i in 0 until synonymArray.length()){

                        val word = synonymArray.getJSONObject(i)

                        val synonymZh = word.getString("ch")
                        val synonymEnArray = word.getJSONArray("en")

                        val synonymEn = ArrayList<String>()

                        for (j in 0 until synonymEnArray.length()){
                            synonymEn.add(synonymEnArray.getString(j))
                        }

                        info += "$synonymZh\n${synonymEn.joinToString(",")}\n"
                    }
                }

                //make sure that synonym or antonym label exists even they don't contain any type of it.
                if (!info.contains("同義")){
                    // The check searches the whole text, so the label text appearing anywhere,
                    // even inside an entry, counts as present. These appended headers start with a
                    // newline and a space, unlike the fallback blocks.
                    info += "\n \u25CF 同義字：\n"
                }
                if (!info.contains("反義")){
                    info += "\n \u25CF 反義字：\n"
                }

            } catch (ex: Exception){
                Timber.e(ex)
                // On a parse failure, any partial text is replaced by the two empty headers, the
                // same result that null input gets.
                info =  "● 同義字：\n\n● 反義字：\n\n"
            }

        }
        else {
            info =   "● 同義字：\n\n● 反義字：\n\n"
        }

        return info
    }

    /**
     * Returns an empty string when no Firebase user is signed in, so the last template line is
     * blank and removed by the final trim.
     */
    private fun describeAccount(): String{

        var des = ""
        val user = FirebaseAuth.getInstance().currentUser

        if (user != null){
            des = "● 登入帳號：${user.email}"
        }

        return des
    }

    companion object
}
