/*
 * Every screen sets up its controls and reacts to errors.
 */
package br.com.evbevio.ui.base

interface BaseView {
    fun initControls()
    fun onError()
}
