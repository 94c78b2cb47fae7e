package br.com.evbevio.application

import br.com.evbevio.Host
import com.google.firebase.FirebaseApp
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric

/**
 * Robolectric creates no manifest providers, so their part (FirebaseInitProvider initialising the
 * default FirebaseApp, PicassoProvider handing Picasso its context) is done here, before
 * MainApplication.onCreate. Robolectric picks this class by name in place of MainApplication.
 * The stand-in API server is up before the app's first request.
 */
class TestMainApplication : MainApplication() {

    override fun onCreate() {
        // FirebaseApp's instances are static and outlive each test's application.
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(this)
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Host.server
        super.onCreate()
    }
}
