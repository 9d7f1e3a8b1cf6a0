/*
 * Shared helpers for the Robolectric tests. They start the activity as the launcher does,
 * optionally storing today's word id and the category setting first. They then wait for the dialog
 * to finish loading by polling its progress bar while running the main looper.
 */
package app.ralteto

import android.os.Looper
import android.view.View
import android.widget.TextView
import calendar.DayIndex
import com.dictamp.mainmodel.helper.DataHelper
import com.dictamp.mainmodel.helper.PrefsHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * These are getters, evaluated on every use, so each test sees its own application and the helper
 * made for it.
 */
val app get() = RuntimeEnvironment.getApplication()
val dataHelper get() = DataHelper.getInstance(app, null)
/**
 * For day 20000 this gives "wd_20000_id".
 */
val todaysKey get() = "wd_${DayIndex().dayNumber()}_id"

// Runs the main looper until the condition holds; the dialog loads its word on another thread.
fun idleUntil(condition: () -> Boolean) {
    // After ten seconds check throws IllegalStateException("timed out").
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

// Starts the app as the launcher does.
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

// Starts the app with the given word stored as today's and waits for the dialog to show it.
fun startWith(wordId: Int? = null, categoryMode: Boolean = false): Pair<MainActivity, RalteToDialog> {
    // A null id stores nothing, which leaves the dialog to pick and store the word itself.
    wordId?.let { PrefsHelper.putInt(app, todaysKey, it) }
    PrefsHelper.putBoolean(app, PrefsHelper.CATEGORY_MODE, categoryMode)
    val activity = startApp()
    // !! fails the test when no dialog was shown.
    return activity to activity.wordDialog()!!
}

fun MainActivity.wordDialog(): RalteToDialog? {
    // Running the looper first commits the pending show transaction, so the tag lookup can find
    // the dialog; null means none was shown.
    shadowOf(Looper.getMainLooper()).idle()
    val dialog = supportFragmentManager.findFragmentByTag(MainActivity.WORD_OF_THE_DAY) as RalteToDialog?
    dialog?.let { idleUntil { it.binding.progressBar.visibility == View.GONE } }
    return dialog
}

fun MainActivity.bookmarksText() = findViewById<TextView>(R.id.bookmarks).text.toString()
