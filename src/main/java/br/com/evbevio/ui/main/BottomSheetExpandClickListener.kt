/*
 * Expands the wrapped bottom sheet on every click, whatever view was tapped, so one instance can
 * serve several views.
 */
package br.com.evbevio.ui.main

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetExpandClickListener(val bottomSheetBehavior: BottomSheetBehavior<*>) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

    }
}
