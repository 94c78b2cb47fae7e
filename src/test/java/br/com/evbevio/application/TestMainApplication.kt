package br.com.evbevio.application

import br.com.evbevio.Host
import com.google.firebase.FirebaseApp

/**
 * Robolectric creates no manifest providers, so FirebaseInitProvider's part (initialising the
 * default FirebaseApp) is done here, before MainApplication.onCreate. Robolectric picks this class
 * by name in place of MainApplication. The stand-in API server is up before the app's first request.
 */
class TestMainApplication : MainApplication() {

    override fun onCreate() {
        // FirebaseApp's instances are static and outlive each test's application.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this)
        Host.server
        super.onCreate()
    }
}
