/*
 * Confirmation screen shown after a reset request succeeds. Its button goes to the login screen,
 * and onError just returns to the previous screen.
 */
package br.com.evbevio.ui.user.login

import android.content.Context
import android.content.Intent
import android.os.Bundle

import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseActivity
import br.com.evbevio.util.navigation.navigateNewLogin

import kotlinx.android.synthetic.main.activity_success_reset.*

class SuccessResetActivity : BaseActivity() {

    companion object {
        fun callingIntent(context: Context) =
            Intent(context, SuccessResetActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_success_reset)
        initControls()
    }

    override fun initControls() {
        btnBackToLogin.setOnClickListener {
            navigateNewLogin()
        }
    }

    // This screen sends no request, so there is nothing to retry and an error simply closes it
    // through onBackPressed.
    override fun onError() {
        onBackPressed()
    }
}
