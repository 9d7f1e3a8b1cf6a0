/*
 * Exposes one integer resource identifier, assigned once when the class loads.
 */
package app.resources.extra;

public final class ExtraResourceIds {
    public static final int resIdExtra;

        static {
            resIdExtra = 2131951767;
        }
}
