package tiny.biscuit.assistant2.model.repository

import android.content.Context

import rx.Observable

import io.realm.Realm
import io.realm.RealmResults

import java.util.Date

import tiny.biscuit.assistant2.model.database.Notice
import tiny.biscuit.assistant2.model.database.Practice
import tiny.biscuit.assistant2.model.database.Progress
import tiny.biscuit.assistant2.model.database.Tag
import tiny.biscuit.assistant2.model.database.Topic
import tiny.biscuit.assistant2.model.dictionary.WordRecord

/**
 * Methods that take a Realm return live results tied to that instance, so the caller must keep it
 * open while reading them.
 */
interface DictionaryRepository {
    /**
     * 查询历史记录
     *
     * @param realm Realm实例
     * @return 进度结果集
     */
    fun queryHistory(realm: Realm): RealmResults<Progress>

    /**
     * 获取词典词汇总数
     */
    fun getCount(): Int

    /**
     * 查询词汇信息
     *
     * @param realm Realm实例
     * @param word  词汇
     * @return Topic对象
     */
    fun findWord(realm: Realm, word: String): Topic?

    /**
     * 按 sortBy 排序查询全部历史词汇
     *
     * @param realm      Realm实例
     * @param sortBy     排序方式
     * @return 结果集
     */
    fun queryWordsSorted(realm: Realm, sortBy: String): RealmResults<Topic>

    /**
     * 获取所有词汇
     */
    fun getAllWordNames(): List<String>

    /**
     * 删除词汇
     */
    fun deleteWord(word: String, wordsOnly: Boolean = true)

    /**
     * 批量删除词汇
     */
    fun deleteWords(words: List<String>)

    /**
     * 根据ID删除词汇
     */
    fun deleteWordById(id: Long)

    /**
     * 更新词汇测试分数
     */
    fun updateScore(word: String, score: Float)

    /**
     * 更新最后使用时间
     */
    fun updateLastUsed(word: String, date: Date)

    /**
     * Stores for each exam in the asset exams.json how many of its words are practiced, then refreshes
     * the tag statistics.
     */
    fun updateExamProgress(context: Context): Observable<Boolean>

    /**
     * Adds the words of the exam asset "<node>.json" to the history under the tag [name].
     */
    fun downloadExamVocabularies(context: Context, node: String, name: String): Observable<Boolean>

    /**
     * The result is nullable, as is getWordDetail's. Callers must handle a missing match.
     */
    fun searchWord(word: String, matchCase: Boolean = true): WordRecord?

    fun searchWordsByIds(ids: LongArray?, page: Int, sortBy: String): Observable<List<Topic>>

    fun getFavoriteCount(): Int

    fun getHistoryCount(): Int

    fun getCustomWords(): List<Notice>

    fun isCustomWord(name: String): Boolean

    fun incrementViewCount(name: String)

    fun deleteCustomWord(name: String)

    fun saveWordTranslation(name: String, newTranslation: String)

    fun getWordEntry(name: String): Practice?

    /**
     * Here limit comes before ids, the reverse of searchWordsByIds, so positional calls must keep
     * this order.
     */
    fun getNewPractices(limit: Int, ids: List<Long>): List<Practice>

    fun setWordTags(name: String, tags: List<Tag>)

    fun addToHistory(name: String)

    fun removeTagsFromWords(words: List<String>, tags: List<Tag>)

    fun addTagsToWords(words: List<String>, tags: List<Tag>)

    fun getWordsByIds(learningWordIds: List<Long>): List<Topic>

    /**
     * id may be null; null is returned when there is no word.
     */
    fun getWordText(id: Long?): String?

    /**
     * Same parameter order as getNewPractices, with limit first.
     */
    fun getReviewPractices(limit: Int, ids: List<Long>): List<Practice>

    /**
     * 查找释义
     */
    fun getWordDetail(word: String): WordRecord?

    fun decrementViewCount(name: String)

    fun updateWordNote(name: String, newNote: String)


}
