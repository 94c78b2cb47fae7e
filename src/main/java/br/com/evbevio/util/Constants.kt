/*
 * Holds a shared number and a preference key name in a companion.
 */
package br.com.evbevio.util

class Constants {
    companion object {
        val ONE_HUNDRED: Int = 100
        val FIRST_TIME = "isFirstTime"
    }
}
