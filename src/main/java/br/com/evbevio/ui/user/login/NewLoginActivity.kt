/*
 * Drives a login screen as the view half of NewLoginContract. initControls creates and attaches a
 * NewLoginPresenter, then wires field listeners that send each edit to the presenter for
 * validation, and a button that submits a LoginRequest. The presenter answers through the View
 * callbacks, which show or clear error text, error icons and the progress bar. On success the
 * token and user id are stored before going home. A generic error opens ErrorSignUpActivity for a
 * result, and RESULT_OK there retries the login with a fresh presenter.
 */
package br.com.evbevio.ui.user.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import br.com.evbevio.R
import br.com.evbevio.model.request.LoginRequest
import br.com.evbevio.model.request.UserResponse
import br.com.evbevio.ui.base.BaseActivity
import br.com.evbevio.ui.user.signup.ErrorSignUpActivity
import br.com.evbevio.util.AfterTextChangedElapsed
import br.com.evbevio.util.LOGOU
import br.com.evbevio.util.logEvent
import br.com.evbevio.util.removeDrawableRight
import br.com.evbevio.util.saveIdUser
import br.com.evbevio.util.saveToken
import br.com.evbevio.util.setDrawableRight
import br.com.evbevio.util.extensions.setTextFromHTML
import br.com.evbevio.util.navigation.navigateClientSupport
import br.com.evbevio.util.navigation.navigateResetPassword
import br.com.evbevio.util.navigation.navigateToHome

import kotlinx.android.synthetic.main.activity_new_login.*

import java.util.Locale

class NewLoginActivity : BaseActivity(), NewLoginContract.View {

