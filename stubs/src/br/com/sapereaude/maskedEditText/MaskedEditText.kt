// Stand-in for a masked input field (br.com.sapereaude.maskedEditText.MaskedEditText), which no
// registry serves here. The mask comes from app:mask (res/values/attrs_stubs.xml), '#' is a digit.
package br.com.sapereaude.maskedEditText

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import br.com.evbevio.R

class MaskedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val mask: String? = context.obtainStyledAttributes(
        attrs, R.styleable.MaskedEditText, defStyleAttr, 0
    ).run {
        try {
            getString(R.styleable.MaskedEditText_mask)
        } finally {
            recycle()
        }
    }

    private val digitCount = mask?.count { it == DIGIT } ?: 0

    /** The typed digits without the mask's characters; the text as is when there is no mask. */
    val rawText: String
        get() {
            val current = text?.toString() ?: ""
            return if (mask.isNullOrEmpty()) current else current.filter { it.isDigit() }.take(digitCount)
        }

    init {
        if (!mask.isNullOrEmpty()) addTextChangedListener(MaskWatcher(mask))
    }

    /** Puts the digits of the text into the mask after every change, keeping the cursor after the same digit. */
    private inner class MaskWatcher(private val mask: String) : TextWatcher {
        private var formatting = false

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable) {
            if (formatting) return
            val cursor = selectionEnd.coerceIn(0, s.length)
            val digitsBeforeCursor = s.subSequence(0, cursor).count { it.isDigit() }
            val digits = s.filter { it.isDigit() }.take(digitCount)
            val formatted = format(digits.toString())
            if (formatted != s.toString()) {
                // The mask's own characters go in past the filters (a numeric inputType drops them).
                val filters = s.filters
                formatting = true
                s.filters = emptyArray()
                s.replace(0, s.length, formatted)
                s.filters = filters
                formatting = false
            }
            setSelection(positionAfterDigits(formatted, digitsBeforeCursor))
        }

        // Literal characters are written only when a digit follows them.
        private fun format(digits: String): String {
            val out = StringBuilder()
            var next = 0
            for (c in mask) {
                if (next == digits.length) break
                if (c == DIGIT) out.append(digits[next++]) else out.append(c)
            }
            return out.toString()
        }

        private fun positionAfterDigits(formatted: String, digits: Int): Int {
            if (digits == 0) return 0
            var seen = 0
            formatted.forEachIndexed { index, c ->
                if (c.isDigit() && ++seen == digits) return index + 1
            }
            return formatted.length
        }
    }

    private companion object {
        const val DIGIT = '#'
    }
}
