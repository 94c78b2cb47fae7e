/*
 * Runs a sign-up form. Each input field has a text-change listener that passes the field's current
 * text to the presenter. The presenter replies through the valid/invalid callbacks, which set or
 * clear that field's error text, error icon and error view. The visibility of those error views is
 * the state that checkFieldsValid reads on submit. A valid form is sent as a SignUpRequest, and
 * the progress bar stands in for the button until onSignUpSuccess, onSignUpError or onError
 * restores it. onError opens an error screen, and an OK result from that screen rebuilds the
 * presenter and repeats the submit.
 */
package br.com.evbevio.ui.user.signup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import br.com.evbevio.R
import br.com.evbevio.model.request.SignUpRequest
import br.com.evbevio.model.request.UserErrorResponse
import br.com.evbevio.model.request.UserResponse
import br.com.evbevio.ui.base.BaseActivity
import br.com.evbevio.ui.user.login.NewLoginActivity
import br.com.evbevio.util.AfterTextChangedElapsed
import br.com.evbevio.util.CADASTROU
import br.com.evbevio.util.logEvent
import br.com.evbevio.util.saveIdUser
import br.com.evbevio.util.saveToken
import br.com.evbevio.util.setDrawableRight
import br.com.evbevio.util.removeDrawableRight
import br.com.evbevio.util.extensions.setTextFromHTML
import br.com.evbevio.util.listener.BrPhoneNumberFormatter
import br.com.evbevio.util.navigation.navigateToHome
import br.com.evbevio.util.navigation.navigateClientSupport
import br.com.evbevio.validator.getTextWithOutMask

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.activity_new_signup.*

import org.jetbrains.anko.browse

class NewSignUpActivity : BaseActivity(), NewSignUpContract.View {

