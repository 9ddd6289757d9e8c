/*
 * Drives a RecyclerView whose list mixes Google native ads with poem posts, choosing a layout and
 * view holder per entry by its runtime type. Post rows show author, text, category, a reformatted
 * timestamp, an avatar and like and comment counts, and wire buttons for like toggling, opening
 * the detail screen, sharing and an overflow menu. Like, unlike and delete each check connectivity
 * first, then send an asynchronous Retrofit call whose callback updates the post object or the
 * shared list and notifies the adapter. The caller's list and its post objects are mutated in
 * place, so the caller sees changes made here. Deleting always goes through a confirmation dialog
 * before any request is sent.
 */
package com.pellenix.kavikuil.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.activity.NewPostActivity
import com.pellenix.kavikuil.activity.ViewKavithaiActivity
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.app.ApiInterface
import com.pellenix.kavikuil.dialog.LoadingDialog
import com.pellenix.kavikuil.model.Auth
import com.pellenix.kavikuil.model.Kavithai
import com.pellenix.kavikuil.utils.AlertUtils
import com.pellenix.kavikuil.utils.NetworkUtils
import com.pellenix.kavikuil.utils.SharedPreferenceUtils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows a caller-owned list of `NativeAd` and `Kavithai.KavithaiList` entries. `context` is cast
 * to `Activity` when a post is opened, so it must be an activity. `isProfileUser` decides whether
 * the overflow menu offers edit and delete or report.
 */
