/*
 * A dialog that takes word ids through the arguments set by create and lists the bookmark lists
 * from DataHelper. Tapping a row, or creating a list with a name, adds every id to that list and
 * closes the dialog.
 */
package app.ralteto

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.dictamp.mainmodel.helper.DataHelper

// Lists the bookmark lists and adds the given words to the one picked, or to a new list.
class BookmarkManager : DialogFragment() {

    enum class Mode { ADD_ITEM }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.setTitle(R.string.add_to_list)
        val view = inflater.inflate(R.layout.bookmark_manager, container, false)
        val helper = DataHelper.getInstance(requireContext(), null)
        val lists = helper.getBookmarkLists()
        val listView = view.findViewById<ListView>(R.id.lists)
        // Rows show the names in the same order as lists, so a row's position indexes lists
        // directly.
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, lists.map { it.second })
        listView.setOnItemClickListener { _, _, position, _ -> addTo(helper, lists[position].first) }

        val name = view.findViewById<EditText>(R.id.list_name)
        view.findViewById<View>(R.id.create_list_button).setOnClickListener {
            // An empty or whitespace-only name only shows a toast, and the dialog stays open with
            // nothing written; a valid name is trimmed, so " Fav " is stored as "Fav".
            if (name.text.isBlank()) {
                Toast.makeText(requireContext(), R.string.list_name_blank, Toast.LENGTH_SHORT).show()
            } else {
                addTo(helper, helper.createBookmarkList(name.text.toString().trim()))
            }
        }
        return view
    }

    private fun addTo(helper: DataHelper, listId: Int) {
        // This needs the arguments from create, and requireArguments throws without them; ids
        // already in the list are skipped by DataHelper.
        helper.addToBookmarkList(listId, requireArguments().getIntArray(IDS)!!)
        dismiss()
    }

    companion object {
        private const val IDS = "ids"
        private const val MODE = "mode"

        /**
         * This is the only place that sets the ids the dialog adds.
         */
        fun create(ids: IntArray, mode: Mode): BookmarkManager = BookmarkManager().apply {
            arguments = Bundle().apply {
                putIntArray(IDS, ids)
                putString(MODE, mode.name)
            }
        }
    }
}
