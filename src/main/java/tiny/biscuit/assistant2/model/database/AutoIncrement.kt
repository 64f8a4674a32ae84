/*
 * Hands out increasing Long ids for four Realm types by keeping one counter per type in
 * Preferences. Each next*Id call reads the saved counter, or the highest stored id when there is
 * no counter, adds one, and saves the result before returning it. resetAutoIncrementIds removes
 * all four counters, so the next call for each type starts again from the database.
 */
package tiny.biscuit.assistant2.model.database

import io.realm.Realm
import tiny.biscuit.assistant2.model.settings.Preferences

/**
 * After this, a table whose highest id is 7 yields 8 on its next call, whatever the removed
 * counter held.
 */
fun resetAutoIncrementIds(prefs: Preferences) {
    prefs.remove("db_news_source_auto_increase_id")
    prefs.remove("db_news_article_auto_increase_id")
    prefs.remove("db_tag_auto_increase_id")
    prefs.remove("db_practice_auto_increase_id")
}

object AutoIncrement {
    // The next id continues the stored counter, or the highest stored id when no counter is saved yet.
    fun nextNewsSourceId(realm: Realm, prefs: Preferences): Long {
        // Example: with no counter and an empty table, max returns null, so the id is 0 + 1 = 1.
        // With a saved counter of 41, the id is 42.
        var nextId = if (prefs.contains("db_news_source_auto_increase_id"))
            prefs.getLong("db_news_source_auto_increase_id") + 1L
        else (realm.where(NewsSource::class.java).max("id")?.toLong() ?: 0L) + 1L
        // Because the id is saved before it is returned, two calls in a row give consecutive ids
        // even if the first id is never written as a row.
        prefs.putLong("db_news_source_auto_increase_id", nextId)
        return nextId
    }

    /**
     * Same scheme as nextNewsSourceId, over Article ids with their own counter.
     */
    fun nextNewsArticleId(realm: Realm, prefs: Preferences): Long {
        var nextId = if (prefs.contains("db_news_article_auto_increase_id"))
            prefs.getLong("db_news_article_auto_increase_id") + 1L
        else (realm.where(Article::class.java).max("id")?.toLong() ?: 0L) + 1L
        prefs.putLong("db_news_article_auto_increase_id", nextId)
        return nextId
    }

    /**
     * Same scheme, over Tag ids.
     */
    fun nextTagId(realm: Realm, prefs: Preferences): Long {
        var nextId = if (prefs.contains("db_tag_auto_increase_id"))
            prefs.getLong("db_tag_auto_increase_id") + 1L
        else (realm.where(Tag::class.java).max("id")?.toLong() ?: 0L) + 1L
        prefs.putLong("db_tag_auto_increase_id", nextId)
        return nextId
    }

    /**
     * Same scheme, over Practice ids.
     */
    fun nextPracticeId(realm: Realm, prefs: Preferences): Long {
        var nextId = if (prefs.contains("db_practice_auto_increase_id"))
            prefs.getLong("db_practice_auto_increase_id") + 1L
        else (realm.where(Practice::class.java).max("id")?.toLong() ?: 0L) + 1L
        prefs.putLong("db_practice_auto_increase_id", nextId)
        return nextId
    }
}
