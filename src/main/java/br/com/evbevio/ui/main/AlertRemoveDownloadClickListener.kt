/*
 * Dismisses the given dialog on any click, whichever view was tapped.
 */
package br.com.evbevio.ui.main

import android.app.AlertDialog
import android.view.View

class AlertRemoveDownloadClickListener(val dialog : AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
