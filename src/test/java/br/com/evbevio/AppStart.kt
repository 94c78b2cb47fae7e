package br.com.evbevio

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start (README): runs the app in Robolectric from its launcher, lets the splash delay
 * pass, follows each activity the app starts and prints the screen it reached and its texts.
 * Kept out of the default test run; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val launched = Host.launch()
        println("launched ${launched.javaClass.simpleName}")
        val activity = Host.follow(launched, System.getProperty("start.seconds", "15").toInt()) { println(it) }
        println("screen: ${activity.javaClass.simpleName} ${Host.fragments(activity)}")
        println("texts: ${Host.texts(activity.window.decorView)}")
    }
}