    /**
     * Stays null until initControls runs and is replaced in onActivityResult; doLogin does nothing
     * while it is null.
     */
    var presenter: NewLoginPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)
        initControls()
    }

    /**
     * The presenter is attached before the listeners are registered, so the first edit already
     * reaches it instead of being dropped by the safe calls.
     */
    override fun initControls() {
        presenter = NewLoginPresenter()
        presenter?.onViewAttached(this)
        afterEditTextEmailChange()
        afterEditTextPasswordChange()
        onClickButtonCreateAccount()
        setProblemText()
        back()
        forgotPassword()
    }

    private fun forgotPassword() {
        btnForgotPassword.setOnClickListener { navigateResetPassword() }
    }

    private fun back() {
        back.setOnClickListener { onBackPressed() }
    }

    private fun onClickButtonCreateAccount() {
        // Despite its name, this button submits the login.
        btnCreateAccount.setOnClickListener { doLogin() }
    }

    /**
     * Hiding the button while the progress bar shows blocks a second tap until a presenter
     * callback restores both. The email is trimmed but the password is sent as typed.
     */
    private fun doLogin() {
        if (presenter == null || !checkFieldsValid()) return
        progressBar.visibility = View.VISIBLE
        btnCreateAccount.visibility = View.INVISIBLE

        presenter?.doLogin(
            LoginRequest(
                editTextEmail.text.toString().trim(),
                editTextPassword.text.toString()
            )
        )
    }

    /**
     * Both checks always run, so both fields get error styling. Email is checked last, so when
     * both fail the focus ends on the email field. A field also counts as invalid while its error
     * view is visible, so a login stays blocked until a new edit clears that error.
     */
    private fun checkFieldsValid(): Boolean {
        var result = true

        if (editTextPassword.text.toString().isEmpty() || passwordErrorView.visibility == View.VISIBLE) {
            result = false
            textInputLayoutPassword.requestFocus()
            onPasswordIsInValid()
        }

        if (editTextEmail.text.toString().isEmpty() || emailErrorView.visibility == View.VISIBLE) {
            result = false
            textInputLayoutEmail.requestFocus()
            onEmailInvalid()
        }
        return result
    }

    /**
     * The token and id are saved before navigateToHome, so the home screen can read them.
     */
    override fun onLoginSuccess(userResponse: UserResponse) {
        progressBar.visibility = View.INVISIBLE
        btnCreateAccount.visibility = View.VISIBLE
        saveToken(userResponse.data.token)
        saveIdUser(userResponse.data.id)
        navigateToHome()
        logEvent(LOGOU)
    }

    /**
     * Reuses the same error view as live validation, so checkFieldsValid refuses to resubmit until
     * the email is edited.
     */
    override fun onEmailNotExists() {
        progressBar.visibility = View.INVISIBLE
        btnCreateAccount.visibility = View.VISIBLE
        textInputLayoutEmail.error = getString(R.string.email_not_found)
        editTextEmail.setDrawableRight(R.drawable.error_icon, this)
        emailErrorView.visibility = View.VISIBLE
        emailErrorView.text = getString(R.string.email_not_found)
    }

    /**
     * Like onEmailNotExists, this leaves passwordErrorView visible, which blocks resubmission
     * until the password changes.
     */
    override fun onPasswordWrong() {
        progressBar.visibility = View.INVISIBLE
        btnCreateAccount.visibility = View.VISIBLE
        textInputLayoutPassword.error = getString(R.string.password_invalid_new)
        editTextPassword.setDrawableRight(R.drawable.error_icon, this)
        passwordErrorView.visibility = View.VISIBLE
        passwordErrorView.text = getString(R.string.password_invalid_new)
    }

    /**
     * CODE_ERROR_ACTIVITY lets onActivityResult tell this result apart from others.
     */
    override fun onError() {
        progressBar.visibility = View.INVISIBLE
        btnCreateAccount.visibility = View.VISIBLE

        val intent = Intent(this, ErrorSignUpActivity::class.java)
        startActivityForResult(intent, CODE_ERROR_ACTIVITY)
    }

    private fun setProblemText() {
        val contact = getString(R.string.problems_with_login)
        val highlight = getString(R.string.access_support)

        problem_login.setTextFromHTML(getTitleTwoColors(contact, highlight))

        problem_login.setOnClickListener { navigateClientSupport() }
    }

    /**
     * Returns HTML with the title in black and the second text bold and blue in parentheses. For
     * example, ("A", "B") gives "<font color=#000000>A</font> <b><font
     * color=#3232f9>(B)</font></b>".
     */
    fun getTitleTwoColors(textTitle: String, total: String): String {
        return "<font color=#000000>$textTitle</font> " +
                "<b><font color=#3232f9>($total)</font></b>"
    }

    /**
     * Sends the lowercased, trimmed password as the first argument and the raw text as the second.
     * The Boolean that checkPasswordIsValid returns is ignored.
     */
    private fun afterEditTextPasswordChange() {
        editTextPassword?.addTextChangedListener(AfterTextChangedElapsed {
            presenter?.checkPasswordIsValid(
                editTextPassword?.text.toString().lowercase(Locale.getDefault()).trim(),
                editTextPassword?.text.toString()
            )
        })
    }

    private fun afterEditTextEmailChange() {
        editTextEmail?.addTextChangedListener(AfterTextChangedElapsed {
            presenter?.checkEmailIsValid(editTextEmail?.text.toString().lowercase(Locale.getDefault()).trim())
        })
    }

    override fun onEmailInvalid() {
        textInputLayoutEmail.error = getString(R.string.email_invalid)
        editTextEmail.setDrawableRight(R.drawable.error_icon, this)
        emailErrorView.visibility = View.VISIBLE
        emailErrorView.text = getString(R.string.email_invalid)
    }

    override fun onEmailIsValid() {
        // An empty string clears the error message shown by the layout.
        textInputLayoutEmail.error = ""
        editTextEmail.removeDrawableRight()
        emailErrorView.visibility = View.GONE
    }

    override fun onPasswordIsInValid() {
        textInputLayoutPassword.error = getString(R.string.password_invalid)
        editTextPassword.setDrawableRight(R.drawable.error_icon, this)
        passwordErrorView.visibility = View.VISIBLE
        passwordErrorView.text = getString(R.string.password_invalid)
    }

    override fun onPasswordIsValid() {
        textInputLayoutPassword.error = ""
        editTextPassword.removeDrawableRight()
        passwordErrorView.visibility = View.GONE
    }

    companion object {
        fun callingIntent(context: Context): Intent {
            return Intent(context, NewLoginActivity::class.java)
        }

        /**
         * Request code that links onError to the retry in onActivityResult.
         */
        const val CODE_ERROR_ACTIVITY = 19
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view so late presenter callbacks are not delivered to a destroyed activity.
        presenter?.onViewDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On RESULT_OK a new presenter is attached before doLogin, which reads the field values
        // again and validates them again.
        if (requestCode == CODE_ERROR_ACTIVITY && resultCode == RESULT_OK) {
            presenter = NewLoginPresenter()
            presenter?.onViewAttached(this)
            doLogin()
        }
    }
}
