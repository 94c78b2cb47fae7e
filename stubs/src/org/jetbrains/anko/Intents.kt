// Stand-in for Anko's intent helpers (org.jetbrains.anko: browse, email), which no registry serves
// here. Written from the app's calls only.
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

private fun Context.startOrFalse(intent: Intent): Boolean {
    // Outside an activity a new task is needed to start one.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}

/** Opens [url] in whatever app views it; false when none can. */
fun Context.browse(url: String): Boolean =
    startOrFalse(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

/** Opens a mail composer to [email]; false when no app can send mail. */
fun Context.email(email: String, subject: String = "", text: String = ""): Boolean {
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
    if (subject.isNotEmpty()) intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    if (text.isNotEmpty()) intent.putExtra(Intent.EXTRA_TEXT, text)
    return startOrFalse(intent)
}
