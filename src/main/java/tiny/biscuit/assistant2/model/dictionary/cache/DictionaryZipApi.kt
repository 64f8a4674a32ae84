package tiny.biscuit.assistant2.model.dictionary.cache

import rx.Observable

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming

/**
 * DictionaryZipApi - 词典ZIP文件下载接口
 *
 *
 * 用于从远程服务器下载词典数据包
 *
 */
interface DictionaryZipApi {
    /**
     * 下载词典ZIP文件
     *
     * @return 响应，响应体包含ZIP文件二进制数据
     */
    @GET("/dictionary-data/dict_v3.zip")
    @Streaming
    fun downloadDictionaryZip(): Observable<Response<ResponseBody>>
}
