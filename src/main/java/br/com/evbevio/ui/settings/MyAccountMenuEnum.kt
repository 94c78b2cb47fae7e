/*
 * Lists the account menu entries, each with a label shown as row text and a drawable icon. The
 * adapter shows them in this declared order and picks each tap's action by constant.
 */
package br.com.evbevio.ui.settings

import androidx.annotation.DrawableRes

import br.com.evbevio.R

enum class MyAccountMenuEnum(val description: String, @DrawableRes val iconId: Int) {

    DETAIL(description = "Detalhes da Conta", iconId = R.drawable.icon_detail),
    TERMS(description = "Termos de Uso", iconId = R.drawable.icon_terms),
    LICENCE(description = "Licenças", iconId = R.drawable.icon_licence),
    POLITICS(description = "Política de Privacidade", iconId = R.drawable.locked_blue),
    CLIENT_SUPPORT(description = "Suporte ao Cliente", iconId = R.drawable.icon_client_support),
    EXIT(description = "Sair", iconId = R.drawable.logout)

}
