/*
 * Shows a dialog with one dictionary word per day: the word, its definition, today's date and,
 * when category mode is on, the category. It also offers buttons to bookmark, add to a list,
 * share, close, or hide the dialog for the rest of the day. onCreate must run first because it
 * sets up the data helper and the host, and onCreateDialog then builds the views and loads the
 * word off the main thread. Bookmark changes go through DataHelper and are sent to the host as Add
 * or Remove events. The companion's shouldShow reads the same per-day flag that the hide button
 * writes.
 */
package app.ralteto

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.resources.Drawables
import app.resources.Styles
import com.dictamp.mainmodel.helper.DataHelper
import com.dictamp.mainmodel.helper.Helper
import com.dictamp.mainmodel.helper.PrefsHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import core.ComponentBox
import core.ComponentEvents
import core.LocaleHelper
import core.Word
import calendar.DayIndex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import bindings.WordOfTheDayBinding

class RalteToDialog : DialogFragment() {

    private var dataHelper: DataHelper? = null
    private var componentBox: ComponentBox? = null
    lateinit var binding: WordOfTheDayBinding
    /**
     * Null until the load coroutine finishes, or if no word was found; every action handler
     * returns early while it is null.
     */
    var word: Word? = null

    // Returns the word stored for today, or picks one and stores its id for the day.
    private fun loadTodaysWord(): Word? {
        // The key holds the day number, so day 100 gives "wd_100_id" and each day keeps its own
        // id; 0 is the default, meaning no word has been chosen yet.
        val key = "wd_${DayIndex().dayNumber()}_id"
        val id = PrefsHelper.getInt(context, key, 0)
        if (id > 0) {
            return dataHelper?.getWord(id, false, false)
        }
        
        val w = dataHelper?.getWordOfDay(DayIndex().dayNumber(), context)
        // If no word is picked, 0 is stored, which fails the id > 0 check, so the next call picks
        // again.
        PrefsHelper.putInt(context, "wd_${DayIndex().dayNumber()}_id", w?.id ?: 0)
        return w
    }
    
    private fun updateBookmarkIcon() {
        word ?: return
        
        // A MARKED status means bookmarked and gets the filled red icon; any other value gets the
        // outline icon in the accent colour.
        binding.bookmarkButton.setImageResource(if (word?.status == DataHelper.MARKED) Drawables.bookmark_filled else Drawables.bookmark_outline)
        binding.bookmarkButton.imageTintList = ColorStateList.valueOf(if (word?.status == DataHelper.MARKED) Color.RED else PrefsHelper.getAccentColor(context))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both are set before super.onCreate so they exist when onCreateDialog runs; the cast
        // throws if the host activity does not implement ComponentBox.
        dataHelper = DataHelper.getInstance(requireContext(), null)
        componentBox = requireActivity() as ComponentBox
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = WordOfTheDayBinding.inflate(layoutInflater)

        binding.closeButton.setOnClickListener(this::onCloseClick)
        binding.bookmarkButton.setOnClickListener(this::onBookmarkClick)
        binding.addToListButton.setOnClickListener(this::onAddToListClick)
        binding.dontShowAgainButton.setOnClickListener(this::onDontShowAgainClick)
        binding.shareButton.setOnClickListener(this::onShareClick)

        try {
            // A formatting failure is ignored, and the date text keeps its layout default.
            binding.dateText.text = SimpleDateFormat("MMMM dd, yyyy", LocaleHelper.locale(context)).format(Date())
        } catch (e: Exception) { }

        // The coroutine is bound to the fragment's lifecycle; loading runs on IO, and the views
        // are filled back on the main thread once withContext returns.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                word = loadTodaysWord()
            }
            
            binding.progressBar.visibility = View.GONE
            word?.let {
                binding.wordText.text = Html.fromHtml(it.text)
                binding.definitionText.text = Html.fromHtml(it.definition(context))
                
                // The category row stays hidden unless category mode is on and the word has a
                // category.
                if (PrefsHelper.isCategoryModeEnabled(requireContext())) {
                    if (word?.category != null) {
                        binding.categoryText.text = word?.category?.text
                        binding.categoryText.visibility = View.VISIBLE
                    }
                }
            }
            // Runs even when loading found nothing; updateBookmarkIcon then returns at once.
            updateBookmarkIcon()
        }

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(true)
        // Assumes a plain Dialog always has a window once it is built.
        dialog.window!!.attributes.windowAnimations = Styles.DIALOG_ANIMATION
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    private fun onCloseClick(view: View) {
        dismissDialog()
    }

    private fun onBookmarkClick(view: View) {
        toggleBookmark()
    }

    private fun onAddToListClick(view: View) {
        showBookmarkManager()
    }

    private fun onDontShowAgainClick(view: View) {
        dismissPermanently()
    }
    
    private fun onShareClick(view: View) {
        shareWord()
    }

    private fun dismissPermanently() {
        // The key holds today's day number, so this hides the dialog only until the day number
        // changes.
        PrefsHelper.putBoolean(context, "permanently_close_${DayIndex().dayNumber()}", true)
        dismissDialog()
    }
    
    private fun shareWord() {
        word ?: return
        context ?: return
        
        // Matches the on-screen layout: the word, then the category line if shown, a blank line,
        // and the definition with its HTML removed.
        val shareText = if (PrefsHelper.isCategoryModeEnabled(requireContext()) && word?.category != null) {
            "${word?.text}\n${word?.category?.text}\n\n${Html.fromHtml(word?.definition(requireContext()))}"
        } else {
            "${word?.text}\n\n${Html.fromHtml(word?.definition(requireContext()))}"
        }
        
        Helper.shareText(shareText, -1, -1, activity)
    }

    private fun toggleBookmark() {
        val w = word ?: return
        val helper = this.dataHelper ?: return
        
        val result = helper.toggleMark(w.id, false)
        // Any result other than MARKED counts as unbookmarked and sets status to 0 in memory, so
        // the icon matches the database.
        w.status = if (result == DataHelper.MARKED) DataHelper.MARKED else 0
        
        // Remove needs only the id, but Add carries the whole word so the host can show it.
        if (result != DataHelper.MARKED) {
            componentBox?.dispatch(ComponentEvents.Remove(-1, w.id))
        } else {
            componentBox?.dispatch(ComponentEvents.Add(-1, w))
        }
        updateBookmarkIcon()
    }

    private fun showBookmarkManager() {
        val w = word ?: return
        dataHelper ?: return
        
        val bookmarkDialog = BookmarkManager.create(intArrayOf(w.id), BookmarkManager.Mode.ADD_ITEM)
        // Does nothing if the fragment has no activity or it is finishing, and a failure in show
        // is sent to Crashlytics instead of crashing.
        activity?.let { hostActivity ->
            if (!hostActivity.isFinishing) {
                try {
                    bookmarkDialog.show(childFragmentManager, "bookmark_manager")
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }
    
    private fun dismissDialog() {
        dismiss()
    }

    companion object {
        fun newInstance(): RalteToDialog = RalteToDialog()

        fun shouldShow(context: Context?): Boolean {
            // The default false means the dialog shows on any day whose flag was never set.
            return !PrefsHelper.getBoolean(context, "permanently_close_${DayIndex().dayNumber()}", false)
        }
    }
}
