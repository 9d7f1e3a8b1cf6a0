/*
 * Inflates the word-of-the-day layout and looks up each child view once, so callers reach them as
 * fields instead of by id. The root is held for getRoot, and inflate is the only constructor path.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.ralteto.R;

// View binding for res/layout/word_of_the_day.xml.
public final class WordOfTheDayBinding {
    private final View root;
    public final TextView dateText;
    public final ProgressBar progressBar;
    public final TextView wordText;
    public final TextView definitionText;
    public final TextView categoryText;
    public final View closeButton;
    public final ImageView bookmarkButton;
    public final View addToListButton;
    public final View dontShowAgainButton;
    public final View shareButton;

    /**
     * findViewById gives null for an id that the layout lacks, so that field would then be null.
     */
    private WordOfTheDayBinding(View root) {
        this.root = root;
        dateText = root.findViewById(R.id.date_text);
        progressBar = root.findViewById(R.id.progress_bar);
        wordText = root.findViewById(R.id.word_text);
        definitionText = root.findViewById(R.id.definition_text);
        categoryText = root.findViewById(R.id.category_text);
        closeButton = root.findViewById(R.id.close_button);
        bookmarkButton = root.findViewById(R.id.bookmark_button);
        addToListButton = root.findViewById(R.id.add_to_list_button);
        dontShowAgainButton = root.findViewById(R.id.dont_show_again_button);
        shareButton = root.findViewById(R.id.share_button);
    }

    public View getRoot() {
        return root;
    }

    public static WordOfTheDayBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes are not applied and the view is returned
        // unattached.
        return new WordOfTheDayBinding(inflater.inflate(R.layout.word_of_the_day, null, false));
    }
}
