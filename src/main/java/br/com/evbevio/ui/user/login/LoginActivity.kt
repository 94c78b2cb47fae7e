/*
 * Shows the first login step: the create-account and email-login buttons go to navigation helpers,
 * and an update check with Google Play runs at the same time. initControls must run after
 * setContentView, because the button lookups need the inflated layout. The check is asynchronous,
 * and its success listener starts an immediate update flow only when an update is available and
 * that update type is allowed.
 */
package br.com.evbevio.ui.user.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import br.com.evbevio.R
import br.com.evbevio.application.MainApplication
import br.com.evbevio.ui.base.BaseActivity
import br.com.evbevio.util.navigation.navigateNewLogin
import br.com.evbevio.util.navigation.navigateNewSignUp
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

class LoginActivity : BaseActivity() {

    //region Variables

    var appUpdateManager: AppUpdateManager? = null

    /**
     * Pending result of the Play update query, whose success listener reads appUpdateManager again
     * when it fires.
     */
    var appUpdateInfoTask: Task<AppUpdateInfo>? = null

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_step_one)
        initControls()
    }
    override fun initControls() {
        configureButtonCreateAccount()
        configureButtonLoginByEmail()
        checkVersion()
    }

    /*Para Fazer Updage pela versão via Google Action*/
    private fun checkVersion() {
        // Built from the application object rather than this activity, and rebuilt every time
        // initControls runs.
        appUpdateManager = AppUpdateManagerFactory.create(MainApplication.application)
        appUpdateInfoTask = appUpdateManager?.appUpdateInfo
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // Request code 22 goes with the flow, but onActivityResult only calls super, so
                // the outcome is not read here.
                appUpdateManager?.startUpdateFlowForResult(
                    appUpdateInfo, AppUpdateType.IMMEDIATE, this, 22
                )
            }
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onResume() {
        super.onResume()
    }
    private fun configureButtonLoginByEmail() {
        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            navigateNewLogin()
        }
    }
    /**
     * Wires btnCreateAccount to the sign-up flow.
     */
    private fun configureButtonCreateAccount() {
        findViewById<Button>(R.id.btnCreateAccount).setOnClickListener {
            navigateNewSignUp()
        }
    }

    companion object {
        fun callingIntent(context: Context): Intent {
            return Intent(context, LoginActivity::class.java)
        }
    }
}
