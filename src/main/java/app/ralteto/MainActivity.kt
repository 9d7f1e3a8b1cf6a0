/*
 * Shows the word-of-the-day dialog on a fresh start and, as the ComponentBox, receives its Add and
 * Remove events, redrawing the bookmark text after each one.
 */
package app.ralteto

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import core.ComponentBox
import core.ComponentEvents

// The launcher activity: shows the word-of-the-day dialog over a list of the bookmarked words.
class MainActivity : FragmentActivity(), ComponentBox {
    /**
     * Insertion order is kept, so a re-added id keeps its place and only its text changes.
     */
    private val bookmarks = LinkedHashMap<Int, String>()
    private lateinit var bookmarksText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main)
        bookmarksText = findViewById(R.id.bookmarks)
        // When an instance state is saved, the fragment manager brings back the earlier dialog, so
        // a new one would be a duplicate.
        if (savedInstanceState == null && RalteToDialog.shouldShow(this)) {
            RalteToDialog.newInstance().show(supportFragmentManager, WORD_OF_THE_DAY)
        }
    }

    override fun dispatch(event: ComponentEvents) {
        when (event) {
            is ComponentEvents.Add -> bookmarks[event.word.id] = event.word.text
            is ComponentEvents.Remove -> bookmarks.remove(event.id)
        }
        // Words are joined one per line, for example "a\nb"; an empty map gives empty text.
        bookmarksText.text = bookmarks.values.joinToString("\n")
    }

    companion object {
        const val WORD_OF_THE_DAY = "word_of_the_day"
    }
}
