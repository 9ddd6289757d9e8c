/*
 * Bottom-sheet dialog where the signed-in user writes a comment and posts it to the server for one
 * post. The constructor inflates the layout, loads the profile picture from shared preferences and
 * wires a text watcher and the send button. sendComment locks the input while the request is in
 * flight and unlocks it when the request ends. On a successful reply it notifies the optional
 * SelectListener and then closes the sheet. Errors leave the sheet open and show an alert.
 */
package com.pellenix.kavikuil.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.model.Auth
import com.pellenix.kavikuil.utils.AlertUtils
import com.pellenix.kavikuil.utils.NetworkUtils
import com.pellenix.kavikuil.utils.SharedPreferenceUtils
import com.pellenix.kavikuil.utils.filterEmoji

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * postId and userId are passed to the server as given. Either may be null, in which case that
 * field is left out of the request.
 */
class AddCommentDialog(val context: Context, val postId: String?, val userId: String?) {

    // dialog and its views
    private val dialog: BottomSheetDialog
    private val etComment: EditText
    private val ivSend: ImageView
    private val progress: ProgressBar
    private val ivCmntImage: ImageView

    /**
     * Views must be looked up before the watcher and click listener below are attached, because
     * both refer to them.
     */
    init {
        // inflating the dialog layout
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.dialog_add_comment, null)

        // add dialog layout
        dialog = BottomSheetDialog(context)
        dialog.setContentView(dialogLayout)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        // initializing views
        etComment = dialogLayout.findViewById(R.id.et_comment)
        ivSend = dialogLayout.findViewById(R.id.iv_send)
        progress = dialogLayout.findViewById(R.id.progress)
        ivCmntImage = dialogLayout.findViewById(R.id.iv_cmnt_image)

        // filtering emojis
        etComment.filterEmoji()

        // focus the comment box
        etComment.requestFocus()

        // load user picture
        Glide.with(context)
            .load(SharedPreferenceUtils(context).getProfileImage())
            .circleCrop()
            .apply(RequestOptions().placeholder(R.drawable.ic_profile))
            .into(ivCmntImage)

        // show the send button only if the comment box is not empty
        etComment.addTextChangedListener(object : TextWatcher {
            // The text is trimmed before the check, so typing only spaces, for example "   ",
            // counts as empty and keeps the send button hidden.
            override fun afterTextChanged(s: Editable?) {
                ivSend.visibility = if (etComment.text.toString().trim().isNotEmpty())
                    View.VISIBLE else View.GONE
            }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // send comment
        ivSend.setOnClickListener { sendComment() }
    }

    /**
     * Does nothing but show a toast when offline. Otherwise it sends the trimmed comment text with
     * the name and picture stored in shared preferences.
     */
    private fun sendComment() {

        // check if device is connected to network
        if (NetworkUtils().isOnline(context)) {

            // Disabling the box and hiding send while the progress bar shows keeps the same
            // comment from being submitted twice before the reply arrives.
            etComment.isEnabled = false
            progress.visibility = View.VISIBLE
            ivSend.visibility = View.GONE

            // getting instance of shared preference manager
            val sharedPref = SharedPreferenceUtils(context)

            // calling api interface
            Api().getApiInterface(context).addComment(
                sharedPref.getAccessId(),
                postId,
                etComment.text.toString().trim(),
                sharedPref.getName(),
                sharedPref.getProfileImage(),
                userId
            ).enqueue(object : Callback<Auth> {
                // The UI is restored first, so editing is re-enabled whatever the reply says. An
                // error code of 0 means success. If the reply has no body or no message, the !!
                // throws and the catch shows a generic alert instead.
                override fun onResponse(call: Call<Auth>, response: Response<Auth>) {
                    try {
                        etComment.isEnabled = true
                        progress.visibility = View.GONE
                        ivSend.visibility = View.VISIBLE
                        if (response.body()!!.error == 0) {
                            // The listener runs before the dismiss, and with no listener set the
                            // sheet still closes.
                            selectListener?.onSelected()
                            dialog.dismiss()
                        } else {
                            AlertUtils().showAlert(context,
                                response.body()!!.message!!)
                        }
                    } catch (e: Exception) {
                        AlertUtils().showAlert(context,
                        "Something went wrong!\n\nError:" + e)
                    }
                }
                // Called when the request could not complete or the reply could not be parsed. The
                // comment text stays in the box so the user can try again.
                override fun onFailure(call: Call<Auth>, t: Throwable) {
                    etComment.isEnabled = true
                    progress.visibility = View.GONE
                    ivSend.visibility = View.VISIBLE
                    AlertUtils().showAlert(context,
                    "Oops! Something went wrong!\n\nError:" + t)
                }
            })
        } else {
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }

    // show dialog
    fun show() {
        dialog.show()
    }

    fun setCancelable(value: Boolean) {
        dialog.setCancelable(value)
    }

    // dismiss the dialog
    fun dismiss() {
        if (dialog.isShowing)
            dialog.dismiss()
    }

    // called after a comment was posted
    interface SelectListener {
        fun onSelected()
    }

    // selected listener
    private var selectListener: SelectListener? = null

    // set select listener
    fun setOnSelectListener(selectListener: SelectListener) {
        this.selectListener = selectListener
    }
}
