/*
 * Shows the login error screen, which other screens open through the explicit Intent built by
 * callingIntent.
 */
package br.com.evbevio.ui.user.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseActivity

class ErrorLoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_error)
        initControls()
    }

    override fun initControls() {
        // The try-again button only goes back, so the activity that opened this screen handles the
        // retry.
        findViewById<Button>(R.id.btnTryAgain).setOnClickListener {
            onBackPressed()
        }
    }

    companion object {
        fun callingIntent(context: Context): Intent {
            return Intent(context, ErrorLoginActivity::class.java)
        }
    }
}
