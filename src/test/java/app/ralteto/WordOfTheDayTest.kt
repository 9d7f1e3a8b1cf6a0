/*
 * Covers the word-of-the-day dialog end to end: which word it shows and keeps, when the category
 * shows, what each button does to the stored state and the main screen, and what happens with an
 * empty dictionary. Each case starts the app through the shared helpers and reads results from the
 * binding, the preferences and the database.
 */
package app.ralteto

import android.content.res.ColorStateList
import app.resources.Drawables
import android.os.Looper
import android.view.View
import com.dictamp.mainmodel.helper.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WordOfTheDayTest {
    @Test
    fun showsTodaysWordAndKeepsItForTheDay() {
        // With no id stored, the dialog chooses today's word and stores its id under todaysKey.
        val (_, dialog) = startWith()
        val id = PrefsHelper.getInt(app, todaysKey, 0)
        val word = dataHelper.getWord(id, false, false)!!
        assertEquals(word.text, dialog.binding.wordText.text.toString())
        assertTrue(dialog.binding.definitionText.text.isNotEmpty())
        // The date uses the full month name, a two-digit day and a four-digit year in the default
        // locale.
        assertEquals(SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(Date()), dialog.binding.dateText.text.toString())
        // A second start on the same day reads the stored id and shows the same word.
        assertEquals(word.text, startWith().second.binding.wordText.text.toString())
    }

    @Test
    fun eachDayPicksItsOwnWord() {
        // The offset is floorMod(day, count), so the next day differing while day + 7 repeats
        // needs exactly seven sample words; with seven words, 20000 gives 1, 20001 gives 2 and
        // 20007 gives 1.
        val day = 20_000
        val today = dataHelper.getWordOfDay(day, app)!!.id
        assertTrue(today != dataHelper.getWordOfDay(day + 1, app)!!.id)
        assertEquals(today, dataHelper.getWordOfDay(day + 7, app)!!.id)
    }

    @Test
    fun categoryShowsOnlyInCategoryModeForAWordWithOne() {
        // Word 1 of the sample dictionary has the category "noun"; word 3 has none.
        val shown = startWith(1, categoryMode = true).second.binding.categoryText
        assertEquals(View.VISIBLE, shown.visibility)
        assertEquals("noun", shown.text.toString())
        assertEquals(View.GONE, startWith(1, categoryMode = false).second.binding.categoryText.visibility)
        // The category is hidden in category mode too when the word has none.
        assertEquals(View.GONE, startWith(3, categoryMode = true).second.binding.categoryText.visibility)
    }

    private fun assertDismissedBy(button: (RalteToDialog) -> View) {
        val (activity, dialog) = startWith()
        button(dialog).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Both buttons under test must remove the dialog from the fragment manager.
        assertNull(activity.supportFragmentManager.findFragmentByTag(MainActivity.WORD_OF_THE_DAY))
    }

    @Test
    fun closeDismisses() {
        assertDismissedBy { it.binding.closeButton }
        // Closing still lets the dialog show next time.
        assertTrue(RalteToDialog.shouldShow(app))
    }

    @Test
    fun bookmarkFlipsTheMarkTheIconAndTheMainScreen() {
        val (activity, dialog) = startWith(2)
        val button = dialog.binding.bookmarkButton

        button.performClick()
        // The first click marks word 2 and gives a filled icon tinted opaque red, and the Add
        // event puts "ephemeral" on the main screen.
        assertEquals(1, dataHelper.getWord(2, false, false)!!.status)
        assertEquals(Drawables.bookmark_filled, shadowOf(button.drawable).createdFromResId)
        assertEquals(ColorStateList.valueOf(0xFFFF0000.toInt()), button.imageTintList)
        assertEquals("ephemeral", activity.bookmarksText())

        button.performClick()
        // The second click clears the mark and gives the outline icon tinted with the accent
        // colour, and the Remove event empties the text.
        assertEquals(0, dataHelper.getWord(2, false, false)!!.status)
        assertEquals(Drawables.bookmark_outline, shadowOf(button.drawable).createdFromResId)
        assertEquals(ColorStateList.valueOf(app.getColor(R.color.accent)), button.imageTintList)
        assertEquals("", activity.bookmarksText())
    }

    @Test
    fun dontShowAgainDismissesForTheDay() {
        assertDismissedBy { it.binding.dontShowAgainButton }
        // After dont-show-again, a new launch shows no dialog at all.
        assertFalse(RalteToDialog.shouldShow(app))
        assertNull(startApp().wordDialog())
    }

    @Test
    fun emptyDictionaryShowsNoWordAndButtonsDoNothing() {
        // All words are deleted before the start, so getWordOfDay finds none.
        dataHelper.writableDatabase.delete("words", null, null)
        val (activity, dialog) = startWith()
        assertEquals("", dialog.binding.wordText.text.toString())
        // The id stored for today is 0, not the -1 default, so the dialog wrote a value even with
        // no word.
        assertEquals(0, PrefsHelper.getInt(app, todaysKey, -1))

        dialog.binding.bookmarkButton.performClick()
        dialog.binding.shareButton.performClick()
        dialog.binding.addToListButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", activity.bookmarksText())
        // No chooser was started, no Add event reached the main screen and no bookmark manager was
        // opened.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(dialog.childFragmentManager.fragments.isEmpty())
    }
}
