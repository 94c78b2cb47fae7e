/*
 * Shows HTML as styled text, using the Html.fromHtml overload that takes flags on Android N and
 * later and the one-argument form before that.
 */
package br.com.evbevio.util.extensions

import android.os.Build
import android.text.Html
import android.widget.TextView

fun TextView.setTextFromHTML(html: String) {
    val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
    } else {
        Html.fromHtml(html)
    }
    this.setText(result)
}