class KavithaiAdapter(
    val context: Context,
    val kavithai: MutableList<Any>,
    val isProfileUser: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids returned by `getItemViewType` and switched on in both `onCreateViewHolder` and
     * `onBindViewHolder`, so the three must stay in step.
     */
    private val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    private var KAVITHAI_VIEW_TYPE = 0

    override fun getItemViewType(position: Int): Int {
        // The list mixes `NativeAd` entries with posts. Anything that is not a `NativeAd` is
        // treated as a post and must be a `Kavithai.KavithaiList`, or the cast in `onBindViewHolder`
        // throws.
        val recyclerViewItem = kavithai[position]
        return if (recyclerViewItem is NativeAd) {
            UNIFIED_NATIVE_AD_VIEW_TYPE
        } else KAVITHAI_VIEW_TYPE
    }


    /**
     * Looks up each post-row view once per holder so binding does not search the tree again.
     * `progressLike` and `ivLike` take turns being visible while a like request is pending.
     */
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvUserName: TextView = view.findViewById(R.id.tv_user_name)
        val tvKavithai: TextView = view.findViewById(R.id.tv_kavithai)
        val tvDateTime: TextView = view.findViewById(R.id.tv_date_time)
        val tvCategory: TextView = view.findViewById(R.id.tv_category)
        val ivProfile: ImageView = view.findViewById(R.id.iv_profile)
        val ivLike: ImageView = view.findViewById(R.id.iv_like)
        val ivShare: ImageView = view.findViewById(R.id.iv_share)
        val progressLike: ProgressBar = view.findViewById(R.id.progress_like)
        val tvLikeCount: TextView = view.findViewById(R.id.tv_like_count)
        val tvCommentCount: TextView = view.findViewById(R.id.tv_comment_count)
        val ivMoreOption: ImageView = view.findViewById(R.id.iv_more_option)
        val ivComment: ImageView = view.findViewById(R.id.iv_comment)
    }

    /**
     * Registers each asset view with the `NativeAdView` when the holder is built.
     * `populateNativeAdView` reads these back through properties such as `headlineView` and
     * `priceView`, and its casts and `!!` uses rely on the registration done here.
     */
    class UnifiedNativeAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adView: NativeAdView = view.findViewById(R.id.ad_view)
        init {
            adView.mediaView = adView.findViewById(R.id.ad_media)
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById(R.id.ad_app_icon)
            adView.priceView = adView.findViewById(R.id.ad_price)
            adView.starRatingView = adView.findViewById(R.id.ad_stars)
            adView.storeView = adView.findViewById(R.id.ad_store)
            adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        }
    }

    /**
     * Recomputes the view type for the position and casts entry and holder to match. Click
     * listeners are set again on every bind, so each listener holds the post object that is
     * currently bound to that row.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val kavithai = kavithai[position]
        when (getItemViewType(position)) {
            UNIFIED_NATIVE_AD_VIEW_TYPE -> {
                val unifiedNativeAd = kavithai as NativeAd
                val holder = viewHolder as UnifiedNativeAdViewHolder
                populateNativeAdView(unifiedNativeAd, holder.adView)
            }
            KAVITHAI_VIEW_TYPE -> {
                val holder = viewHolder as ItemViewHolder
                val kavithaiData = kavithai as Kavithai.KavithaiList
                holder.tvUserName.text = kavithaiData.name
                holder.tvKavithai.text = kavithaiData.kavithai
                holder.tvCategory.text = kavithaiData.categoryName
                // `getParseDate` gives an empty string for a missing or unparsable timestamp, so
                // the date label is blank rather than showing raw text.
                holder.tvDateTime.text = getParseDate(kavithaiData.createdAt)
                Glide.with(context).load(kavithaiData.profileImage)
                    .circleCrop().apply(RequestOptions().placeholder(R.drawable.ic_profile))
                    .into(holder.ivProfile)

                // `isLiked` must be non-null for every post, or this `!!` throws while binding.
                if (kavithaiData.isLiked!!) {
                    holder.ivLike.setImageResource(R.drawable.ic_like_filled)
                } else {
                    holder.ivLike.setImageResource(R.drawable.ic_like)
                }

                // Counts are compared as text. A count of "0" hides its label with INVISIBLE,
                // which keeps the label's space so the row layout does not shift.
                if (kavithaiData.likes.toString() != "0") {
                    holder.tvLikeCount.text = kavithaiData.likes
                    holder.tvLikeCount.visibility = View.VISIBLE
                } else {
                    holder.tvLikeCount.visibility = View.INVISIBLE
                }

                if (kavithaiData.comments.toString() != "0") {
                    holder.tvCommentCount.text = kavithaiData.comments
                    holder.tvCommentCount.visibility = View.VISIBLE
                } else {
                    holder.tvCommentCount.visibility = View.INVISIBLE
                }

                // The branch is chosen from the post's current `isLiked` when the click happens,
                // so after a successful request and rebind the next tap does the opposite.
                // `adapterPosition` is read at click time and later refreshed by the callback.
                holder.ivLike.setOnClickListener {
                    if (kavithaiData.isLiked!!) removeLike(
                        holder,
                        holder.adapterPosition,
                        kavithaiData
                    )
                    else addLike(holder, holder.adapterPosition, kavithaiData)
                }

                // Tapping the text opens the detail screen with the post's text, author, avatar
                // and ids. The custom transition runs right after `startActivity`.
                holder.tvKavithai.setOnClickListener {
                    val i = Intent(context, ViewKavithaiActivity::class.java)
                    i.putExtra("kavithai", kavithaiData.kavithai)
                    i.putExtra("profile", kavithaiData.profileImage)
                    i.putExtra("user_name", kavithaiData.name)
                    i.putExtra("post_id", kavithaiData.id)
                    i.putExtra("user_id", kavithaiData.userId)
                    context.startActivity(i)
                    (context as Activity).overridePendingTransition(
                        R.anim.push_up_in,
                        R.anim.push_up_out
                    )
                }

                // Same extras as a text tap plus `is_comment` set to true, which lets the detail
                // screen tell this entry point apart.
                holder.ivComment.setOnClickListener {
                    val i = Intent(context, ViewKavithaiActivity::class.java)
                    i.putExtra("kavithai", kavithaiData.kavithai)
                    i.putExtra("profile", kavithaiData.profileImage)
                    i.putExtra("user_name", kavithaiData.name)
                    i.putExtra("post_id", kavithaiData.id)
                    i.putExtra("user_id", kavithaiData.userId)
                    i.putExtra("is_comment", true)
                    context.startActivity(i)
                    (context as Activity).overridePendingTransition(
                        R.anim.push_up_in,
                        R.anim.push_up_out
                    )
                }

                holder.ivShare.setOnClickListener {
                    share(kavithaiData)
                }

                holder.ivMoreOption.setOnClickListener {
                    moreMenu(holder, kavithaiData)
                }
            }
        }

    }


    /**
     * Unknown view types fall back to the post layout, so only type 1 ever gets the ad layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder = when (viewType) {
            UNIFIED_NATIVE_AD_VIEW_TYPE -> {
                val unifiedNativeLayoutView = LayoutInflater.from(context).inflate(
                    R.layout.ad_unified,
                    parent, false
                )
                UnifiedNativeAdViewHolder(unifiedNativeLayoutView)
            }
            KAVITHAI_VIEW_TYPE -> {
                val kavithaiLayoutView = LayoutInflater.from(context).inflate(
                    R.layout.list_kavithai, parent,
                    false
                )
                ItemViewHolder(kavithaiLayoutView)
            }
            else -> {
                val kavithaiLayoutView = LayoutInflater.from(context).inflate(
                    R.layout.list_kavithai, parent,
                    false
                )
                ItemViewHolder(kavithaiLayoutView)
            }
        }
        return holder
    }

    override fun getItemCount(): Int {
        return kavithai.size
    }

    /**
     * Headline, body and call-to-action are always set. Price, store, rating and advertiser are
     * each shown or hidden by INVISIBLE depending on whether the ad supplies them. `setNativeAd`
     * has to come after the views are filled.
     */
    private fun populateNativeAdView(nativeAd: NativeAd, adView: NativeAdView) {
        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as Button).text = nativeAd.callToAction

        val icon = nativeAd.icon

        // With no ad icon, a bundled drawable is loaded through Glide, cropped to a circle like
        // the profile avatars.
        if (icon == null) {
            Glide.with(context).load(R.drawable.sponsored).circleCrop()
                .apply(RequestOptions().placeholder(R.drawable.ic_profile))
                .into(adView.iconView as ImageView)
        } else {
            (adView.iconView as ImageView).setImageDrawable(icon.drawable)
            adView.iconView!!.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView!!.visibility = View.INVISIBLE
        } else {
            adView.priceView!!.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView!!.visibility = View.INVISIBLE
        } else {
            adView.storeView!!.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        // `starRating` is a Double from the SDK, while `RatingBar` takes a float, hence the
        // conversion.
        if (nativeAd.starRating == null) {
            adView.starRatingView!!.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView!!.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView!!.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView!!.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Reparses the server's timestamp into a display form. For example, a time part of 14:05:00
     * comes out as 02:05 PM after the day, short month and two-digit year, separated by a bullet.
     * Month names follow the device locale. Null input returns "" straight away.
     */
    private fun getParseDate(dateText: String?): CharSequence {
        val inFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val outFormat = SimpleDateFormat("dd MMM yy • hh:mm a", Locale.getDefault())
        var date: Date
        var compDate = ""
        if (dateText == null)
            return ""
        try {
            // On a `ParseException` the stack trace is printed and `compDate` keeps its initial
            // empty value, so the method returns "" instead of throwing.
            date = inFormat.parse(dateText)!!
            compDate = outFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return compDate
    }


    /**
     * Requires non-null `id` and `userId` on the post. It sends the stored access id, post id,
     * author id and the current user's name, and hides the like icon behind a spinner until either
     * callback restores it.
     */
    private fun addLike(holder: ItemViewHolder, position: Int, kavithai: Kavithai.KavithaiList) {
        if (NetworkUtils().isOnline(context)) {
            holder.progressLike.visibility = View.VISIBLE
            holder.ivLike.visibility = View.GONE
            val api: ApiInterface = Api().getApiInterface(context)
            api.addLike(
                SharedPreferenceUtils(context).getAccessId(),
                kavithai.id!!,
                kavithai.userId!!,
                SharedPreferenceUtils(context).getName()
            )
                .enqueue(object : Callback<Auth?> {
                    override fun onResponse(call: Call<Auth?>, response: Response<Auth?>) {
                        holder.progressLike.visibility = View.GONE
                        holder.ivLike.visibility = View.VISIBLE
                        try {
                            // A null body or null message throws inside the try, and the catch
                            // turns that into an error toast instead of a crash.
                            if (response.body()!!.error == 0) {
                                kavithai.isLiked = true
                                // The returned `likeId` is kept on the post because `removeLike`
                                // later sends it to undo this like.
                                kavithai.likeId = response.body()!!.likeId
                                // Likes are kept as a decimal string, so the count is parsed,
                                // incremented and written back. For example, "4" becomes "5", and
                                // the rebind then shows "5".
                                kavithai.likes = (kavithai.likes!!.toInt() + 1).toString()
                                // `position` is the index captured when the like was tapped. This
                                // refreshes only that row so the filled icon and new count appear.
                                notifyItemChanged(position)
                            } else {
                                AlertUtils().showToast(context, response.body()!!.message!!)
                            }
                        } catch (e: java.lang.Exception) {
                            AlertUtils().showToast(context, "Something went wrong!\n\nError:$e")
                        }
                    }

                    override fun onFailure(call: Call<Auth?>, t: Throwable) {
                        holder.progressLike.visibility = View.GONE
                        holder.ivLike.visibility = View.VISIBLE
                        AlertUtils().showToast(
                            context,
                            "Oops! Something went wrong!\n\nError:$t"
                        )
                    }
                })
        } else {
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Identifies the like by `likeId`, not by post and user, so the post must carry the id from an
     * earlier `addLike` response or from its server data, or the `!!` throws.
     */
    private fun removeLike(holder: ItemViewHolder, position: Int, kavithai: Kavithai.KavithaiList) {
        if (NetworkUtils().isOnline(context)) {
            holder.progressLike.visibility = View.VISIBLE
            holder.ivLike.visibility = View.GONE
            val api: ApiInterface = Api().getApiInterface(context)
            api.removeLike(
                SharedPreferenceUtils(context).getAccessId(),
                kavithai.likeId!!
            )
                .enqueue(object : Callback<Auth?> {
                    override fun onResponse(call: Call<Auth?>, response: Response<Auth?>) {
                        holder.progressLike.visibility = View.GONE
                        holder.ivLike.visibility = View.VISIBLE
                        try {
                            if (response.body()!!.error == 0) {
                                kavithai.isLiked = false
                                // Reverses the increment in `addLike`: "5" becomes "4". `likeId`
                                // is left as is, and a later like replaces it.
                                kavithai.likes = (kavithai.likes!!.toInt() - 1).toString()
                                notifyItemChanged(position)
                            } else {
                                AlertUtils().showToast(context, response.body()!!.message!!)
                            }
                        } catch (e: java.lang.Exception) {
                            AlertUtils().showToast(context, "Something went wrong!\n\nError:$e")
                        }
                    }

                    override fun onFailure(call: Call<Auth?>, t: Throwable) {
                        holder.progressLike.visibility = View.GONE
                        holder.ivLike.visibility = View.VISIBLE
                        AlertUtils().showToast(
                            context,
                            "Oops! Something went wrong!\n\nError:$t"
                        )
                    }
                })
        } else {
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the per-row overflow menu from its resource each time it is opened and shows or hides
     * items before `show()` is called.
     */
    private fun moreMenu(holder: ItemViewHolder, kavithai: Kavithai.KavithaiList) {
        val popup = PopupMenu(context, holder.ivMoreOption)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.kavithai_list_menu, popup.menu)

        val deleteItem = popup.menu.findItem(R.id.action_delete)
        val reportItem = popup.menu.findItem(R.id.action_report)
        val editItem = popup.menu.findItem(R.id.action_edit)

        // Only one of the two item groups is visible. Edit and delete are shown when
        // `isProfileUser` is true, and report is shown otherwise, for every row in this adapter.
        if (isProfileUser) {
            deleteItem.isVisible = true
            editItem.isVisible = true
            reportItem.isVisible = false
        } else {
            deleteItem.isVisible = false
            editItem.isVisible = false
            reportItem.isVisible = true
        }
        // To listen for item clicks, use setOnMenuItemClickListener().
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_delete -> {
                    confirmDelete(holder, kavithai)
                }
                // Opens the post editor with the post's category name and id, its text and its id
                // under `k_id`, so the editor starts with the existing values.
                R.id.action_edit -> {
                    val i = Intent(context, NewPostActivity::class.java)
                    i.putExtra("cat", kavithai.categoryName)
                    i.putExtra("cat_id", kavithai.catId)
                    i.putExtra("kavithai", kavithai.kavithai)
                    i.putExtra("k_id", kavithai.id)
                    context.startActivity(i)
                }
                R.id.action_report -> {
                    // The `mailto:` selector limits the chooser to email apps, while the
                    // ACTION_SEND intent carries recipient, subject and a body starting with the
                    // post id.
                    val selectorIntent = Intent(Intent.ACTION_SENDTO)
                    selectorIntent.data = Uri.parse("mailto:")

                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf("report@mail.example")
                    )
                    emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT, "KaviKuil - REPORT | " + kavithai.id
                    )
                    emailIntent.putExtra(
                        Intent.EXTRA_TEXT, "KID:" + kavithai.id + "\n\nWrite Remarks:\n"
                    )
                    emailIntent.selector = selectorIntent
                    context.startActivity(
                        Intent.createChooser(
                            emailIntent,
                            "Send Report to KaviKuil"
                        )
                    )
                }
                else -> {

                }
            }
            // Returning true marks every menu click as handled, including ids that match no
            // branch.
            true
        }


        // Showing the popup menu
        popup.show()
    }

    /**
     * Nothing is sent to the server until the user presses Yes. Choosing No, or dismissing the
     * dialog, leaves the post untouched.
     */
    private fun confirmDelete(holder: ItemViewHolder, kavithai: Kavithai.KavithaiList) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(context)
        builder.setTitle("Confirm Delete")
        builder.setMessage("Are you sure you want to delete this kavithai?")
        builder.setPositiveButton(
            "Yes"
        ) { dialog, which ->
            deleteKavithai(holder, kavithai)
            dialog.dismiss()
        }
        builder.setNegativeButton(
            "No"
        ) { dialog, whichButton -> dialog.dismiss() }
        builder.show()

    }

    /**
     * A loading dialog blocks the screen during the request and is closed in both callbacks before
     * anything else runs. `holder` is passed in but the result goes through the list instead.
     */
    private fun deleteKavithai(holder: ItemViewHolder, kavithaiData: Kavithai.KavithaiList) {
        if (NetworkUtils().isOnline(context)) {
            val dialog = LoadingDialog(context)
            dialog.setMessage("Deleting...")
            dialog.show()
            val api: ApiInterface = Api().getApiInterface(context)
            api.removeKavithai(
                SharedPreferenceUtils(context).getAccessId(),
                kavithaiData.id!!
            )
                .enqueue(object : Callback<Auth?> {
                    override fun onResponse(call: Call<Auth?>, response: Response<Auth?>) {
                        dialog.close()
                        try {
                            if (response.body()!!.error == 0) {
                                // Here `kavithai` is the adapter's list, not the post, because the
                                // parameter is named `kavithaiData`. The post's index is looked up
                                // now, as rows may have moved while the request was pending, and
                                // the row is removed only after the server reports `error == 0`.
                                val position = kavithai.indexOf(kavithaiData)
                                // If the post is no longer in the list by the time the response
                                // arrives, `indexOf` gives -1 and nothing is removed or notified.
                                if (position >= 0) {
                                    kavithai.removeAt(position)
                                    notifyItemRemoved(position)
                                }
                            } else {
                                AlertUtils().showToast(context, response.body()!!.message!!)
                            }
                        } catch (e: java.lang.Exception) {
                            AlertUtils().showToast(context, "Something went wrong!\n\nError:$e")
                        }
                    }

                    override fun onFailure(call: Call<Auth?>, t: Throwable) {
                        dialog.close()
                        AlertUtils().showToast(
                            context,
                            "Oops! Something went wrong!\n\nError:$t"
                        )
                    }
                })
        } else {
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shares the post as plain text made of the poem, a blank line, the app link string resource
     * and a closing footer line. The chooser lets the user pick any app that accepts the text.
     */
    private fun share(kavithai: Kavithai.KavithaiList) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        // These flags ask that the receiving activity not stay in history, be cleared when its
        // task is reset and be allowed to start in a task of its own.
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    or Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            "KaviKuil"
        )
        var message: String = kavithai.kavithai + "\n\n"
        message += context.getString(R.string.app_link) + "\n"
        message += "Shared via KaviKuil\n"
        intent.putExtra(Intent.EXTRA_TEXT, message)
        context.startActivity(Intent.createChooser(intent, "Share Kavithai!"))
    }

}
