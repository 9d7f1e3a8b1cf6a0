/*
 * Gives fixed names to the app's two bookmark icon ids.
 */
package app.resources;

import app.ralteto.R;

// Drawable resource ids.
public final class Drawables {
    public static final int bookmark_filled = R.drawable.bookmark_filled;
    public static final int bookmark_outline = R.drawable.bookmark_outline;
}
