/*
 * Wraps a shelf's ShelfData payload in a single serializable field.
 */
package br.com.evbevio.model

import java.io.Serializable

data class Shelf(
    var data: ShelfData
) : Serializable
