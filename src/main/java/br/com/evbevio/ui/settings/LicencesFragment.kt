/*
 * Shows the bundled licenses.html asset in a WebView, with a back arrow that returns to the
 * previous screen.
 */
package br.com.evbevio.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseFragment

class LicencesFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_licenses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
        // initControls has already set the same listener; this call replaces it with identical
        // behaviour.
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            requireActivity().onBackPressed()
        }

    }

    override fun initControls() {
        requireView().findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/licenses.html")
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            requireActivity().onBackPressed()
        }

    }

    override fun onError() {
        super.onError()
    }
}
