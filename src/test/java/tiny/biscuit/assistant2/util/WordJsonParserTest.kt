/*
 * Tests the string builders of WordJsonParser on explanation JSON, tense JSON and a list of
 * sentences, for the zh_TW and zh_CN locales. The app context is set before any call. The test
 * also checks that input which is not JSON gives an empty result.
 */
package tiny.biscuit.assistant2.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.ProjectApplication

@RunWith(RobolectricTestRunner::class)
class WordJsonParserTest {

    @Test
    fun buildsExplanationsTensesAndSentences() {
        ProjectApplication.appContext = RuntimeEnvironment.getApplication()
        // This input has two noun meanings and a verb whose only meaning is empty. The HTML keeps
        // "n." and its meanings and leaves out "v.", and the list form ends each meaning with "
        // ,".
        val explain = "{\"n.\":[\"學習\",\"研究\"],\"v.\":[\"\"]}"
        assertEquals("<font color=\"#939393\">n.</font><br />學習研究", WordJsonParser.buildExplainHtml("zh_TW", explain, "study"))
        assertEquals("學習 ,研究 ,", WordJsonParser.parseExplainList("zh_TW", explain))
        // The same input under zh_CN gives the meanings in simplified characters.
        assertEquals("<font color=\"#939393\">n.</font><br />学习研究", WordJsonParser.buildExplainHtml("zh_CN", explain, "study"))

        // The tense input is a JSON array of strings, each of which is itself a JSON object. The
        // second object has an empty title and does not appear in the result.
        val tense = "[\"{\\\"title\\\":\\\"過去式\\\",\\\"content\\\":\\\"studied\\\"}\",\"{\\\"title\\\":\\\"\\\",\\\"content\\\":\\\"x\\\"}\"]"
        // The title and the content run together: 過去式 becomes 过去式 under zh_CN and is followed by
        // studied.
        assertEquals("过去式studied", WordJsonParser.buildTenseHtml("zh_CN", tense, "study"))
        // The sentences are joined with nothing between them.
        assertEquals("ab", WordJsonParser.buildSentencesHtml("[\"a\",\"b\"]"))
        // Text that is not JSON gives what was built before the error.
        assertEquals("", WordJsonParser.buildTenseHtml("zh_CN", "not json", "study"))
        assertEquals("", WordJsonParser.parseExplainList("zh_CN", "{"))
    }
}
