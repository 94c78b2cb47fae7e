/*
 * Lets PlayerManager ask its host to rebuild the notification for an action.
 */
package br.com.evbevio.player

interface PlayerManagerCallback {
    fun buildNotification(action: String)
}
