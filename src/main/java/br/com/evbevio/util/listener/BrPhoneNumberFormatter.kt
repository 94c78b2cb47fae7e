package br.com.evbevio.util.listener

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference

/**
 * Masks a Brazilian phone number as it is typed: "(11) 8765-4321" for 10 digits and
 * "(11) 98765-4321" for 11. Anything that is not a digit is dropped and at most 11 digits are
 * kept.
 */
class BrPhoneNumberFormatter(private val weakEditText: WeakReference<EditText>) : TextWatcher {

    // setText below fires this watcher again; the flag stops that inner call.
    private var isUpdating = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (isUpdating || s == null) return
        val formatted = format(s.toString().filter { it.isDigit() }.take(MAX_DIGITS))
        if (formatted == s.toString()) return
        val editText = weakEditText.get() ?: return
        isUpdating = true
        editText.setText(formatted)
        editText.setSelection(formatted.length)
        isUpdating = false
    }

    private fun format(digits: String): String {
        if (digits.isEmpty()) return ""
        if (digits.length <= 2) return "($digits"
        val ddd = digits.substring(0, 2)
        val number = digits.substring(2)
        // 9 digits after the area code is a mobile number: five before the hyphen, otherwise four.
        val split = if (number.length == 9) 5 else 4
        return if (number.length <= split) {
            "($ddd) $number"
        } else {
            "($ddd) ${number.substring(0, split)}-${number.substring(split)}"
        }
    }

    companion object {
        private const val MAX_DIGITS = 11
    }
}
