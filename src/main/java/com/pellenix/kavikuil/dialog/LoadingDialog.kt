/*
 * Full-width, untitled progress dialog with a transparent window and a message line. It cannot be
 * cancelled by the user, so it stays until close is called.
 */
package com.pellenix.kavikuil.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.pellenix.kavikuil.R

/**
 * loading alert dialog
 */
class LoadingDialog(val context: Context) {

    // dialog and its views
    private val dialog: Dialog
    private val tvMessage: TextView

    init {

        dialog = Dialog(context)
        // Window features must be requested before setContentView, which is why this comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        @SuppressLint("InflateParams")
        val dialogLayout: View = inflater.inflate(R.layout.dialog_progress, null, false)

        // With both cancel paths turned off, neither back nor an outside tap closes the dialog, so
        // only close() removes it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setContentView(dialogLayout)
        // A transparent window background means only the layout's own drawing shows around the
        // content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Makes the window span the screen width while its height follows the layout.
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        this.tvMessage = dialogLayout.findViewById(R.id.tv_message)
    }

    /**
     * setMessage may be called before or after.
     */
    fun show() { dialog.show() }

    /**
     * dismiss on a dialog that is not showing has no effect, so close can be called more than
     * once.
     */
    fun close() { dialog.dismiss() }

    fun setMessage(message: String) { tvMessage.text = message }

}
