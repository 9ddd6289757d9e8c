/*
 * Shows a scrolling list of kavithai for one category, whose name and id arrive as intent extras,
 * and mixes native ads into that list. The first page is fetched with offset 0 and replaces the
 * list and adapter. A scroll listener then fetches further pages as the user reaches the bottom,
 * sending the count of real items as the offset. After each page arrives, a batch of native ads is
 * requested and, once the loader is done, spread through the list at even gaps. The list, the ad
 * counters and the loading flag are shared by these network and ad callbacks.
 */
package com.pellenix.kavikuil.activity

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.adapter.KavithaiAdapter
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.model.Kavithai
import com.pellenix.kavikuil.utils.AlertUtils
import com.pellenix.kavikuil.utils.NetworkUtils
import com.pellenix.kavikuil.utils.SharedPreferenceUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewCatKavithaiActivity : AppCompatActivity(){
    private lateinit var rvKavithai : RecyclerView
    private lateinit var progressBar : ProgressBar
    /**
     * Set while a next-page request is in flight, so further scroll events don't start a second
     * request for the same offset.
     */
    var loading = false

    lateinit var kavithaiAdapter : KavithaiAdapter
    /**
     * Holds both kavithai items from the server and NativeAd objects, which is why its type is
     * Any.
     */
    var kavithaiList : MutableList<Any> = mutableListOf()
    private var visibleItemCount : Int = 0
    private var totalItemCount : Int = 0
    private var pastVisiblesItems : Int = 0
    /**
     * Item count of the most recently fetched page, used only to work out the gap between inserted
     * ads.
     */
    var contentSize : Int = 0
    //Native Ad Build
    val NUMBER_OF_ADS = 2
    private var adLoader: AdLoader? = null
    /**
     * Ads delivered by the loader but not yet placed in the list; emptied after each insertion
     * pass.
     */
    private val mNativeAds: MutableList<NativeAd> = java.util.ArrayList()
    /**
     * List position where the next ad goes; it is not reset between pages, so ads keep their
     * spacing across later pages.
     */
    var index : Int = 0
    /**
     * Number of ads inserted so far, subtracted from the list size to get the count of real items
     * for the server offset.
     */
    private var adCount : Int = 0
    lateinit var progressBarBottom : ProgressBar
    var name : String = ""
    var id : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_cat_kavithai)

        // Both extras must be present; a missing one throws here because of the non-null
        // assertion.
        name = intent.getStringExtra("name")!!
        id = intent.getStringExtra("id")!!

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = name
        supportActionBar?.elevation = 0F

        rvKavithai = findViewById(R.id.rv_kavithai)
        progressBarBottom = findViewById(R.id.progress_bottom)
        progressBar = findViewById(R.id.progress_bar)

        rvKavithai.addItemDecoration(DividerItemDecoration(rvKavithai.context, DividerItemDecoration.VERTICAL))
        // The first page is requested before the scroll listener is attached, and that first
        // response creates the adapter the paging callback later notifies.
        getKavithai()
        pagination()
    }

    private fun pagination() {
        rvKavithai.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = rvKavithai.layoutManager!!
                // Only downward scrolls can trigger a fetch.
                if(dy > 0){
                    visibleItemCount = layoutManager.childCount
                    totalItemCount = layoutManager.itemCount
                    pastVisiblesItems = (recyclerView.layoutManager as LinearLayoutManager?)!!.findFirstVisibleItemPosition()
                    if (!loading){
                        // True once the last item is on screen, e.g. 5 visible children starting
                        // at position 15 with 20 items gives 5 + 15 >= 20.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount){
                            loading = true
                            progressBarBottom.visibility = View.VISIBLE
                            val apiClient = Api().getApiInterface(this@ViewCatKavithaiActivity)
                            // The offset leaves out the inserted ads, e.g. 22 entries with 2 ads
                            // asks the server for items after the first 20.
                            val call : Call<Kavithai> = apiClient.getCategoryKavithai(SharedPreferenceUtils(this@ViewCatKavithaiActivity).accessId, (kavithaiList.size - adCount).toString(),id)
                            call.enqueue(object : Callback<Kavithai>{
                                override fun onResponse(call: Call<Kavithai>, response: Response<Kavithai>) {
                                    try {
                                        loading = false
                                        progressBarBottom.visibility = View.GONE
                                        val kavithai = response.body()!!
                                        // An error value of 0 is treated as success; any other
                                        // value here is ignored without an alert.
                                        if (kavithai.error != null && kavithai.error == 0){
                                            kavithaiList.addAll(kavithai.content!!.kavithai!!)
                                            kavithaiAdapter.notifyDataSetChanged()
                                            contentSize = kavithai.content!!.kavithai!!.size
                                            // A fresh ad batch is requested for every page, sized
                                            // against that page's item count.
                                            loadNativeAds()
                                        }
                                    }
                                    catch (ex : Exception) {
                                        // Also catches a null body or content, which the non-null
                                        // assertions turn into exceptions.
                                        AlertUtils().showAlert(this@ViewCatKavithaiActivity,"Something went wrong!\n\nError:$ex")
                                    }
                                }
                                override fun onFailure(call: Call<Kavithai>, t: Throwable) {
                                    loading = false
                                    progressBarBottom.visibility = View.GONE
                                    AlertUtils().showAlert(this@ViewCatKavithaiActivity,"Oops! Something went wrong!\n\nError:$t")
                                }
                            })
                        }
                    }
                }
            }
        })
    }

    private fun getKavithai() {
        if (NetworkUtils().isOnline(this)) {
            val apiClient = Api().getApiInterface(this)
            val call : Call<Kavithai> = apiClient.getCategoryKavithai(SharedPreferenceUtils(this).accessId, "0",id)
            call.enqueue(object : Callback<Kavithai>{
                override fun onResponse(call: Call<Kavithai>, response: Response<Kavithai>) {
                    progressBar.visibility = View.GONE
                    try {
                        val kavithai = response.body()!!
                        // A non-zero or missing error shows the server's message instead of
                        // loading the list.
                        if (kavithai.error != null && kavithai.error == 0){
                            rvKavithai.visibility = View.VISIBLE
                            // A fresh first page restarts all ad bookkeeping and the list, so
                            // positions and offsets match the new data.
                            adCount = 0
                            contentSize = 0
                            index = 0
                            kavithaiList.clear()
                            kavithaiList.addAll(kavithai.content!!.kavithai!!)
                            kavithaiAdapter = KavithaiAdapter(this@ViewCatKavithaiActivity, kavithaiList,false)
                            rvKavithai.adapter = kavithaiAdapter
                            contentSize = kavithai.content!!.kavithai!!.size
                            loadNativeAds()
                        }else{
                            AlertUtils().showAlert(this@ViewCatKavithaiActivity,kavithai.message!!)
                        }
                    }
                    catch (ex : Exception) {
                        AlertUtils().showAlert(this@ViewCatKavithaiActivity,"Something went wrong!\n\nError:$ex")
                    }
                }
                override fun onFailure(call: Call<Kavithai>, t: Throwable) {
                    progressBar.visibility = View.GONE
                    AlertUtils().showAlert(this@ViewCatKavithaiActivity,"Oops! Something went wrong!\n\nError:$t")
                }
            })
        } else {
            // Without a connection nothing is requested, and the progress bar is left showing.
            Toast.makeText(this,"No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }
    fun loadNativeAds() {
        val builder = AdLoader.Builder(this, getString(R.string.native_view_category)).forNativeAd { unifiedNativeAd ->
            mNativeAds.add(unifiedNativeAd)
            // The loader delivers ads one at a time; insertion waits until it has stopped loading,
            // so a whole batch is spread at once.
            if (!adLoader!!.isLoading) {
                insertAdsInKavithaiList()
            }
        }
        adLoader  = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.")
                // A failed ad still triggers insertion of whatever ads did load, if the loader has
                // finished.
                if(!adLoader!!.isLoading) {
                    insertAdsInKavithaiList()
                }
            }
        }).build()
        // Requests up to NUMBER_OF_ADS ads in one batch; each arrives through the forNativeAd
        // callback above.
        adLoader!!.loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS)
    }

    private fun insertAdsInKavithaiList() {
        try {
            // Nothing to place if every ad in the batch failed.
            if (mNativeAds.size <= 0) {
                return
            }
            // Spreads the batch over the page, e.g. 10 items and 2 ads gives an offset of 6, so
            // ads go at index 0 and 6 and index becomes 12.
            val offset: Int = (contentSize /mNativeAds.size) + 1
            for (ad in mNativeAds) {
                kavithaiList.add(index, ad)
                adCount += 1
                index += offset
            }
            // Notifies through the RecyclerView's adapter, which is the same adapter set in
            // getKavithai.
            rvKavithai.adapter!!.notifyDataSetChanged()
            // Cleared so the next batch starts empty and these ads are not inserted twice.
            mNativeAds.clear()
        }
        catch (e : Exception){
            e.printStackTrace()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
