/*
 * Singleton click handler: every tap logs RETROCEDEU_REPRODUÇÃO and then calls
 * PlayerManager.rewind, whichever view was clicked.
 */
package br.com.evbevio.ui.main

import android.view.View

import br.com.evbevio.player.PlayerManager
import br.com.evbevio.util.RETROCEDEU_REPRODUÇÃO
import br.com.evbevio.util.logEvent

object RewindClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        logEvent(RETROCEDEU_REPRODUÇÃO)
        PlayerManager.rewind()
    }
}
