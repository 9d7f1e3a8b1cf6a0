/*
 * Taps the dialog's share button and unwraps the chooser intent to read the shared text. The
 * expected layout is the word, then the category line only in category mode and only when the word
 * has one, then a blank line and the definition.
 */
package app.ralteto

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private fun share(wordId: Int, categoryMode: Boolean): String {
        startWith(wordId, categoryMode).second.binding.shareButton.performClick()
        // Returns the most recently started intent, which here is the chooser.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun sharesTheWordWithItsCategoryOnlyInCategoryMode() {
        // Word 1 of the sample dictionary has the category "noun"; word 3 has none.
        assertEquals("serendipity\nnoun\n\nThe finding of pleasant things by chance.", share(1, categoryMode = true))
        // With the mode off, the category line is dropped even though word 1 has one.
        assertEquals("serendipity\n\nThe finding of pleasant things by chance.", share(1, categoryMode = false))
        // Word 3 has no category, so even in category mode only the blank line separates the word
        // from its definition.
        assertEquals("lucid\n\nClear and easy to understand.", share(3, categoryMode = true))
    }
}
