package com.pellenix.kavikuil.fragment

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.activity.SearchKavithaiActivity
import com.pellenix.kavikuil.activity.ViewCatKavithaiActivity
import com.pellenix.kavikuil.adapter.CategoryAdapter
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.model.Category
import com.pellenix.kavikuil.utils.AlertUtils
import com.pellenix.kavikuil.utils.NetworkUtils
import com.pellenix.kavikuil.utils.OnItemClickListener
import com.pellenix.kavikuil.utils.SharedPreferenceUtils
import com.pellenix.kavikuil.utils.addOnItemClickListener
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lists categories with native ads mixed in; tapping a category opens its kavithai.
 */
class SearchFragment : Fragment() {

    private lateinit var tvSearch: TextView
    private lateinit var rvCategory: RecyclerView
    private lateinit var progress: ProgressBar

    /**
     * Holds both Category.CategoryList and NativeAd items, hence the Any type.
     */
    var categoryList: MutableList<Any> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_search, container, false)

        // initializing all the elements
        rvCategory = root.findViewById(R.id.rv_category)
        progress = root.findViewById(R.id.progress)
        tvSearch = root.findViewById(R.id.tv_search)

        getCategoryList()

        tvSearch.setOnClickListener {
            startActivity(Intent(requireContext(), SearchKavithaiActivity::class.java))
        }

        rvCategory.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                // Ad rows share this list, so the type check ignores taps on ads.
                if (categoryList[position] is Category.CategoryList) {
                    val intent = Intent(requireContext(), ViewCatKavithaiActivity::class.java)
                    val data = categoryList[position] as Category.CategoryList

                    intent.putExtra("name", data.categoryName)
                    intent.putExtra("id", data.id)

                    startActivity(intent)
                }
            }

        })

        return root
    }

    // number of native ads to load
    val NUMBER_OF_ADS = 2

    // array list of native ads
    private val mNativeAds = ArrayList<NativeAd>()

    // AdLoader
    private var adLoader: AdLoader? = null

    // loading native ads
    private fun loadNativeAds() {

        val builder = AdLoader.Builder(requireContext(), getString(R.string.native_category))
        adLoader = builder.forNativeAd { unifiedNativeAd ->
            // A native ad loaded successfully, check if the ad loader has finished loading
            // and if so, insert the ads into the list.
            mNativeAds.add(unifiedNativeAd)

            // Ads are inserted only after the loader has stopped, so every loaded ad is placed in
            // one pass.
            if (!adLoader!!.isLoading) {
                insertAdsInCategoryList()
            }
        }.withAdListener(
                object : AdListener() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.")

                        // A failed ad still lets the ads that did load be inserted.
                        if (!adLoader!!.isLoading) {
                            insertAdsInCategoryList()
                        }
                    }
                }).build()

        // Load the native ads.
        adLoader!!.loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS)
    }

    // Places the ads into the category list, starting at position 3, or at the end of a shorter list
    private fun insertAdsInCategoryList() {

        // If no ad loaded, the list is left unchanged.
        if (mNativeAds.size > 0) {
            // get the amount of gap between the positions
            val gap = (categoryList.size / mNativeAds.size) + 1

            var index = 3

            for (ad in mNativeAds) {
                categoryList.add(minOf(index, categoryList.size), ad)
                index += gap
            }

            // The adapter is set before loadNativeAds is called, so it exists here.
            rvCategory.adapter!!.notifyDataSetChanged()
            // Cleared so a later load does not place these ads a second time.
            mNativeAds.clear()
        }

    }


    // get the category list from the server
    private fun getCategoryList() {
        if (NetworkUtils().isOnline(requireContext())) {
            // showing Progress
            progress.visibility = View.VISIBLE
            // The list stays hidden until a successful response. Any answer or a failed call hides
            // the progress bar.
            rvCategory.visibility = View.GONE

            Api().getApiInterface(requireContext()).getCategory(SharedPreferenceUtils(requireContext()).accessId).enqueue(object : Callback<Category> {
                override fun onResponse(call: Call<Category>, response: Response<Category>) {
                    progress.visibility = View.GONE
                    try {
                        val category = response.body()!!

                        if (category.error == 0) {
                            rvCategory.visibility = View.VISIBLE

                            categoryList.clear()
                            categoryList.addAll(category.content!!.categoryList!!)
                            // Ads are requested only after the adapter is set, because inserting
                            // them notifies it.
                            rvCategory.adapter = CategoryAdapter(requireContext(), categoryList)

                            // loading native ads
                            loadNativeAds()

                        } else {
                            // error occurred
                            AlertUtils().showAlert(requireContext(), response.body()!!.message!!)
                        }



                    } catch (e: Exception) {
                        e.printStackTrace()
                        AlertUtils().showToast(progress.context, "Something went wrong!\n\nError:$e")
                    }
                }

                override fun onFailure(call: Call<Category>, t: Throwable) {
                    progress.visibility = View.GONE
                    AlertUtils().showToast(progress.context, "Oops! Something went wrong!\n\nError:$t")
                }
            })
        } else {
            // internet connection is not available
            Toast.makeText(requireContext(), "No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }
}
