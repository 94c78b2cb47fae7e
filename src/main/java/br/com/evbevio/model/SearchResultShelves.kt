/*
 * Holds one shelf search hit: its id, its title and its creation time as text.
 */
package br.com.evbevio.model

import java.io.Serializable

data class SearchResultShelves(
    var created_at: String,
    var id: Int,
    var title: String
) : Serializable
