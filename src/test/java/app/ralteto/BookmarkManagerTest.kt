/*
 * Opens the word dialog for a chosen word, taps its add-to-list button and drives the bookmark
 * manager that appears as its child. Results are checked straight in the database with SQL.
 */
package app.ralteto

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BookmarkManagerTest {
    private fun openManager(wordId: Int): Pair<RalteToDialog, BookmarkManager> {
        val dialog = startWith(wordId).second
        dialog.binding.addToListButton.performClick()
        // Runs the looper so that the child fragment transaction is committed before the tag
        // lookup.
        shadowOf(Looper.getMainLooper()).idle()
        return dialog to dialog.childFragmentManager.findFragmentByTag("bookmark_manager") as BookmarkManager
    }

    /**
     * Ordering by word_id keeps the comparison stable; all lists with that name are counted
     * together.
     */
    private fun itemsOf(listName: String): List<Int> =
        dataHelper.readableDatabase.rawQuery(
            "SELECT word_id FROM bookmark_items i JOIN bookmark_lists l ON l.id = i.list_id WHERE l.name = ? ORDER BY word_id",
            arrayOf(listName)
        ).use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList() }

    private fun createList(manager: BookmarkManager, name: String) {
        manager.requireView().findViewById<EditText>(R.id.list_name).setText(name)
        manager.requireView().findViewById<View>(R.id.create_list_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addsTheWordToANewListAndThenToAPickedOne() {
        val (dialog, manager) = openManager(2)
        createList(manager, "Favourites")
        assertEquals(listOf(2), itemsOf("Favourites"))
        assertNull(dialog.childFragmentManager.findFragmentByTag("bookmark_manager"))

        // A second launch reuses the same database, so the list made above is the only row.
        val lists = openManager(5).second.requireView().findViewById<ListView>(R.id.lists)
        assertEquals(1, lists.adapter.count)
        assertEquals("Favourites", lists.adapter.getItem(0))
        // Position 0 reaches the click listener, which adds word 5 to "Favourites", giving [2, 5].
        lists.performItemClick(null, 0, 0)
        assertEquals(listOf(2, 5), itemsOf("Favourites"))
    }

    @Test
    fun blankNameAddsNothing() {
        val (dialog, manager) = openManager(2)
        createList(manager, "  ")
        assertEquals(app.getString(R.string.list_name_blank), ShadowToast.getTextOfLatestToast())
        // Relies on each test starting with no lists.
        assertEquals(0, dataHelper.getBookmarkLists().size)
        // The same manager is still attached, because a blank name does not dismiss it.
        assertEquals(manager, dialog.childFragmentManager.findFragmentByTag("bookmark_manager"))
    }
}
