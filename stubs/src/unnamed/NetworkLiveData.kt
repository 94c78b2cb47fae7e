// Stand-in for the connectivity LiveData the app imports as unnamed.NetworkLiveData; no registry
// serves it. It holds whether the device has a connected network.
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData

object NetworkLiveData : LiveData<Boolean>() {

    @Volatile
    private var connectivityManager: ConnectivityManager? = null

    /**
     * Starts following the default network: true when one becomes available, false when it is
     * lost. The state at the time of the call is posted first.
     */
    fun init(context: Context) {
        val manager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager = manager
        postValue(isNetworkAvaiable())
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                postValue(true)
            }

            override fun onLost(network: Network) {
                postValue(false)
            }
        })
    }

    /** Asks the ConnectivityManager now; callable from any thread. False before init. */
    @Suppress("DEPRECATION")
    fun isNetworkAvaiable(): Boolean =
        connectivityManager?.activeNetworkInfo?.isConnected == true
}
