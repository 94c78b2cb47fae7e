package br.com.evbevio.application

import com.google.firebase.FirebaseApp

/**
 * Robolectric creates no manifest providers, so FirebaseInitProvider's part (initialising the
 * default FirebaseApp) is done here, before MainApplication.onCreate. Robolectric picks this class
 * by name in place of MainApplication.
 */
class TestMainApplication : MainApplication() {

    override fun onCreate() {
        // FirebaseApp's instances are static and outlive each test's application.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this)
        super.onCreate()
    }
}
