/*
 * Tests AppRealmMigration by building old schemas by hand in a DynamicRealm, running migrate
 * between two versions and checking the resulting classes, fields and stored values. One test
 * starts from version 0, so every step runs. The other starts at 5 to check that later steps fill
 * the new fields of objects that already exist.
 */
package tiny.biscuit.assistant2.realm

import io.realm.DynamicRealm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppRealmMigrationTest {

    @Test
    fun migratesTheFirstSchemaToTheCurrentOne() {
        // A DynamicRealm lets the test create classes and objects by name, without model classes.
        val realm = DynamicRealm.getInstance(RealmConfiguration.Builder().build())
        val schema = realm.schema
        schema.create("Practice").addField("id", Long::class.javaPrimitiveType)
            .addField("meaningCount", Int::class.javaPrimitiveType)
            .addField("listeningCount", Int::class.javaPrimitiveType)
        schema.create("NewsArticle").addField("id", Long::class.javaPrimitiveType)
        schema.create("HistoryWord").addField("word", String::class.java)
        // The object is created before migrating, so the test can check the value a step gives an
        // existing object.
        val history = realm.createObject("HistoryWord").apply { setString("word", "apple") }

        // Migrating from 0 to 9 runs every step in turn on the same schema.
        AppRealmMigration().migrate(realm, 0, 9)

        assertFalse(schema.get("Practice")!!.hasField("meaningCount"))
        assertTrue(schema.get("Practice")!!.hasField("nextPracticeAt"))
        assertTrue(schema.get("PracticeLog")!!.hasField("reviewCount"))
        assertTrue(schema.get("NewsArticle")!!.hasField("like"))
        assertFalse(schema.get("Word")!!.hasField("tags"))
        assertTrue(schema.get("HistoryWord")!!.hasField("tags"))
        assertTrue(schema.get("WordDict")!!.hasField("synonym"))
        assertTrue(schema.get("Tag")!!.hasField("order"))
        assertEquals(1L, history.getLong("viewTimes"))
    }

    @Test
    fun laterStepsFillTheNewFieldsOfStoredObjects() {
        val realm = DynamicRealm.getInstance(RealmConfiguration.Builder().build())
        val schema = realm.schema
        schema.create("HistoryWord").addField("word", String::class.java)
        schema.create("Tag").addField("id", Long::class.javaPrimitiveType).addField("name", String::class.java)
        // A dictionary that already has one of the three fields of step 5 gets none of the others.
        schema.create("WordDict").addField("word", String::class.java).addField("tense", String::class.java)
        val tag = realm.createObject("Tag").apply { setInt("id", 7) }
        val word = realm.createObject("WordDict").apply { setString("word", "apple") }

        // Only the steps after version 5 run here.
        AppRealmMigration().migrate(realm, 5, 9)

        assertFalse(schema.get("WordDict")!!.hasField("synonym"))
        // wordLength is filled from the stored word: apple has five letters.
        assertEquals(5L, word.getLong("wordLength"))
        assertEquals("#EF5350", tag.getString("color"))
        // The new order field takes the tag's id, 7, and color gets a fixed default string.
        assertEquals(7L, tag.getLong("order"))
        assertNull(word.getString("tense"))
    }
}
