/*
 * Shows a dialog for choosing the playback speed of the shared PlayerManager.mediaPlayer from
 * seven fixed presets, 1x to 2.5x. When the view is created, the cancel button is wired to close
 * the dialog, and then configureRadioButtonSpeed runs. That method checks the radio button
 * matching the player's current speed and attaches one click handler per preset. Each handler
 * changes the player's speed and rewrites two speed labels that live in the host activity, so the
 * dialog must be shown from an activity whose layout has both label ids.
 */
package br.com.evbevio.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import br.com.evbevio.R

/**
 * Has no constructor parameters and reads no arguments, so every instance starts in the same
 * state.
 */
class ControlSpeedDialogFragment  : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The dialog's content comes entirely from this layout, and every id looked up later must
        // exist in it.
        return inflater.inflate(R.layout.dialog_control_speed, container)
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart, once the dialog window is being shown, and widens the
        // window to the full screen width while the height still fits the content.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cancel only closes the dialog; it leaves the playback speed unchanged.
        requireView().findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        // This must come after the view exists, because every lookup inside uses requireView,
        // which throws before onCreateView has returned a view.
        configureRadioButtonSpeed()
    }


    private fun configureRadioButtonSpeed() {
        try {
            // The speed is compared with exact float equality. Presets set through controlSpeed
            // with these same literals match exactly. A speed such as 1.1f matches none of them
            // and falls through to the final branch. If reading playbackParams throws, control
            // jumps to the catch, and none of the listeners below are attached.
            if (PlayerManager.mediaPlayer.playbackParams.speed == 1f) {
                requireView().findViewById<RadioButton>(R.id.radioButtonOne).isChecked = true
            } else if (PlayerManager.mediaPlayer.playbackParams.speed == 1.25f) {
                requireView().findViewById<RadioButton>(R.id.radioButtonOne25).isChecked = true
            } else if (PlayerManager.mediaPlayer.playbackParams.speed == 1.5f) {
                requireView().findViewById<RadioButton>(R.id.radioButtonOneHalf).isChecked = true
            } else if (PlayerManager.mediaPlayer.playbackParams.speed == 1.75f) {
                requireView().findViewById<RadioButton>(R.id.radioButtonOne75).isChecked = true
            } else if (PlayerManager.mediaPlayer.playbackParams.speed == 2f) {
                requireView().findViewById<RadioButton>(R.id.radioButtonTwo).isChecked = true
            } else if (PlayerManager.mediaPlayer.playbackParams.speed == 2.25f) {
                requireView().findViewById<RadioButton>(R.id.radioButtonTwo25).isChecked = true
            } else if (PlayerManager.mediaPlayer.playbackParams.speed == 2.5f) {
                requireView().findViewById<RadioButton>(R.id.radioButtonTwoHalf).isChecked = true
            } else {
                // For an unmatched speed, the 1x button is checked only on screen; the player
                // keeps its actual speed until the user taps a preset.
                requireView().findViewById<RadioButton>(R.id.radioButtonOne).isChecked = true
            }

            // Each preset applies its speed immediately and updates both activity speed labels, so
            // the label text must match the value passed to controlSpeed. It runs at click time,
            // outside the surrounding try.
            requireView().findViewById<RadioButton>(R.id.radioButtonOne).setOnClickListener {
                // For example, tapping 1x sets the speed to 1f and both activity labels to "1x".
                // If the activity lacks either label id, the lookup returns null and the text
                // assignment throws at click time.
                PlayerManager.controlSpeed(1f)
                requireActivity().findViewById<TextView>(R.id.button_control_speed).text = "1x"
                requireActivity().findViewById<TextView>(R.id.button_control_speed_mini).text = "1x"
            }
            requireView().findViewById<RadioButton>(R.id.radioButtonOne25).setOnClickListener {
                PlayerManager.controlSpeed(1.25f)
                requireActivity().findViewById<TextView>(R.id.button_control_speed).text = "1.25x"
                requireActivity().findViewById<TextView>(R.id.button_control_speed_mini).text = "1.25x"
            }
            requireView().findViewById<RadioButton>(R.id.radioButtonOneHalf).setOnClickListener {
                PlayerManager.controlSpeed(1.5f)
                requireActivity().findViewById<TextView>(R.id.button_control_speed).text = "1.5x"
                requireActivity().findViewById<TextView>(R.id.button_control_speed_mini).text = "1.5x"
            }
            requireView().findViewById<RadioButton>(R.id.radioButtonOne75).setOnClickListener {
                PlayerManager.controlSpeed(1.75f)
                requireActivity().findViewById<TextView>(R.id.button_control_speed).text = "1.75x"
                requireActivity().findViewById<TextView>(R.id.button_control_speed_mini).text = "1.75x"
            }
            requireView().findViewById<RadioButton>(R.id.radioButtonTwo).setOnClickListener {
                PlayerManager.controlSpeed(2f)
                requireActivity().findViewById<TextView>(R.id.button_control_speed).text = "2x"
                requireActivity().findViewById<TextView>(R.id.button_control_speed_mini).text = "2x"
            }
            requireView().findViewById<RadioButton>(R.id.radioButtonTwo25).setOnClickListener {
                PlayerManager.controlSpeed(2.25f)
                requireActivity().findViewById<TextView>(R.id.button_control_speed).text = "2.25x"
                requireActivity().findViewById<TextView>(R.id.button_control_speed_mini).text = "2.25x"
            }
            requireView().findViewById<RadioButton>(R.id.radioButtonTwoHalf).setOnClickListener {
                PlayerManager.controlSpeed(2.5f)
                requireActivity().findViewById<TextView>(R.id.button_control_speed).text = "2.5x"
                requireActivity().findViewById<TextView>(R.id.button_control_speed_mini).text = "2.5x"
            }
        } catch (e: Exception) {
            // The exception is printed and swallowed, so the dialog stays open even when its
            // buttons were only partly configured.
            e.printStackTrace()
        }
    }

    companion object {
        fun newInstance(): ControlSpeedDialogFragment {
            val fragment = ControlSpeedDialogFragment()
            // The arguments Bundle is empty and nothing in this class reads it.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

}
