/*
 * Turns a word's dictionary JSON strings into display text: a plain joined list of explanations,
 * and HTML fragments for synonyms, tenses, explanations and example sentences. Every method builds
 * its output step by step inside one try block, so a parse error stops the loop and returns what
 * was built so far, and four of them log the input via Timber. Most keys and texts pass through
 * convertIfNeeded, which converts traditional to simplified Chinese only when the language is
 * zh_CN.
 */
package tiny.biscuit.assistant2.util

import com.zqc.opencc.android.lib.ChineseConverter
import com.zqc.opencc.android.lib.ConversionType
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import tiny.biscuit.assistant2.ProjectApplication

object WordJsonParser {
    /**
     * lang 为 zh_CN 时，用 OpenCC 将繁体转为简体
     */
    private fun convertIfNeeded(lang: String, text: String): String {
        return if (lang == "zh_CN") {
            // Uses the application context because this object holds no context of its own.
            ChineseConverter.convert(text, ConversionType.TW2SP, ProjectApplication.appContext)
        } else {
            text
        }
    }

    /**
     * 释义列表
     * @return 各释义以 " ," 拼接；解析失败时返回已解析的部分
     */
    fun parseExplainList(language: String, jsonStr: String): String {
        // Example with language "en": {"n":["a","b"],"v":["c"]} yields "a ,b ,c", with keys taken
        // in the order keys() returns them.
        val result = ArrayList<String>()
        try {
            val jsonObj = JSONObject(jsonStr)
            val keys = jsonObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // A key whose value is not an array throws here, which ends the loop but keeps the
                // items from earlier keys.
                val valueArr = jsonObj.getJSONArray(key)
                if (valueArr.length() > 0) {
                    for (i in 0 until valueArr.length()) {
                        val originalValue = valueArr.getString(i)
                        result.add(convertIfNeeded(language, originalValue))
                    }
                }
            }
        } catch (e: Exception) {
            // 忽略解析错误
        }
        return result.joinToString(" ,")
    }

    /**
     * 从 synonymStr 解析，返回同义词的 HTML 片段
     * @return 解析失败时返回已拼接的部分
     */
    fun buildSynonymHtml(language: String, synonymStr: String, word: String): String {
        var sb = ""
        try {
            val synonymObj = JSONObject(synonymStr)
            val keys = synonymObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val synArray = synonymObj.getJSONArray(key)
                if (synArray.length() > 0) {
                    // The grey header is written only for keys with at least one entry.
                    sb += "<div><font color=\"#939393\">${convertIfNeeded(language, key)}</font></div><ul>"
                }
                for (i in 0 until synArray.length()) {
                    val synWordObj = synArray.getJSONObject(i)
                    val word = synWordObj.optString("", "")
                    // Entries without a word, or with no meanings, are skipped and produce no
                    // output.
                    if (word.isBlank()) continue

                    val meaningArr = synWordObj.optJSONArray("")
                    if (meaningArr == null || meaningArr.length() == 0) continue

                    val meaningList = mutableListOf<String>()
                    for (k in 0 until meaningArr.length()) {
                        meaningList.add(meaningArr.getString(k))
                    }
                    // Meanings are joined with " , " and, unlike the word, are not converted.
                    sb += "${convertIfNeeded(language, word)}${meaningList.joinToString(" , ")}"
                }
                if (synArray.length() > 0) {
                    sb += ""
                }
            }
        } catch (e: Exception) {
            // log
            Timber.e("$word$synonymStr")
        }
        return sb
    }

    /**
     * 从 tenseStr 解析，返回时态 HTML
     */
    fun buildTenseHtml(language: String, tenseStr: String, word: String): String {
        var sb = ""
        try {
            val jsonArray = JSONArray(tenseStr)
            for (i in 0 until jsonArray.length()) {
                // Each element is read as a string and parsed again, so it may be an object or a
                // string holding JSON.
                val singleObj = JSONObject(jsonArray.getString(i))
                val title = singleObj.optString("title", "")
                val content = singleObj.optString("content", "")
                // Entries missing a title or content are dropped, and only the title is converted
                // while the content is inserted as is.
                if (title.isBlank() || content.isBlank()) continue

                sb += "${convertIfNeeded(language, title)}${content}"
            }
        } catch (e: Exception) {
            // log
            Timber.e("$word$tenseStr")
        }
        return sb
    }

    /**
     * 从 explainStr 解析，返回释义 HTML
     */
    fun buildExplainHtml(language: String, explainStr: String, word: String): String {
        var sb = ""
        try {
            val explainObj = JSONObject(explainStr)
            val keys = explainObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val explainArray = explainObj.getJSONArray(key)
                if (explainArray.length() > 0) {
                    val content = explainArray.getString(0)
                    // If a key's first item is blank, the whole key, header included, is skipped
                    // even when later items have text.
                    if (content.isBlank()) continue

                    sb += "<font color=\"#939393\">${convertIfNeeded(language, key)}</font><br />"
                    for (i in 0 until explainArray.length()) {
                        val singleExplain = explainArray.getString(i)
                        sb += "${convertIfNeeded(language, singleExplain)}"
                    }
                    sb += ""
                }
            }
        } catch (e: Exception) {
            // log
            Timber.e("$word$explainStr")
        }
        return sb
    }

    /**
     * 从 explainStr 解析，返回例句 HTML
     */
    fun buildSentencesHtml(explainStr: String): String {
        var sb = ""
        try {
            val jsonArray = JSONArray(explainStr)
            if (jsonArray.length() > 0) {
                for (i in 0 until jsonArray.length()) {
                    // Items are concatenated with no separator and without Chinese conversion.
                    sb += "${jsonArray.getString(i)}"
                }
                sb += ""
            }
        } catch (e: Exception) {
            // log
            Timber.e(explainStr)
        }
        return sb
    }
}
