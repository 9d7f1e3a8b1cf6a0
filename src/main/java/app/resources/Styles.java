/*
 * Gives a fixed name to the dialog animation style id.
 */
package app.resources;

import app.ralteto.R;

// Style resource ids.
public final class Styles {
    public static final int DIALOG_ANIMATION = R.style.DialogAnimation;
}
