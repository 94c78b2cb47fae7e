/*
 * Shows the sign-up failure screen and reports the user's choice back to the activity that started
 * it. The try-again button finishes with RESULT_OK, while the close icon and onError both leave
 * through onBackPressed.
 */
package br.com.evbevio.ui.user.signup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseActivity

class ErrorSignUpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_singup_error)
        initControls()
    }

    override fun initControls() {
        findViewById<Button>(R.id.btnTryAgain).setOnClickListener {
            // RESULT_OK tells the caller to retry. The back path keeps the default result,
            // RESULT_CANCELED.
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<ImageView>(R.id.close).setOnClickListener { onBackPressed() }
    }

    override fun onError() = onBackPressed()

    companion object {
        fun callingIntent(context: Context) = Intent(context, ErrorSignUpActivity::class.java)
    }
}
