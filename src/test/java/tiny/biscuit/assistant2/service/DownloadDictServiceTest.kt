/*
 * Runs DownloadDictService end to end. The test builds a dictionary zip in memory, serves it from
 * a local HTTP server whose address goes into prefs, starts the service and waits for it to
 * finish. It then checks that the update times were saved, that the words and Chinese entries were
 * imported into Realm and work through HistoryWordRepository, and that the downloaded files were
 * removed.
 */
package tiny.biscuit.assistant2.service

import android.content.Intent
import com.sun.net.httpserver.HttpServer
import io.realm.Realm
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tiny.biscuit.assistant2.ProjectApplication
import tiny.biscuit.assistant2.model.dao.TagDaoImpl
import tiny.biscuit.assistant2.model.dictionary.WordRecord
import tiny.biscuit.assistant2.model.repository.HistoryWordRepository
import tiny.biscuit.assistant2.ui.waitFor

@RunWith(RobolectricTestRunner::class)
class DownloadDictServiceTest {
    private val application = RuntimeEnvironment.getApplication() as ProjectApplication
    private val prefs = application.prefs

    /**
     * Writes each map entry as a separate file in a zip held in memory; closing the stream through
     * use finishes the archive before its bytes are taken.
     */
    private fun zip(entries: Map<String, String>): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            entries.forEach { (name, text) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    /**
     * Builds one basic-dictionary record as JSON; chExplain is itself JSON carried as a string, so
     * its quotes are escaped twice.
     */
    private fun word(w: String) = "{\"word\":\"$w\",\"pronunciation\":\"\",\"chExplain\":\"{\\\"n\\\":[\\\"$w\\\"]}\"," +
            "\"enExplain\":\"\",\"sentence\":\"[]\",\"wordLength\":${w.length}}"

    @Test
    fun downloadsTheZipAndImportsItsWordsAndTimes() {
        // The English words are split over two numbered files, both of which must be read for the
        // count of three below; updatedTime.json carries the two times later read from prefs.
        val archive = zip(mapOf(
                "basicDict_0.json" to "[${word("apple")},${word("bake")}]",
                "basicDict_1.json" to "[${word("study")}]",
                "chDict_0.json" to "[{\"chWord\":\"学习\",\"pronunciation\":\"xué xí\",\"explain\":\"study\"}]",
                "updatedTime.json" to "{\"lastUpdatedTimeOnDict\": 1500, \"lastUpdatedTimeOnChDict\": 2500}"))
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Only this path is served, so the download succeeds only if the service requests it under
        // the configured base URL.
        server.createContext("/dictionary-data/dict_v3.zip") { exchange ->
            exchange.sendResponseHeaders(200, archive.size.toLong())
            exchange.responseBody.use { it.write(archive) }
        }
        server.start()
        try {
            prefs.putString("dictionary_base_url", "http://127.0.0.1:${server.address.port}")
            // The same intent DictionaryDownloadActivity starts; the work runs on the service's own thread.
            val service = Robolectric.buildService(DownloadDictService::class.java,
                    Intent(application, DownloadDictService::class.java)).create().startCommand(0, 1).get()
            // The download screen's progress poll ends when progress reaches totalBytes.
            waitFor { (prefs.getBoolean("first_dictionary_v3_downloaded") && service.progress == service.totalBytes).takeIf { it } }
            assertEquals(1500L, prefs.getLong("lastUpdatedTimeDict"))
            assertEquals(2500L, prefs.getLong("lastUpdatedTimeChDict"))
            // The two basic-dictionary files give three word records in total.
            Realm.getDefaultInstance().use { assertEquals(3L, it.where(WordRecord::class.java).count()) }
            val dictionary = HistoryWordRepository(application.repository, TagDaoImpl(prefs), prefs)
            // Looking up baked shows the imported words work with inflection lookup, returning
            // bake's explanation.
            assertEquals("{\"n\":[\"bake\"]}", dictionary.getWordDetail("baked")!!.chExplain)
            assertEquals("study", dictionary.getWordDetail("study")!!.word)
            assertEquals("study", dictionary.getWordDetail("学习")!!.enExplain)
            // The archive and its entries are removed once imported.
            assertFalse(File(application.filesDir, "dict.zip").exists())
            assertTrue(application.filesDir.listFiles()!!.none { it.name.endsWith(".json") })
        } finally {
            server.stop(0)
        }
    }
}
