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
     * 从服务器更新英文词典，取 updatedTime 之后更新的词汇
     *
     * @param updatedTime 上次更新的时间
     */
    fun updateDictionary(updatedTime: Long): Observable<Pair<Long, Int>>

    /**
     * 从服务器更新中文词典，取 updatedTime 之后更新的词汇
     *
     * @param updatedTime 上次更新的时间
     */
    fun updateChDictionary(updatedTime: Long): Observable<Pair<Long, Int>>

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
     * 获取以指定前缀开头的自定义词汇（自己的和下载的）
     *
     * @param prefix 词汇前缀
     */
    fun searchCustomWords(prefix: String) : List<Pair<String, String>>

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
