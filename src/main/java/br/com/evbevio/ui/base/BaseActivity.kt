/*
 * Shared screen helpers for activities: a short snackbar on rootLayout, the status bar color and
 * its light-icon flag, and fragment transactions into container_main that push a back-stack entry.
 * onError builds an ErrorFragment, gives it the current onErrorListener and shows it through
 * openFragment. The listener is read when onError runs, so one set afterwards never reaches that
 * error screen.
 */
package br.com.evbevio.ui.base

import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import br.com.evbevio.R
import br.com.evbevio.ui.search.ErrorFragment
import com.google.android.material.snackbar.Snackbar

abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Copied into each ErrorFragment that onError creates; while null, the error fragment gets a
     * null listener.
     */
    var onErrorListener: ErrorFragment.OnErrorListener? = null

    fun showSnack(message: String) {
        val snackbar = Snackbar.make(findViewById(R.id.rootLayout), message, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    fun changeStatusBarColor(color: Int) {
        window.run {
            // statusBarColor only takes effect with this flag set. color is a resolved color
            // value, not a resource id, as HomeFragment passes ContextCompat.getColor.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = color
        }
    }

    fun setToolbarTranslucent() {
        // The flag exists from API 23; OR keeps the other flags and turns the status bar icons
        // dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    fun removeToolbarTranslucent() {
        // Assigning instead of clearing resets every systemUiVisibility flag, not only the
        // light-status-bar one.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }


    fun openFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(fragment.javaClass.simpleName)
        transaction.replace(R.id.container_main, fragment)
        // Does not throw after onSaveInstanceState, but the change can be lost on state restore.
        transaction.commitAllowingStateLoss()
    }

    fun addFragment(fragment: Fragment) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.addToBackStack(fragment.javaClass.simpleName)
        // Unlike openFragment, add leaves the current fragment in the container under the new one.
        transaction.add(R.id.container_main, fragment)
        transaction.commitAllowingStateLoss()
    }

    override fun onError() {
        val errorFragment = ErrorFragment.newInstance()
        errorFragment.onError = onErrorListener
        openFragment(errorFragment)
    }
}
