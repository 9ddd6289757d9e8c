/*
 * Helpers that show a message to the user, either as a dialog closed by its OK button or as a
 * short toast.
 */
package com.pellenix.kavikuil.utils

import android.app.AlertDialog
import android.content.Context
import android.widget.Toast

class AlertUtils {

    fun showAlert(context: Context, message: String) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
