/*
 * A dialog fragment built from the dialog_premium layout and opened through the static showDialog.
 * Once shown, it widens its window to the full screen width, and its close text dismisses it.
 */
package br.com.evbevio.ui.album

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import br.com.evbevio.R

/**
 * Tells that a locked track (not playable) is only available to subscribers.
 */
class PremiumDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_premium, container)
    }

    /**
     * The layout is set after super.onStart has shown the dialog, when its window exists; dialog
     * and window are both null-checked, so nothing happens without them.
     */
    override fun onStart() {
        super.onStart()
        // Full screen width, like the speed dialog.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dismissing removes the fragment from its manager, and with it the dialog.
        requireView().findViewById<TextView>(R.id.textViewClosePremium).setOnClickListener {
            dismiss()
        }
    }

    companion object {

        @JvmStatic
        fun showDialog(fragmentManager: FragmentManager) {
            // Each call creates a new instance and adds it under the tag "showDialogPremium".
            PremiumDialogFragment().show(fragmentManager, "showDialogPremium")
        }
    }

}
