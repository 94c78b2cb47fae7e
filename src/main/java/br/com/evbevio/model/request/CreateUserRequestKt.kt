@file:JvmName("CreateUserRequestKt")

package br.com.evbevio.model.request

/**
 * The value equals the name; Java sees it as CreateUserRequestKt.CREATE_USER_REQUEST.
 */
const val CREATE_USER_REQUEST = "CREATE_USER_REQUEST"
