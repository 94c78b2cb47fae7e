/*
 * Serializable push payload that Gson fills from message data, where an id of 0 means unset.
 */
package br.com.evbevio.pushnotification

import java.io.Serializable

data class PushContent (var title: String? = "",
                        var message: String? = "",
                        var link: String = "",
                        var album_id: Int? = 0,
                        var shelf_id: Int? = 0) : Serializable
