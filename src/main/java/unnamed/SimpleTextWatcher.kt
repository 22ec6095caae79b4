package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/**
 * A TextWatcher to override in part. It shows [clearView] (a "clear" button) while the field has
 * text; for a phone field (type 5) it keeps the number grouped as RegexUtils.formatPhone does.
 */
open class SimpleTextWatcher @JvmOverloads constructor(
    private val editText: EditText,
    private val type: Int,
    private val clearView: View? = null
) : TextWatcher {

    private var formatting = false

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        clearView?.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
        if (type == TYPE_PHONE && !formatting) {
            val formatted = RegexUtils.formatPhone(s)
            if (formatted != s.toString()) {
                formatting = true
                s.replace(0, s.length, formatted)
                editText.setSelection(s.length)
                formatting = false
            }
        }
    }

    companion object {
        const val TYPE_PHONE = 5
    }
}
