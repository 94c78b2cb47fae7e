/*
 * Displays account details fetched by AccountDetailPresenter. initControls creates and attaches
 * the presenter and requests the data. The presenter brackets the request with showSkeleton and
 * hideSkeleton and hands the response to getUserDetailSuccess, which fills the text views. On
 * error, tryAgain builds a fresh presenter and repeats the same request. Both onDestroyView and
 * onDetach hide the skeleton and detach the presenter, so responses that arrive later reach no
 * view.
 */
package br.com.evbevio.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.com.evbevio.R
import br.com.evbevio.model.UserDataResponse
import br.com.evbevio.ui.base.BaseFragment
import br.com.evbevio.ui.search.ErrorFragment

import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.ViewSkeletonScreen

class AccountDetailFragment : BaseFragment(), AccountDetailContract.View, ErrorFragment.OnErrorListener {


    /**
     * Public and nullable; a new instance replaces it on each retry.
     */
    var presenter: AccountDetailContract.Presenter? = null

    private var skeletonScreen: ViewSkeletonScreen? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControls()
    }


    override fun showSkeleton() {
        if (isAdded) {
            // Skipped when the fragment is not added; the stored screen is the one that
            // hideSkeleton later hides.
            skeletonScreen = Skeleton.bind(requireView())
                .color(R.color.white_80)
                .load(R.layout.skeleton_account_detail)
                .show()
        }
    }

    override fun hideSkeleton() {
        skeletonScreen?.hide()
    }

    override fun onError() {
        super.onError()
    }

    override fun getUserDetailSuccess(userDataResponse: UserDataResponse) {
        populateView(userDataResponse)
    }

    override fun initControls() {
        presenter = AccountDetailPresenter()
        presenter?.onViewAttached(this)
        presenter?.getUserDetail()
        onErrorListener = this
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener {
            requireActivity().onBackPressed()
        }
    }

    override fun tryAgain() {
        if (isAdded) {
            // Repeats the initControls setup, except for the back button listener, with a fresh
            // presenter instance.
            presenter = AccountDetailPresenter()
            presenter?.onViewAttached(this)
            presenter?.getUserDetail()
            onErrorListener = this
        }
    }

    /**
     * Repeats the onDestroyView cleanup; onViewDestroy only clears the presenter's view reference,
     * so a second call has no further effect.
     */
    override fun onDetach() {
        super.onDetach()
        hideSkeleton()
        presenter?.onViewDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideSkeleton()
        presenter?.onViewDestroy()
    }

    private fun populateView(userDataResponse: UserDataResponse) {
        // Posts the work to the main thread and checks isAdded again there, since the fragment may
        // have been removed before the block runs.
        requireActivity().runOnUiThread {
            if (isAdded) {
                requireView().findViewById<TextView>(R.id.textViewName).text =
                    userDataResponse.data.full_name
                requireView().findViewById<TextView>(R.id.textViewEmail).text =
                    userDataResponse.data.email
                requireView().findViewById<TextView>(R.id.textViewPhone).text =
                    userDataResponse.data.mobile
                // A null CPF and an empty CPF both show the cpf_not_found string: cpf "" takes the
                // else branch, and cpf null takes the run block.
                userDataResponse.data.cpf?.let {
                    if (it.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.textViewCPF).text =
                            userDataResponse.data.cpf
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewCPF).text =
                            getString(R.string.cpf_not_found)
                    }
                } ?: kotlin.run {
                    requireView().findViewById<TextView>(R.id.textViewCPF).text =
                        getString(R.string.cpf_not_found)
                }
            }
        }
    }

}
