/*
 * Drives a fixed settings-style list built from parallel arrays of titles and icon resource ids.
 * The tapped row's index alone chooses the action: 0 sends feedback mail, 1 opens the store rating
 * page, 2 shares an app link, 3 opens the developer's store page, 4 opens a Twitter profile and 5
 * opens AboutActivity. The arrays must be ordered to match these indices. moreIcons needs at least
 * as many entries as moreTitle, because the row count comes from moreTitle.
 */
package com.pellenix.kavikuil.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.activity.AboutActivity

class MoreAdapter(
    private val context: Context,
    private val moreTitle: Array<String>,
    private val moreIcons: IntArray)
    :RecyclerView.Adapter<MoreAdapter.ItemViewHolder>() {


    override fun getItemCount(): Int {
        return moreTitle.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.tv_title.text = moreTitle[position]
        holder.iv_icon.setImageResource(moreIcons[position])

        holder.cardLayout.setOnClickListener {
            // Indices above 5 match no branch, so such rows do nothing when tapped.
            when (position) {
                0 -> {
                    feedback()
                }
                1 -> {
                    rateUs()
                }
                2 -> {
                    shareApp()
                }
                3 -> {
                    moreApps()
                }
                4 -> {
                    followUs()
                }
                5 -> {
                    val intent = Intent(context, AboutActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_more, parent, false)
        return ItemViewHolder(view)
    }

    private fun followUs() {
        var intent: Intent

        try {
            // getPackageInfo throws when the Twitter app is not installed; the catch then falls
            // back to the profile's web URL.
            context.packageManager.getPackageInfo("com.twitter.android",0)
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=appmaker"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        } catch (e: Exception) {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/appmaker"))
        }

        // FLAG_ACTIVITY_NEW_TASK is added only on the app branch; the web fallback intent carries
        // no extra flags.
        context.startActivity(intent)
    }

    private fun moreApps() {
        context.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")))
    }

    private fun shareApp() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // These flags open the share target as a separate document and task and keep it out of
        // this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        intent.putExtra(Intent.EXTRA_SUBJECT, "KaviKuil Android App")
        var shareMessage = "KaviKuil\n\n\u0ba8\u0bc0\u0b99\u0bcd\u0b95\u0bb3\u0bc1\u0bae\u0bcd \u0b92\u0bb0\u0bc1 \u0b95\u0bb5\u0bbf\u0b95\u0bcd\u0b95\u0bc1\u0baf\u0bbf\u0bb2\u0bbe\u0b95 \u0bae\u0bbe\u0bb1 \u0b87\u0baa\u0bcd\u0baa\u0bca\u0bb4\u0bc1\u0ba4\u0bc7 \u0b86\u0baa\u0bcd\u0baa\u0bc8 \u0baa\u0ba4\u0bbf\u0bb5\u0bbf\u0bb1\u0b95\u0bcd\u0b95\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd!\ud83d\udc47\ud83d\udc47\ud83d\udc47\n\n"

        // The store link comes from the app_link string resource and is appended after the fixed
        // message.
        shareMessage = "${shareMessage}${context.getString(R.string.app_link)}\n"
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        context.startActivity(Intent.createChooser(intent, "Share link!"))
    }

    private fun rateUs() {
        // The market scheme opens the store app; if no app handles it, ActivityNotFoundException
        // triggers the web store page instead.
        val uri = Uri.parse("market://details?id=${context.packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=${context.packageName}")))
        }

        // The toast appears once either launch returns without throwing; it does not depend on
        // whether the user actually rates.
        Toast.makeText(context, "Thanks for your ratings!", Toast.LENGTH_SHORT).show()

    }

    private fun feedback() {
        // ACTION_SENDTO with a mailto URI restricts the chooser to email apps, and the body starts
        // empty.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@appmaker.example", null))
        intent.putExtra(Intent.EXTRA_SUBJECT, "KaviKuil Feedback")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        context.startActivity(Intent.createChooser(intent, "Send email..."))
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tv_title: TextView = view.findViewById(R.id.tv_more_title)
        val iv_icon: ImageView = view.findViewById(R.id.iv_more_icon)
        val cardLayout: CardView = view.findViewById(R.id.card_layout)
    }
}
