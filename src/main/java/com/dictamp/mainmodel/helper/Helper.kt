/*
 * Sends text to the system chooser through an ACTION_SEND plain-text intent.
 */
package com.dictamp.mainmodel.helper

import android.app.Activity
import android.content.Intent

object Helper {
    // Offers the text to the apps that take plain text. A titleResId of -1 leaves the chooser
    // without a title, and a requestCode of -1 asks for no result.
    fun shareText(text: String, titleResId: Int, requestCode: Int, activity: Activity?) {
        // A null activity makes the call do nothing.
        activity ?: return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        val title = if (titleResId == -1) null else activity.getText(titleResId)
        // Starting for a result with a negative request code acts like a plain start.
        activity.startActivityForResult(Intent.createChooser(send, title), requestCode)
    }
}
