/*
 * Lets a listener learn that a countdown has finished.
 */
package br.com.evbevio.util

interface CountDownCallback {
    fun onFinishCountDown()
}
