/*
 * A plain launch shows the word dialog, and the bookmark text stays empty because no Add event has
 * arrived yet.
 */
package app.ralteto

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsTheWordOfTheDayOverTheMainScreen() {
        val activity = startApp()
        val dialog = activity.wordDialog()!!
        assertTrue(dialog.dialog!!.isShowing)
        assertEquals("", activity.bookmarksText())
    }
}
