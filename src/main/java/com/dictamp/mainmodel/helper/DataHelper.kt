/*
 * Opens one shared SQLite database, creating its four tables and loading the sample dictionary the
 * first time it is opened. A word's bookmark mark is the status column, which toggleMark flips;
 * bookmark lists and their items form a separate table pair. Single-word lookups all go through
 * queryWord, which joins the category name onto the row.
 */
package com.dictamp.mainmodel.helper

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import core.Category
import core.Word

// The dictionary database: words with their categories and bookmark marks, and the bookmark lists.
// It is filled from the sample dictionary in assets when it is first created.
class DataHelper private constructor(private val context: Context, name: String) : SQLiteOpenHelper(context, name, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, text TEXT NOT NULL UNIQUE)")
        db.execSQL(
            "CREATE TABLE words (id INTEGER PRIMARY KEY, text TEXT NOT NULL, definition TEXT NOT NULL, " +
                "category_id INTEGER REFERENCES categories (id), status INTEGER NOT NULL DEFAULT 0)"
        )
        db.execSQL("CREATE TABLE bookmark_lists (id INTEGER PRIMARY KEY, name TEXT NOT NULL)")
        db.execSQL(
            "CREATE TABLE bookmark_items (list_id INTEGER NOT NULL REFERENCES bookmark_lists (id), " +
                "word_id INTEGER NOT NULL REFERENCES words (id), PRIMARY KEY (list_id, word_id))"
        )
        // Each line: word, category (may be empty), definition in HTML; separated by tabs.
        context.assets.open(SAMPLE_DICTIONARY).bufferedReader().useLines { lines ->
            for (line in lines) {
                // Each line needs at least two tabs, or the destructuring throws; a fourth field
                // or more is ignored.
                val (text, category, definition) = line.split('\t')
                if (category.isNotEmpty()) {
                    // Because the text is UNIQUE, a repeated category is stored once.
                    db.execSQL("INSERT OR IGNORE INTO categories (text) VALUES (?)", arrayOf(category))
                }
                // Empty category names are never inserted, so a word without a category matches no
                // row and its category_id stays NULL.
                db.execSQL(
                    "INSERT INTO words (text, definition, category_id) VALUES (?, ?, (SELECT id FROM categories WHERE text = ?))",
                    arrayOf(text, definition, category)
                )
            }
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * where follows the join, so it may be a WHERE clause or an ORDER/LIMIT tail; only the first
     * row is read, and a word with no category gets a null Category.
     */
    private fun queryWord(where: String, arg: Any): Word? =
        readableDatabase.rawQuery(
            "SELECT w.id, w.text, w.definition, c.text, w.status FROM words w " +
                "LEFT JOIN categories c ON c.id = w.category_id $where",
            arrayOf(arg.toString())
        ).use { c ->
            if (!c.moveToFirst()) null
            else Word(c.getInt(0), c.getString(1), c.getString(2), c.getString(3)?.let { Category(it) }, c.getInt(4))
        }

    // The dictionary holds no related entries or history, so both flags leave the plain lookup.
    fun getWord(id: Int, withRelated: Boolean, withHistory: Boolean): Word? = queryWord("WHERE w.id = ?", id)

    // Each day number picks a word in turn; null when the dictionary is empty.
    fun getWordOfDay(day: Int, context: Context?): Word? {
        // The count is read on every call, so deleting words changes which word a day gives.
        val count = DatabaseUtils.queryNumEntries(readableDatabase, "words")
        if (count == 0L) return null
        // floorMod keeps the offset within 0 to count-1 even for negative days; with 7 words, day
        // 20000 and day 20007 both give offset 1, and day -1 gives offset 6.
        return queryWord("ORDER BY w.id LIMIT 1 OFFSET ?", Math.floorMod(day.toLong(), count))
    }

    // Flips the word's mark; returns MARKED or 0, or null when there is no such word.
    fun toggleMark(id: Int, notify: Boolean): Int? {
        // 1 - status swaps 0 and 1, so status must stay 0 or 1; an unknown id changes nothing, and
        // the lookup then returns null.
        writableDatabase.execSQL("UPDATE words SET status = 1 - status WHERE id = ?", arrayOf(id))
        return getWord(id, false, false)?.status
    }

    // The bookmark lists as (id, name), oldest first.
    fun getBookmarkLists(): List<Pair<Int, String>> =
        readableDatabase.rawQuery("SELECT id, name FROM bookmark_lists ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getInt(0) to c.getString(1) else null }.toList()
        }

    /**
     * insertOrThrow throws instead of returning -1; the returned row id is the list's id because
     * id is the INTEGER PRIMARY KEY.
     */
    fun createBookmarkList(name: String): Int =
        writableDatabase.insertOrThrow("bookmark_lists", null, ContentValues().apply { put("name", name) }).toInt()

    fun addToBookmarkList(listId: Int, wordIds: IntArray) {
        for (wordId in wordIds) {
            // The composite primary key makes a repeated pair a no-op, so adding the same word
            // twice keeps one row.
            writableDatabase.execSQL("INSERT OR IGNORE INTO bookmark_items (list_id, word_id) VALUES (?, ?)", arrayOf(listId, wordId))
        }
    }

    companion object {
        const val MARKED = 1
        private const val DEFAULT_NAME = "dictionary.db"
        private const val SAMPLE_DICTIONARY = "dictionary.tsv"
        /**
         * Cached together with the application context it was made for.
         */
        private var instance: DataHelper? = null

        // One instance for the application; a null name opens the default database.
        @Synchronized
        fun getInstance(context: Context, name: String?): DataHelper {
            val app = context.applicationContext
            // A cached helper for the same application context is returned whatever name is
            // passed, so the name only counts on the first call; a different application context
            // gets a new helper.
            return instance?.takeIf { it.context === app } ?: DataHelper(app, name ?: DEFAULT_NAME).also { instance = it }
        }
    }
}
