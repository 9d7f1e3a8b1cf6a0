/*
 * Picks the first, preferred entry of the configuration's locale list.
 */
package core

import android.content.Context
import java.util.Locale

object LocaleHelper {
    // The locale of the context's configuration, or the default locale without a context.
    fun locale(context: Context?): Locale = context?.resources?.configuration?.locales?.get(0) ?: Locale.getDefault()
}
