/*
 * Shows an error screen with a retry button. A host sets onError, and pressing the button removes
 * this fragment through the base class and then passes the retry on to that listener.
 */
package br.com.evbevio.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseFragment

class ErrorFragment : BaseFragment() {

    /**
     * Stays null until the host assigns it; while it is null, a retry press only removes the
     * fragment.
     */
    var onError: OnErrorListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreateView because initControls reads requireView(), which
        // throws before the view has been returned.
        initControls()
    }

    override fun initControls() {
        val btnTryAgain = requireView().findViewById<Button>(R.id.btnTryAgain)
        btnTryAgain.setOnClickListener {
            removeFragment()
            tryAgain()
        }
    }

    /**
     * notify request to try again
     */
    fun tryAgain() {
        onError?.tryAgain()
    }

    /**
     * On error listener to notify error request
     */
    interface OnErrorListener {
        fun tryAgain()
    }

    companion object {
        fun newInstance(): ErrorFragment {
            return ErrorFragment()
        }
    }

}
