// Stand-in for the connectivity LiveData the app imports as unnamed.NetworkLiveData; no registry
// serves it. It holds whether the device has a connected network.
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData

object NetworkLiveData : LiveData<Boolean>() {

    @Volatile
    private var connectivityManager: ConnectivityManager? = null

    /** Each change is its own message to the main thread, so none waits on an earlier one. */
    private fun post(connected: Boolean) {
        Handler(Looper.getMainLooper()).post { value = connected }
    }

    /**
     * Starts following the default network: true when one becomes available, false when it is
     * lost. The state at the time of the call is posted first.
     */
    fun init(context: Context) {
        val manager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager = manager
        post(isNetworkAvaiable())
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                post(true)
            }

            override fun onLost(network: Network) {
                post(false)
            }
        })
    }

    /** Asks the ConnectivityManager now; callable from any thread. False before init. */
    @Suppress("DEPRECATION")
    fun isNetworkAvaiable(): Boolean =
        connectivityManager?.activeNetworkInfo?.isConnected == true
}
