/*
 * Lists the callbacks PracticePresenter uses to draw learn, review and writing cards. It also
 * toggles the Next, Answer and progress controls and opens the edit, tag and contribute screens.
 */
package tiny.biscuit.assistant2.ui.practice

import tiny.biscuit.assistant2.base.BaseView
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.util.WordDetailDisplaySettings
import java.util.Locale

interface PracticeView : BaseView {
    fun openEditWord(word: String)
    fun setSpeaking(loc: Locale, speaking: Boolean)
    fun showWritingPractice(record: WordRecord, detail: Topic?)
    fun openAddTags(word: String)
    /**
     * Called with two nulls to blank the panel while a learn card loads.
     */
    fun showWord(record: WordRecord?, displaySettings: WordDetailDisplaySettings?)
    /**
     * For Chinese records the presenter passes empty pronunciations and isZh true.
     */
    fun displayWord(detail: Topic?, word: String, pho: String, ame: String?, isZh: Boolean = false)
    fun showPracticeOver()

    fun setProgressVisible(visible: Boolean)
    fun setReviewTagVisible(visible: Boolean, message: String = "")
    fun setNextEnabled(enable: Boolean)
    fun setAnswerEnabled(enable: Boolean)

    fun openContribute(word: String)
}
