/*
 * Context extensions that build an Intent through the target activity's callingIntent factory and
 * start it from the receiving context. The login and home routes set CLEAR_TASK with NEW_TASK, so
 * the new activity starts a fresh task and the back stack is emptied. The other routes push on top
 * of the current stack. The route and home calls also attach the link, album id and shelf id as
 * extras for the target to read.
 */
package br.com.evbevio.util.navigation

import android.content.Context
import android.content.Intent

import br.com.evbevio.route.RouteActivity
import br.com.evbevio.ui.main.MainActivity
import br.com.evbevio.ui.settings.ClientSupportActivity
import br.com.evbevio.ui.user.login.LoginActivity
import br.com.evbevio.ui.user.login.NewLoginActivity
import br.com.evbevio.ui.user.login.ResetPasswordActivity
import br.com.evbevio.ui.user.login.SuccessResetActivity
import br.com.evbevio.ui.user.signup.NewSignUpActivity

fun Context.navigateToRoute(link: String? = "", albumId: Int? = 0, shelfId: Int? = 0) {
    // link and albumId reach callingIntent and are also written again as LINK and ALBUM_ID extras,
    // while shelfId travels only as an extra.
    val intent = RouteActivity.callingIntent(this, link, albumId).apply {
        putExtra("LINK",link)
        putExtra("ALBUM_ID",albumId)
        putExtra(MainActivity.SHELF_ID,shelfId)
    }
    startActivity(intent)
}

fun Context.navigateToLogin() {
    val intent = LoginActivity.callingIntent(this)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
}

fun Context.navigateToHome(link : String? = "", albumId : Int? = 0, shelfId : Int? = 0) {
    val intent = MainActivity.callingIntent(this)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        .apply {
            putExtra("LINK", link)
            putExtra("ALBUM_ID", albumId)
            putExtra(MainActivity.SHELF_ID, shelfId)
        }
    startActivity(intent)
}

fun Context.navigateClientSupport() {
    startActivity(ClientSupportActivity.callingIntent(this))
}

fun Context.navigateNewSignUp() {
    startActivity(NewSignUpActivity.callingIntent(this))
}

fun Context.navigateNewLogin() {
    startActivity(NewLoginActivity.callingIntent(this))
}

fun Context.navigateResetPassword() {
    startActivity(ResetPasswordActivity.callingIntent(this))
}

fun Context.navigateSuccessReset() {
    startActivity(SuccessResetActivity.callingIntent(this))
}
