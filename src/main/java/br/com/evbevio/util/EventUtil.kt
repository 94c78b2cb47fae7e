/*
 * Declares analytics event names and sends each event to both Firebase Analytics and Crashlytics
 * Answers. Both functions reach the app-wide context through MainApplication, so callers need no
 * Context. When the stored user id is not null, it is attached as "user" to the Firebase bundle
 * only. logEventWithParams also sends an "ID" value to both services.
 */
package br.com.evbevio.util

import android.os.Bundle

import br.com.evbevio.application.MainApplication

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent

/**
 * These values are passed unchanged as event names to both services.
 */
const val ACESSOU_HOME = "acessou_home"
const val ACESSOU_FAVORITOS = "acessou_favoritos"
const val ACESSOU_OFFLINE = "acessou_offline"
const val ACESSOU_BIBLIOTECA = "acessou_biblioteca"
const val ACESSOU_BUSCA = "acessou_busca"
const val ACESSOU_DETALHE_ALBUM = "acessou_detalhe_de_um_álbum"
const val TOCOU_FAIXA = "tocou_faixa"
const val MARCOU_FAIXA_COMO_ESCUTADA = "marcou_faixa_como_escutada"
const val MARCOU_FAIXA_COMO_NAO_ESCUTADA = "marcou_faixa_como_não_escutada"
const val BAIXOU_FAIXA = "baixou_faixa"
const val ACESSOU_SUPORTE = "acessou_suporte"
const val LIGOU_PARA_O_SUPORTE = "ligou_para_o_suporte"
const val CURTIU_FAIXA = "curtiu_faixa"
const val DESCURTIU_FAIXA = "descurtiu_faixa"
const val AVANÇOU_REPRODUÇÃO = "avançou_reprodução"
const val RETROCEDEU_REPRODUÇÃO = "retrocedeu_reprodução"
const val MUDOU_VELOCIDADE = "mudou_velocidade_de_reprodução"
const val ERRO_TOCAR_FAIXA = "erro_ao_tocar_faixa"
const val ACESSOU_MINHA_CONTA = "acessou_minha_conta"
const val LOGOU = "logou"
const val LOGOU_EMAIL = "logou_com_email"
const val LOGOU_PHONE = "logou_com_telefone"
const val CADASTROU = "cadastrou"
const val SOLICITOU_RESET_DE_SENHA = "solicitou_reset_de_senha"
const val DESLOGOU = "deslogou"
const val USUARIO_OUVIU_FAIXA = "usuario_ouviu_faixa"

fun logEvent(event: String) {

    val bundle = Bundle()

    // getIdUser returns an empty string when no id is saved, so this let skips only a null and may
    // still add an empty "user".
    MainApplication.application.applicationContext.getIdUser()?.let {
        bundle.putString("user", it)
    }

    MainApplication.application.firebaseAnalytics.logEvent(event, bundle)
    Answers.getInstance().logCustom(CustomEvent(event))
}

fun logEventWithParams(event: String, id: String) {

    val bundle = Bundle()
    bundle.putString("ID", id)

    MainApplication.application.applicationContext.getIdUser()?.let {
        bundle.putString("user", it)
    }

    MainApplication.application.firebaseAnalytics.logEvent(event, bundle)
    // Answers receives the id as a custom attribute, while Firebase gets it in the bundle.
    Answers.getInstance().logCustom(CustomEvent(event).putCustomAttribute("ID", id))
}
