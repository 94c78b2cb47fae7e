/*
 * Screen where the user asks for a password reset by email. It builds and attaches a
 * ResetPasswordPresenter, checks the email as the user types, and on a button press sends a
 * ResetRequest, showing a progress bar instead of the button until the presenter calls back.
 * Success opens the reset-success screen and logs an event, and a missing email is shown inline.
 * Other errors open ErrorSignUpActivity, and a RESULT_OK from it retries the reset with a new
 * presenter.
 */
package br.com.evbevio.ui.user.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible

import br.com.evbevio.R
import br.com.evbevio.model.request.ResetRequest
import br.com.evbevio.model.request.UserResponse
import br.com.evbevio.ui.base.BaseActivity
import br.com.evbevio.ui.user.signup.ErrorSignUpActivity
import br.com.evbevio.util.AfterTextChangedElapsed
import br.com.evbevio.util.SOLICITOU_RESET_DE_SENHA
import br.com.evbevio.util.logEvent
import br.com.evbevio.util.setDrawableRight
import br.com.evbevio.util.removeDrawableRight
import br.com.evbevio.util.extensions.setTextFromHTML
import br.com.evbevio.util.navigation.navigateClientSupport
import br.com.evbevio.util.navigation.navigateSuccessReset

import kotlinx.android.synthetic.main.activity_reset_password.*

class ResetPasswordActivity : BaseActivity(), ResetPasswordContract.View {

    // Set by initControls and replaced in onActivityResult; calls go through ?. so they are
    // skipped while it is null.
    var presenter: ResetPasswordContract.Presenter? = null

    companion object {
        fun callingIntent(context: Context) =
                Intent(context, ResetPasswordActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        initControls()
    }

    // Attaches this activity as the view before storing the presenter, so presenter callbacks can
    // reach the screen as soon as any check or request starts.
    override fun initControls() {
        val presenter = ResetPasswordPresenter()
        presenter.onViewAttached(this)
        this.presenter = presenter
        afterEditTextEmailChange()
        resetPassword()
        setProblemText()
        back()
    }

    private fun back() {
         back.setOnClickListener {
             onBackPressed()
         }
    }

    // Rejects an empty email, and also one the typing check already marked invalid, which it
    // detects through the visible error view. For example, an empty field focuses the input, shows
    // the invalid-email message and returns false, so no request is sent.
    private fun checkFieldsValid(): Boolean {
       val emptyEmail = editTextEmail.text.toString().isEmpty()

        return if (emptyEmail || emailErrorView.isVisible) {
            textInputLayoutEmail.requestFocus()
            onEmailInvalid()
            false
        } else {
            true
        }
    }

    override fun onEmailNotExists() {
        // The server reported no such email, so the progress bar is hidden and the button restored
        // before a not-found message is shown, which differs from the local invalid-format text.
        progressBar.isInvisible = true
        btnResetPassword.isVisible = true
        textInputLayoutEmail.error =  getString(R.string.email_invalid)
        editTextEmail.setDrawableRight(R.drawable.error_icon, this)
        emailErrorView.isVisible = true
        emailErrorView.text = getString(R.string.email_not_found_check)
    }

    override fun onResetSuccess(userResponse: UserResponse) {
        progressBar.isInvisible = true
        btnResetPassword.isVisible = true
        navigateSuccessReset()
        logEvent(SOLICITOU_RESET_DE_SENHA)
    }

    private fun resetPassword() {
        btnResetPassword.setOnClickListener {
            doReset()
        }
    }

    private fun doReset() {
        if (checkFieldsValid()) {
            // The button is hidden while the request runs so it cannot be tapped again; each
            // callback that ends the request shows it again.
            progressBar.isVisible = true
            btnResetPassword.isInvisible = true
            presenter?.doReset(ResetRequest(editTextEmail.text.toString()))
        }
    }

    override fun onEmailInvalid() {
        textInputLayoutEmail.error = getString(R.string.email_invalid)
        editTextEmail.setDrawableRight(R.drawable.error_icon, this)
        emailErrorView.isVisible = true
        emailErrorView.text = getString(R.string.email_invalid)
    }

    override fun onEmailIsValid() {
        textInputLayoutEmail.error = ""
        editTextEmail.removeDrawableRight()
        emailErrorView.isGone = true
    }

    private fun afterEditTextEmailChange() {
        editTextEmail?.addTextChangedListener(AfterTextChangedElapsed {
            presenter?.checkEmailIsValid(editTextEmail?.text.toString().toLowerCase().trim())
        })
    }

    private fun setProblemText() {
        problem_login.setTextFromHTML(
                getTitleTwoColors(
                        getString(R.string.problems_with_login),
                        getString(R.string.access_support)
                )
        )
        problem_login.setOnClickListener {
            navigateClientSupport()
        }
    }

    // Restores the button first.
    override fun onError() {
        progressBar.isInvisible = true
        btnResetPassword.isVisible = true
        startActivityForResult(Intent(this, ErrorSignUpActivity::class.java), NewLoginActivity.CODE_ERROR_ACTIVITY)
    }

    // Builds HTML for setTextFromHTML: the first string in one font color, then the second bold,
    // in parentheses and in another color.
    fun getTitleTwoColors(textTitle: String, total: String): String {
        return "<font color=#000000>$textTitle</font> <b><font color=#3232f9>($total)</font></b>"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view so a reply arriving after the screen is gone does not touch its
        // widgets.
        presenter?.onViewDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the error screen triggers a retry, and doReset checks the field
        // again before sending.
        if (requestCode == NewLoginActivity.CODE_ERROR_ACTIVITY && resultCode == Activity.RESULT_OK) {
            val presenter = ResetPasswordPresenter()
            presenter.onViewAttached(this)
            this.presenter = presenter
            doReset()
        }
    }
}
