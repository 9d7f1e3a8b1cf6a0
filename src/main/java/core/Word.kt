/*
 * Plain holders; definition returns the stored HTML unchanged, whatever the context.
 */
package core

import android.content.Context

class Category(val text: String)

// A dictionary entry; status 1 means bookmarked.
class Word(val id: Int, val text: String, private val definitionHtml: String, val category: Category?, var status: Int) {
    fun definition(context: Context?): String = definitionHtml
}
