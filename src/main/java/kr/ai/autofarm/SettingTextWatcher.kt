/*
 * Colors an EditText red while its text differs from a reference value and black when it matches,
 * then notifies the owning EditSettingsActivity after every edit.
 */
package kr.ai.autofarm

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class SettingTextWatcher(
    private val compareValue: () -> Any?,
    private val editText: EditText,
    private val owner: EditSettingsActivity
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        val inputText = s.toString()
        // compareValue is called again on each edit, so the reference can change between edits.
        val origin = compareValue()

        // The comparison follows the reference's type. For Int 12, "12" counts as unchanged, but
        // "12.0" parses to null and counts as changed. For Float 1.5, "1.50" counts as unchanged.
        // A null or other-typed reference always counts as changed.
        val isChanged = when (origin) {
            is Int -> inputText.toIntOrNull() != origin
            is Float -> inputText.toFloatOrNull() != origin
            is String -> inputText != origin
            else -> true
        }

        editText.setTextColor(
            if (isChanged) Color.RED else Color.BLACK
        )
        owner.onSettingChanged()

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
