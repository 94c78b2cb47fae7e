/*
 * Shows the client support screen, which can run inside MainActivity or inside
 * ClientSupportActivity. initControls adapts to the host: inside MainActivity it makes the toolbar
 * translucent and paints the status bar white, and the close button goes back. In any other host
 * the close button finishes the activity. Opening the screen logs ACESSOU_SUPORTE, and tapping
 * buttonCall opens an email to the support address and logs LIGOU_PARA_O_SUPORTE.
 */
package br.com.evbevio.ui.settings

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.core.content.ContextCompat

import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.util.ACESSOU_SUPORTE
import br.com.evbevio.util.LIGOU_PARA_O_SUPORTE
import br.com.evbevio.util.logEvent

import org.jetbrains.anko.support.v4.email

import pub.devrel.easypermissions.EasyPermissions

class ClientSupportFragment : BaseFragment() {

    companion object {
        const val CALL_PHONE = 2336
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_client_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
        // Each button tap logs its own event.
        logEvent(ACESSOU_SUPORTE)
    }

    override fun initControls() {
        if (requireActivity() is MainActivity) {
            (requireActivity() as MainActivity).setToolbarTranslucent()
            (requireActivity() as MainActivity).changeStatusBarColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.white
                )
            )
        }
        configureMakeCall()
        requireView().findViewById<ImageView>(R.id.buttonClose).setOnClickListener {
            // The host is checked at tap time, so the behaviour follows the current activity.
            if (requireActivity() !is MainActivity) {
                requireActivity().finish()
            } else {
                requireActivity().onBackPressed()
            }
        }
    }

    private fun configureMakeCall() {
        requireView().findViewById<Button>(R.id.buttonCall).setOnClickListener {
            // Anko's email helper opens an email app addressed to the support string; the event is
            // logged right after.
            email(getString(R.string.email_support))
            logEvent(LIGOU_PARA_O_SUPORTE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards permission results to EasyPermissions, which dispatches them to this fragment
        // if it implements the EasyPermissions callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onError() {
        super.onError()
    }

    private fun hasCallPhonePermission(): Boolean {
        val perms = arrayOf(Manifest.permission.CALL_PHONE)
        return EasyPermissions.hasPermissions(requireContext(), *perms)
    }
}
