/*
 * A like toggle: each click flips isChecked, swaps the image between the checked and unchecked
 * drawables, and then passes the new state to the registered listener. setLike and setDislike
 * change state and image without calling the listener. setAlpha greys the icon with a tint and
 * leaves isChecked as it is.
 */
package br.com.evbevio.util.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import br.com.evbevio.R
import kotlinx.android.synthetic.main.custom_like_button.view.*

class LikeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private var listener: ((Boolean) -> Unit)? = null

    // Writing this directly does not change the image, but setLike and setDislike keep the two in
    // step.
    var isChecked: Boolean = false

    init {
        inflate(context, R.layout.custom_like_button, this)
        setOnClickListener {
            if (!isChecked) {
                imgLike.setImageResource(R.drawable.like_checked)
                isChecked = true
            } else {
                isChecked = false
                imgLike.setImageResource(R.drawable.like_unchecked)
            }
            listener?.invoke(isChecked)
        }
        isChecked = false
        imgLike.setImageResource(R.drawable.like_unchecked)
    }

    fun setAlpha() {
        imgLike.setImageResource(R.drawable.like_unchecked)
        // Later setLike calls keep this tint, since nothing here resets it.
        imgLike.imageTintList = ContextCompat.getColorStateList(context, R.color.brownish_gray_50)
    }
    
    fun setLike() {
        imgLike.setImageResource(R.drawable.like_checked)
        isChecked = true
    }
    
    fun setDislike() {
        isChecked = false
        imgLike.setImageResource(R.drawable.like_unchecked)
    }

    fun setOnCheckedListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }
}