    /**
     * Set in initControls and again before a retry in onActivityResult. Every use goes through a
     * safe call or a null check, so while it is null, validation and submit do nothing.
     */
    var presenter: NewSignUpPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_signup)
        initControls()
    }

    override fun initControls() {
        // The presenter is attached before any listener is registered, because every listener
        // reads this field when it fires.
        presenter = NewSignUpPresenter()
        presenter?.onViewAttached(this)
        afterEditTextNameChange()
        afterEditTextCPFChange()
        setOnEditorActionListener()
        afterEditTextEmailChange()
        afterEditTextPasswordChange()
        afterEditTextConfirmPasswordChange()
        afterEditTextPhoneChange()
        // The phone field ends up with two watchers: the validation listener from the line above
        // and this formatter, added in that order.
        formatPhone()
        onClickButtonCreateAccount()
        setProblemText()
        onClickTerms()
        onClickPolitics()
        back()
        setTextTerms()
    }

    private fun back() {
        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }
    }

    private fun onClickTerms() {
        findViewById<TextView>(R.id.textViewTems).setOnClickListener({
            browse("https://www.appsite.example/termos/")
        })
    }

    private fun onClickPolitics() {
        findViewById<TextView>(R.id.textViewPolitcs).setOnClickListener({
            browse("https://www.appsite.example/privacidade/")
        })
    }

    private fun onClickButtonCreateAccount() {
        findViewById<Button>(R.id.btnCreateAccount).setOnClickListener({
            doSignUp()
        })
    }

    private fun doSignUp() {
        // Fields are read only after checkFieldsValid passes. Phone and CPF go through
        // getTextWithOutMask. Email and password are sent untrimmed and unlowered, even though the
        // live checks trim or lowercase them.
        if (presenter != null) {
            if (checkFieldsValid()) {
                // The button becomes INVISIBLE and so takes no taps while the request is pending.
                // All three presenter replies (success, server error, generic error) make it
                // visible again.
                progressBar.visibility = View.VISIBLE
                btnCreateAccount.visibility = View.INVISIBLE
                val emailRaw: String = editTextEmail.text.toString()
                val mobile : String = editTextPhone.text.toString().getTextWithOutMask()
                val cpf : String = editTextCPF.text.toString().getTextWithOutMask()
                val password : String = editTextPassword.text.toString()
                val name : String = editTextName.text.toString()
                presenter?.doRegister(SignUpRequest(emailRaw,mobile,cpf,password, name))
            }
        }
    }

    // Fields are checked from the bottom up, so focus ends on the topmost invalid one.
    private fun checkFieldsValid() : Boolean{

        var isAllOk = true

        // The empty test covers fields the user never touched, since a field's listener only runs
        // after its text changes. An empty confirmation gets the same mismatch message as a wrong
        // one.
        if(editTextPasswordConfirmPassword.text.toString().isEmpty() || confirmPasswordErrorView.visibility == View.VISIBLE){
            textInputLayoutConfirmPassword.requestFocus()
            onConfirmPasswordInvalid()
            isAllOk = false
        }

        if(editTextPassword.text.toString().isEmpty() ||passwordErrorView.visibility == View.VISIBLE){
            textInputLayoutPawssord.requestFocus()
            onPasswordIsInValid()
            isAllOk = false
        }

        if(editTextEmail.text.toString().isEmpty() || emailErrorView.visibility == View.VISIBLE){
            textInputLayoutEmail.requestFocus()
            onEmailInvalid()
            isAllOk = false
        }

        if(editTextPhone.text.toString().isEmpty() || phoneErrorView.visibility == View.VISIBLE){
            textInputLayoutPhone.requestFocus()
            onPhoneNumberIsInvalid()
            isAllOk = false
        }

        if(editTextCPF.text.toString().isEmpty() || cpfErrorView.visibility == View.VISIBLE){
            textInputLayouCPF.requestFocus()
            onCPFIsInvalid()
            isAllOk = false
        }

        if(editTextName.text.toString().isEmpty() || nameErrorView.visibility == View.VISIBLE){
            textInputLayoutName.requestFocus()
            onNameIsInvalid()
            isAllOk = false
        }

        // Every check runs even after one fails, so each bad field shows its error at once. A
        // single failure makes the result false.
        return isAllOk
    }

    override fun onSignUpSuccess(userResponse: UserResponse) {
        progressBar.visibility = View.INVISIBLE
        btnCreateAccount.visibility = View.VISIBLE
        // The token and id are stored before navigating home. The sign-up event is logged after
        // navigation.
        saveToken(userResponse.data.token)
        saveIdUser(userResponse.data.id)
        navigateToHome()
        logEvent(CADASTROU)
    }

    override fun onSignUpError(userResponseError: UserErrorResponse) {
        progressBar.visibility = View.INVISIBLE
        btnCreateAccount.visibility = View.VISIBLE
        // The server flags are handled independently, and any combination can be set. Because each
        // block requests focus, focus ends on the last flagged field in the order email, phone,
        // CPF. Each flagged error view stays visible, so checkFieldsValid blocks a resubmit until
        // that field's listener reports it valid.
        if (userResponseError.data.email) {
            textInputLayoutEmail.requestFocus()
            editTextEmail.setDrawableRight(R.drawable.error_icon, this)
            emailErrorView.visibility = View.VISIBLE
            emailErrorView.text = getString(R.string.email_exists)
            textInputLayoutEmail.error = getString(R.string.email_exists)

        }

        if(userResponseError.data.mobile){
            textInputLayoutPhone.requestFocus()
            editTextPhone.setDrawableRight(R.drawable.error_icon, this)
            phoneErrorView.visibility = View.VISIBLE
            phoneErrorView.text = getString(R.string.phone_exists)
            textInputLayoutPhone.error = getString(R.string.phone_exists)
        }

        if(userResponseError.data.cpf){
            textInputLayouCPF.requestFocus()
            editTextCPF.setDrawableRight(R.drawable.error_icon, this)
            cpfErrorView.visibility = View.VISIBLE
            cpfErrorView.text = getString(R.string.cpf_exists)
            textInputLayouCPF.error = getString(R.string.cpf_exists)
        }

    }

    override fun onError() {
        progressBar.visibility = View.INVISIBLE
        btnCreateAccount.visibility = View.VISIBLE
        // The request code is the login screen's constant. onActivityResult matches on the same
        // constant to decide whether to retry.
        startActivityForResult(Intent(this, ErrorSignUpActivity::class.java), NewLoginActivity.CODE_ERROR_ACTIVITY)
    }

    private fun setTextTerms(){
        // getBlueAndBlack puts the terms string in one font tag and "e" in a second font tag with
        // a different color.
        textViewTems.setTextFromHTML(
            getString(R.string.use_terms).getBlueAndBlack("e"))
    }

    private fun setProblemText(){

        // The result is the problems text followed by the support text, bold and in parentheses,
        // rendered as HTML.
        problem_login.setTextFromHTML(
            getString(R.string.problems_with_login).
                getTitleTwoColors(getString(R.string.access_support)))

        problem_login.setOnClickListener {
            navigateClientSupport()
        }
    }

    private fun afterEditTextConfirmPasswordChange(){
        editTextPasswordConfirmPassword?.addTextChangedListener(AfterTextChangedElapsed {
            // Both passwords are passed so the presenter can compare them. The password listener
            // below also passes the confirmation, so editing either field re-runs its own check.
            presenter?.checkIfPasswordsMatch(
                editTextPassword?.text.toString(),
                editTextPasswordConfirmPassword?.text.toString())
        })
    }

    private fun afterEditTextPasswordChange(){
        editTextPassword?.addTextChangedListener(AfterTextChangedElapsed {
            // The password is trimmed only for this check. doSignUp sends it as typed.
            presenter?.checkPasswordIsValid(
                editTextPassword?.text.toString().trim(),
                editTextPasswordConfirmPassword?.text.toString())
        })
    }

    private fun afterEditTextEmailChange(){
        editTextEmail?.addTextChangedListener(AfterTextChangedElapsed {
            // The email is lowercased and trimmed only for validation. The request carries the raw
            // text.
            presenter?.checkEmailIsValid(editTextEmail?.text.toString().toLowerCase().trim())
        })
    }

    private fun afterEditTextPhoneChange(){
        editTextPhone?.addTextChangedListener(AfterTextChangedElapsed {
            presenter?.checkPhoneNumberIsValid(editTextPhone?.text.toString())
        })
    }

    private fun setOnEditorActionListener(){
        // The "next" action on the CPF field moves focus to the phone field. Returning false for
        // any other action lets the default handling run.
        editTextCPF.setOnEditorActionListener({ v, actionId, event ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    editTextPhone.requestFocus()
                    true
                }

                else -> false
            }
        })
    }

    private fun afterEditTextCPFChange(){
        editTextCPF?.apply {
            addTextChangedListener(AfterTextChangedElapsed {
                // Inside apply, this is editTextCPF, so the check receives its rawText property
                // rather than its text.
                presenter?.checkCPFIsValid(this.rawText)
            })
        }
    }

    private fun afterEditTextNameChange(){
        editTextName?.addTextChangedListener(AfterTextChangedElapsed {
            presenter?.checkNameIsValid(editTextName?.text.toString())
        })
    }

    override fun onNameIsValid() {
        // An empty string clears the error text that the invalid callback set.
        textInputLayoutName.error = ""
        editTextName.removeDrawableRight()
        nameErrorView.visibility = View.GONE
    }

    override fun onNameIsInvalid() {
        textInputLayoutName.error = getString(R.string.write_name)
        editTextName.setDrawableRight(R.drawable.error_icon, this)
        nameErrorView.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result retries. Any other result leaves the form as it was, with the button
        // already visible again from onError.
        if ( requestCode == NewLoginActivity.CODE_ERROR_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // A fresh presenter is attached before doSignUp, because doSignUp does nothing while
            // the presenter is null. doSignUp then runs checkFieldsValid again before sending.
            presenter = NewSignUpPresenter()
            presenter?.onViewAttached(this)
            doSignUp()
        }
    }

    override fun onCPFIsValid() {
        textInputLayouCPF.error = ""
        editTextCPF.removeDrawableRight()
        cpfErrorView.visibility = View.GONE
    }

    override fun onCPFIsInvalid() {
        textInputLayouCPF.error = getString(R.string.cpf_invalid)
        editTextCPF.setDrawableRight(R.drawable.error_icon, this)
        cpfErrorView.visibility = View.VISIBLE
        // cpfErrorView also shows the "CPF exists" message from onSignUpError, so this callback
        // rewrites the text instead of just showing the view. The name and password callbacks
        // leave their views' text untouched.
        cpfErrorView.text = getString(R.string.cpf_invalid)
    }

    override fun onPhoneNumberIsInvalid() {
        textInputLayoutPhone.error = getString(R.string.invalid_phone)
        editTextPhone.setDrawableRight(R.drawable.error_icon, this)
        phoneErrorView.visibility = View.VISIBLE
        // This rewrites the text for the same reason as the CPF callback: phoneErrorView also
        // carries the server's "phone exists" message.
        phoneErrorView.text = getString(R.string.invalid_phone)
    }

    override fun onPhoneNumberIsValid() {
        textInputLayoutPhone.error = ""
        editTextPhone.removeDrawableRight()
        phoneErrorView.visibility = View.GONE
    }

    override fun onEmailInvalid() {
        textInputLayoutEmail.error = getString(R.string.email_invalid)
        editTextEmail.setDrawableRight(R.drawable.error_icon, this)
        emailErrorView.visibility = View.VISIBLE
        // This rewrites the text because emailErrorView also carries the server's "email exists"
        // message.
        emailErrorView.text = getString(R.string.email_invalid)
    }

    override fun onEmailIsValid() {
        textInputLayoutEmail.error = ""
        editTextEmail.removeDrawableRight()
        emailErrorView.visibility = View.GONE
    }

    override fun onPasswordIsInValid() {
        textInputLayoutPawssord.error = getString(R.string.password_invalid)
        editTextPassword.setDrawableRight(R.drawable.error_icon, this)
        passwordErrorView.visibility = View.VISIBLE
    }

    override fun onPasswordIsValid() {
        textInputLayoutPawssord.error = ""
        editTextPassword.removeDrawableRight()
        passwordErrorView.visibility = View.GONE
    }

    override fun onConfirmPasswordInvalid() {
        textInputLayoutConfirmPassword.error = getString(R.string.confirm_password_different)
        editTextPasswordConfirmPassword.setDrawableRight(R.drawable.error_icon, this)
        confirmPasswordErrorView.visibility = View.VISIBLE
    }

    override fun onConfirmPasswordIsValid() {
        textInputLayoutConfirmPassword.error = ""
        editTextPasswordConfirmPassword.removeDrawableRight()
        confirmPasswordErrorView.visibility = View.GONE
    }

    private fun formatPhone(){
        // The formatter gets the phone field wrapped in a WeakReference, not as a direct
        // reference.
        editTextPhone.addTextChangedListener(BrPhoneNumberFormatter(WeakReference(editTextPhone)))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached after the base class's teardown. The field itself is not
        // cleared.
        presenter?.onViewDestroy()
    }

    /**
     * This builds an HTML fragment for setTextFromHTML. The receiver goes in one font tag, and the
     * argument goes in a second, bold font tag, inside parentheses.
     */
    private fun String.getTitleTwoColors(total: String): String =
        "<font color=#000000>$this</font> <b><font color=#3232f9>($total)</font></b>"

    private fun String.getBlueAndBlack(total: String): String =
        "<font color=#3232f9>$this</font> <font color=#999999>$total</font>"

    companion object {

        /**
         * This builds the Intent that other screens use to open this activity. It adds no extras.
         */
        fun callingIntent(context: Context) =
            Intent(context, NewSignUpActivity::class.java)
    }
}
