/*
 * Generic check: isValid reports whether an input of type T passes.
 */
package br.com.evbevio.validator

interface Validator<T> {
    fun isValid(input: T) : Boolean
}
