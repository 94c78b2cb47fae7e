@file:JvmName("CodeValidateRequestKt")

package br.com.evbevio.model.request

/**
 * These top-level constants are visible to Java as CodeValidateRequestKt.PHONE and
 * CodeValidateRequestKt.EMAIL.
 */
const val PHONE = "phone"

const val EMAIL = "email"
