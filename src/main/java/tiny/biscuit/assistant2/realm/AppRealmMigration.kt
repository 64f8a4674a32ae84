/*
 * Upgrades an older Realm database to the current schema in one migrate pass: each if-block
 * handles one stored version, changes classes and fields through the dynamic schema, then raises
 * the local version so the next block runs in the same call. A database at version 0 passes
 * through every block in order, while one at version 6 starts at the block for 6. Some steps add a
 * field and then fill existing rows through a private RealmObjectSchema.Function object, since old
 * objects would otherwise hold only the field's default value.
 */
package tiny.biscuit.assistant2.realm

import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import io.realm.RealmMigration
import io.realm.RealmObjectSchema
import java.util.Date

class AppRealmMigration : RealmMigration {
    // Each step upgrades the schema by one version until the latest one is reached
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // Mutable copy of the stored version; the blocks must stay in ascending order because each
        // one relies on the one before having raised it.
        var version = oldVersion
        val schema = realm.schema

        // Version 0 to 1 replaces the two Practice counters with practice timestamps and adds
        // PracticeLog, whose primary key is the date string, so each date value can appear only
        // once.
        if (version == 0L) {
            schema.get("Practice")!!
                .removeField("meaningCount")
                .removeField("listeningCount")
                .addField("lastPracticedAt", Date::class.java)
                .addField("nextPracticeAt", Date::class.java)
            schema.create("PracticeLog")
                .addField("date", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("dateTime", Long::class.javaPrimitiveType)
                .addField("learnCount", Int::class.javaPrimitiveType)
                .addField("reviewCount", Int::class.javaPrimitiveType)
            version++
        }

        if (version == 1L) {
            // Word is keyed by its text, so the same word cannot be stored twice.
            schema.create("Word")
                .addField("word", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("pronunciation", String::class.java)
                .addField("detail", String::class.java)
                .addField("tags", String::class.java)
                .addField("modifiedAt", Date::class.java)
                .addField("createdAt", Date::class.java)
            version++
        }

        if (version == 2L) {
            schema.get("NewsArticle")!!
                .addField("like", Boolean::class.javaPrimitiveType)
            version++
        }

        // Tags move from a String field on Word to a separate Tag class, and HistoryWord, not
        // Word, gets the list link; Tag is created before it is looked up for the list field,
        // since get would return null there and the !! would throw.
        if (version == 3L) {
            schema.get("Word")!!
                .removeField("tags")

            schema.create("Tag")
                .addField("id", Long::class.javaPrimitiveType, FieldAttribute.PRIMARY_KEY)
                .addField("name", String::class.java)

            schema.get("HistoryWord")!!
                .addRealmListField("tags", schema.get("Tag")!!)
            version++
        }

        if (version == 4L) {
            schema.create("WordDict")
                .addField("word", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("pronunciation", String::class.java)
                .addField("chExplain", String::class.java)
                .addField("enExplain", String::class.java)
                .addField("sentence", String::class.java)

            schema.create("ChWordDict")
                .addField("chWord", String::class.java, FieldAttribute.PRIMARY_KEY)
                .addField("pronunciation", String::class.java)
                .addField("explain", String::class.java)
            version++
        }

        if (version == 5L) {
            // The three fields are added only when none of them exists yet, so a schema that
            // already has any one of them skips the step instead of failing on a duplicate field
            // name.
            if (!(schema.get("WordDict")!!.hasField("ukPronunciation") ||
                schema.get("WordDict")!!.hasField("tense") ||
                schema.get("WordDict")!!.hasField("synonym"))) {
                schema.get("WordDict")!!
                    .addField("ukPronunciation", String::class.java)
                    .addField("tense", String::class.java)
                    .addField("synonym", String::class.java)
            }
            version++
        }

        // Each field is added before its transform runs, because every Function writes to the
        // field it fills.
        if (version == 6L) {
            schema.get("HistoryWord")!!
                .addField("viewTimes", Int::class.javaPrimitiveType)
            schema.get("HistoryWord")!!
                .transform(HistoryViewTimesDefault)

            schema.get("Tag")!!
                .addField("color", String::class.java)
            schema.get("Tag")!!
                .transform(TagColorDefault)
            version++
        }

        if (version == 7L) {
            schema.get("WordDict")!!
                .addField("wordLength", Int::class.javaPrimitiveType)
            schema.get("WordDict")!!
                .transform(WordLengthDefault)
            version++
        }

        if (version == 8L) {
            schema.get("Tag")!!
                .addField("order", Int::class.javaPrimitiveType)
                .transform(TagOrderDefault)
        }
    }

    /**
     * Every HistoryWord that predates viewTimes counts as viewed once instead of zero.
     */
    private object HistoryViewTimesDefault : RealmObjectSchema.Function {
        override fun apply(realmObject: DynamicRealmObject) {
            realmObject.setInt("viewTimes", 1)
        }
    }

    /**
     * Gives every existing tag the same fixed color string.
     */
    private object TagColorDefault : RealmObjectSchema.Function {
        override fun apply(realmObject: DynamicRealmObject) {
            realmObject.setString("color", "#EF5350")
        }
    }

    private object WordLengthDefault : RealmObjectSchema.Function {
        override fun apply(realmObject: DynamicRealmObject) {
            val word = realmObject.getString("word")
            // Stores the character count of the key, so "apple" gets 5.
            realmObject.setInt("wordLength", word.length)
        }
    }

    // Existing tags are ordered by their id
    private object TagOrderDefault : RealmObjectSchema.Function {
        override fun apply(realmObject: DynamicRealmObject) {
            // An id of 7 gives order 7; toInt keeps only the low 32 bits of larger ids.
            val id = realmObject.getLong("id").toInt()
            realmObject.setInt("order", id)
        }
    }
}
