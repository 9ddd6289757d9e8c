package com.pellenix.kavikuil.utils

import android.text.InputFilter
import android.widget.EditText

/**
 * Drops emoji (symbol code points) from whatever is typed or pasted; letters, Tamil included,
 * pass.
 */
fun EditText.filterEmoji() {
    filters += InputFilter { source, start, end, _, _, _ ->
        val kept = StringBuilder()
        source.subSequence(start, end).codePoints().forEach {
            if (Character.getType(it) != Character.OTHER_SYMBOL.toInt()) kept.appendCodePoint(it)
        }
        if (kept.length == end - start) null else kept
    }
}
