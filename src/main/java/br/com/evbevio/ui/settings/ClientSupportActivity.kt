/*
 * Hosts ClientSupportFragment as a standalone screen, started from the Intent that callingIntent
 * builds.
 */
package br.com.evbevio.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle

import br.com.evbevio.R
import br.com.evbevio.ui.base.BaseActivity

class ClientSupportActivity : BaseActivity() {
    companion object {
        fun callingIntent(context: Context) = Intent(context, ClientSupportActivity::class.java)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_support)
        openFragment(ClientSupportFragment())
    }

    /**
     * Finishes the activity on back instead of deferring to the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onError() {
        super.onError()
    }

    override fun initControls() {
    }
}
