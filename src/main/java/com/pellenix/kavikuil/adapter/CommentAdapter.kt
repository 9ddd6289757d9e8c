/*
 * Shows a list of comments, each row with the author name, a reformatted date, the comment text
 * and a round profile picture, plus an overflow icon that opens a per-comment menu. The menu
 * depends on ownership: if the comment's userId equals the stored accessId, only delete is
 * offered; otherwise only report is offered. Delete runs in order: confirmation dialog, network
 * check, loading dialog, then the Retrofit removeComment call. A success reply removes the row
 * from the same mutable list the caller passed in. Report opens a mail chooser prefilled with the
 * comment id.
 */
package com.pellenix.kavikuil.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.dialog.LoadingDialog
import com.pellenix.kavikuil.model.Auth
import com.pellenix.kavikuil.model.Comments.CommentList
import com.pellenix.kavikuil.utils.AlertUtils
import com.pellenix.kavikuil.utils.NetworkUtils
import com.pellenix.kavikuil.utils.SharedPreferenceUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The caller's list is modified in place on deletion, so the caller's reference reflects removed
 * comments afterwards.
 */
class CommentAdapter(val context: Context, val comments: MutableList<CommentList>)
    :RecyclerView.Adapter<CommentAdapter.ItemViewHolder>() {

    /**
     * Only used to read accessId for the ownership check in moreMenu; deleteComment reads accessId
     * from its own instance.
     */
    val pref = SharedPreferenceUtils(context)

    override fun getItemCount(): Int {
        return comments.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Name and date are joined by a bullet; a null or unparseable createdAt yields an empty
        // date, leaving just the name and bullet.
        holder.tvUserName.text = "${comments[position].name} \u2022 ${getParseDate(comments[position].createdAt)}"
        holder.tvComments.text = comments[position].comment

        // The ic_profile placeholder is shown while the image loads.
        Glide.with(context)
            .load(comments[position].profileImage)
            .circleCrop()
            .apply(RequestOptions().placeholder(R.drawable.ic_profile))
            .into(holder.ivProfile)

        holder.ivMoreOption.setOnClickListener {
            // The position is read when the icon is tapped, not when the row was bound, so rows
            // shifted by an earlier deletion still pass their current index and item.
            moreMenu(holder, comments[holder.adapterPosition], holder.adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_comments, parent, false)
        return ItemViewHolder(view)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvUserName: TextView = view.findViewById(R.id.tv_name)
        val tvComments: TextView = view.findViewById(R.id.tv_comment)
        val ivProfile: ImageView = view.findViewById(R.id.iv_cmt_profile)
        val ivMoreOption: ImageView = view.findViewById(R.id.iv_more_option)
    }

    /**
     * Converts a server timestamp of pattern yyyy-MM-dd HH:mm:ss into dd MMM yy, with month names
     * in the device's default locale. A null input returns an empty string at once; a
     * ParseException is logged and also leaves the result empty.
     */
    private fun getParseDate(dateText: String?): CharSequence {
        val inFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val outFormat = SimpleDateFormat("dd MMM yy", Locale.getDefault())

        var result = ""
        if (null == dateText) {
            return ""
        }
        try {
            result = outFormat.format(inFormat.parse(dateText)!!)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Inflates the shared kavithai_list_menu and shows or hides its items per comment; the edit
     * item is hidden in both branches.
     */
    private fun moreMenu(holder: ItemViewHolder, comment: CommentList, adapterPosition: Int) {
        val menu = PopupMenu(context, holder.ivMoreOption)
        val inflater = menu.menuInflater
        inflater.inflate(R.menu.kavithai_list_menu, menu.menu)


        val delete = menu.menu.findItem(R.id.action_delete)
        val report = menu.menu.findItem(R.id.action_report)
        val update = menu.menu.findItem(R.id.action_edit)

        // Ownership is decided only by equality of the comment's userId with the signed-in
        // accessId.
        if(comment.userId == pref.accessId) {
            delete.isVisible = true
            update.isVisible = false
            report.isVisible = false
        }else {
            delete.isVisible = false
            update.isVisible = false
            report.isVisible = true
        }

        menu.setOnMenuItemClickListener { item ->
            when(item.itemId) {
                R.id.action_delete -> {
                    confirmDelete(holder, comment, adapterPosition)
                }
                R.id.action_report -> {
                    // Restrict the chooser to mail apps while keeping the SEND extras
                    val selectorIntent = Intent(Intent.ACTION_SENDTO)
                    // The mailto selector limits resolution to email apps while the SEND intent
                    // supplies the recipient, subject and body.
                    selectorIntent.data = Uri.parse("mailto:")
                    val sendIntent = Intent(Intent.ACTION_SEND)
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@appmaker.example"))
                    // Subject and body both carry the comment id so the report identifies which
                    // comment it refers to.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "KaviKuil - Comment REPORT | ${comment.id}")
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "CID:${comment.id}\n\nWrite Remarks:\n")
                    sendIntent.selector = selectorIntent
                    context.startActivity(Intent.createChooser(sendIntent, "Send Report to KaviKuil"))
                }
            }

            // Returning true marks every menu click as handled, including ids matched by neither
            // branch.
            true
        }

        menu.show()
    }

    /**
     * Nothing is deleted unless the user taps Yes; No only dismisses the dialog.
     */
    private fun confirmDelete(holder: ItemViewHolder, comment: CommentList, adapterPosition: Int) {
        val builder = AlertDialog.Builder(context)

        builder.setTitle("Confirm Delete")
        builder.setMessage("Are you sure you want to delete this comment?")

        builder.setPositiveButton("Yes") { dialog, which ->
            deleteComment(holder, comment, adapterPosition)
            dialog.dismiss()
        }

        builder.setNegativeButton("No") { dialog, _ ->
            dialog.dismiss()
        }
        builder.show()
    }

    /**
     * Offline, only a toast is shown and no request is sent. Online, a loading dialog stays up
     * until the call either responds or fails.
     */
    private fun deleteComment(holder: ItemViewHolder, comment: CommentList, adapterPosition: Int) {
        val isNetworkAvailable =  NetworkUtils().isOnline(context)
        if(isNetworkAvailable) {
            val dialog = LoadingDialog(context)
            dialog.setMessage("Deleting...")
            dialog.show()

            val apiInterface =  Api().getApiInterface(context)
            val accessId = SharedPreferenceUtils(context).accessId
            // A null comment id throws here, before any request is made, and the loading dialog
            // already shown stays open.
            val cid = comment.id!!
            val call = apiInterface.removeComment(accessId, cid)

            call.enqueue(object : Callback<Auth> {
                override fun onResponse(call: Call<Auth>, response: Response<Auth>) {
                    // The loading dialog is closed first on both the response and failure paths.
                    dialog.close()
                    try {
                        // An error value of 0 means success. A null body or null message throws,
                        // and that exception is caught below and shown as a toast.
                        if(response.body()!!.error == 0) {
                            // Removes by the index captured when the menu was opened, then
                            // notifies so only that row animates out.
                            comments.removeAt(adapterPosition)
                            notifyItemRemoved(adapterPosition)
                        }else {
                            AlertUtils().showToast(context, response.body()!!.message!!)
                        }
                    } catch (t: Exception) {
                        AlertUtils().showToast(context, "Something went wrong!\n\nError:$t")
                    }
                }

                override fun onFailure(call: Call<Auth>, t: Throwable) {
                    dialog.close()
                    AlertUtils().showToast(context, "Oops! Something went wrong!\n\nError:$t")
                }
            })
        }else {
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }

}
