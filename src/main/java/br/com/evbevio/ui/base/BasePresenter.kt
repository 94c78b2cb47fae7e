/*
 * Presenters get their view in onViewAttached and drop it in onViewDestroy.
 */
package br.com.evbevio.ui.base

interface BasePresenter<T : BaseView> {
    fun onViewAttached(view: T)
    fun onViewDestroy()
}
