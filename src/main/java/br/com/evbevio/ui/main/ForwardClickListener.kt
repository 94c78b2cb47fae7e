/*
 * Singleton click handler: every tap logs AVANÇOU_REPRODUÇÃO and then calls PlayerManager.foward,
 * whichever view was clicked.
 */
package br.com.evbevio.ui.main

import android.view.View

import br.com.evbevio.player.PlayerManager
import br.com.evbevio.util.AVANÇOU_REPRODUÇÃO
import br.com.evbevio.util.logEvent

object ForwardClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        logEvent(AVANÇOU_REPRODUÇÃO)
        PlayerManager.foward()
    }
}
