/*
 * Shows a mixed list in one RecyclerView and picks each row's layout by the item's runtime type.
 * getItemViewType marks NativeAd items as 1 and all others as 0. onCreateViewHolder inflates the
 * ad or category layout for that type, and onBindViewHolder casts the holder back using the same
 * test, so the casts hold as long as the two checks agree.
 */
package com.pellenix.kavikuil.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.model.Category

/**
 * Category rows with native ads mixed in; an item is either a Category.CategoryList or a NativeAd.
 */
class CategoryAdapter(val context: Context, val categories: MutableList<Any>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val UNIFIED_NATIVE_AD_VIEW_TYPE = 1
    private val CATEGORY_VIEW_TYPE = 0

    /**
     * For example, items [category, category, ad] give view types 0, 0 and 1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (categories[position] is NativeAd) UNIFIED_NATIVE_AD_VIEW_TYPE else CATEGORY_VIEW_TYPE
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == UNIFIED_NATIVE_AD_VIEW_TYPE) {
            AdViewHolder(LayoutInflater.from(context).inflate(R.layout.ad_unified_category, parent, false))
        } else {
            ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.list_category, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = categories[position]
        if (item is NativeAd) {
            val adView = (holder as AdViewHolder).adView
            (adView.headlineView as TextView).text = item.headline
            (adView.bodyView as TextView).text = item.body
            (adView.callToActionView as Button).text = item.callToAction
            // setNativeAd is called after the texts are filled, so the ad is attached to a view
            // whose asset views already show it.
            adView.setNativeAd(item)
        } else {
            (holder as ItemViewHolder).tvCategoryName.text = (item as Category.CategoryList).categoryName
        }
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCategoryName: TextView = view.findViewById(R.id.tv_category_name)
    }

    class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val adView: NativeAdView = view.findViewById(R.id.ad_view)
        /**
         * The asset views must be registered on the NativeAdView first, because onBindViewHolder
         * reads them back through headlineView, bodyView and callToActionView and casts them.
         */
        init {
            adView.headlineView = adView.findViewById(R.id.ad_headline)
            adView.bodyView = adView.findViewById(R.id.ad_body)
            adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        }
    }
}
