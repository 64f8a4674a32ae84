package tiny.biscuit.assistant2.model.dictionary.cache

import rx.Observable

import okhttp3.ResponseBody

import retrofit2.Response

import tiny.biscuit.assistant2.model.dictionary.ChWordRecord
import tiny.biscuit.assistant2.model.dictionary.WordRecord

/**
 * WordSearchApi - 词典检索接口
 */
interface WordSearchApi {
    /**
     * 下载词典数据包
     */
    fun downloadDictionary(): Observable<Response<ResponseBody>>

    /**
     * 获取词汇频率信息
     *
     * @param wordId 词汇ID
     */
    fun getWordFrequency(wordId: Long): Observable<Pair<Long, Int>>

    /**
     * 获取词汇统计信息
     *
     * @param wordId 词汇ID
     */
    fun getWordStats(wordId: Long): Observable<Pair<Long, Int>>

    /**
     * 按前缀搜索词汇
     *
     * @param prefix 词汇前缀
     */
    fun searchByStartWith(prefix: String, limit: Int = 20): List<Pair<String, String>>

    /**
     * 按中文前缀搜索词汇
     *
     * @param prefix 中文词汇前缀
     */
    fun searchByChStartWith(prefix: String, limit: Int = 20): List<ChWordRecord>

    /**
     * 获取以指定中文前缀开头的词汇
     *
     * @param prefix 中文词汇前缀
     */
    fun getChStartWithKeys(prefix: String) : List<Pair<String, String>>

    /**
     * 根据词汇获取记录
     *
     * @param word 词汇
     */
    fun getWordRecord(word: String): ChWordRecord?

    /**
     * 查找词汇信息
     * * @param word 英文单词
     * * @param byDetail 是否返回详细信息
     */
    fun findWordDetail(word: String,
                       byDetail:  Boolean): WordRecord?

}
