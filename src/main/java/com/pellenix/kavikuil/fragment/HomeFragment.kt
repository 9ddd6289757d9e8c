/*
 * Runs the home screen: it shows a list of people and a paged feed of kavithai items fetched from
 * the API, with native ads mixed into the feed. onCreateView finds the views, starts both requests
 * and attaches a scroll listener that asks for the next page near the bottom. getKavithai resets
 * the shared kavithaiList and the ad counters, then loads the first page; pagination appends later
 * pages. After each page loads, loadNativeAds asks for a small batch of ads, and
 * insertAdsInKavithaiList splices them into the same list. isGoForWrite makes onResume reload the
 * feed after returning from the new-post screen.
 */
package com.pellenix.kavikuil.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.activity.NewPostActivity
import com.pellenix.kavikuil.activity.ViewPeopleActivity
import com.pellenix.kavikuil.adapter.KavithaiAdapter
import com.pellenix.kavikuil.adapter.PeopleAdapter
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.model.Kavithai
import com.pellenix.kavikuil.model.People
import com.pellenix.kavikuil.utils.AlertUtils
import com.pellenix.kavikuil.utils.NetworkUtils
import com.pellenix.kavikuil.utils.OnItemClickListener
import com.pellenix.kavikuil.utils.addOnItemClickListener
import com.pellenix.kavikuil.utils.SharedPreferenceUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeFragment : Fragment() {

    private lateinit var shimmerKavithai: ShimmerFrameLayout
    private lateinit var shimmerPeople: ShimmerFrameLayout
    lateinit var kavithaiAdapter: KavithaiAdapter
    private lateinit var rvKavithai: RecyclerView
    private lateinit var rvPeople: RecyclerView
    /**
     * Stays null until the first successful people response; the item click handler reads it by
     * position.
     */
    var people: List<People.PeopleList>? = null
    private lateinit var btnCreate: Button
    /**
     * These three values only hold the layout manager's counts from the latest bottom-of-scroll
     * check.
     */
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    lateinit var progressBarBottom: ProgressBar
    /**
     * Blocks a second page request while one is in flight; it is set before the call is enqueued
     * and cleared in both callbacks.
     */
    var loading = false
    private lateinit var nestedScrollView: NestedScrollView
    /**
     * Set when the new-post screen is launched and cleared in onResume, which reloads the feed
     * from the start.
     */
    var isGoForWrite = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_home, container, false)

        shimmerKavithai = view.findViewById(R.id.kavithai_shimmer)
        shimmerPeople = view.findViewById(R.id.people_shimmer)

        rvKavithai = view.findViewById(R.id.rv_kavithai)
        rvPeople = view.findViewById(R.id.rv_people)
        btnCreate = view.findViewById(R.id.btn_create)

        progressBarBottom = view.findViewById(R.id.progress_bottom)
        nestedScrollView = view.findViewById(R.id.nested_scroll)

        rvKavithai.addItemDecoration(
            DividerItemDecoration(
                rvKavithai.context,
                DividerItemDecoration.VERTICAL
            )
        )

        btnCreate.setOnClickListener {
            val addCard = Intent(requireContext(), NewPostActivity::class.java)
            startActivity(addCard)
            (requireContext() as Activity).overridePendingTransition(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            // The flag is raised after startActivity, so the onResume that follows the return from
            // that screen fetches a fresh first page.
            isGoForWrite = true
        }

        // Both requests are asynchronous, so their callbacks run later and switch the shimmer and
        // list visibility themselves.
        getPeoples()
        getKavithai()

        // The shimmer stays visible until the first successful response. An error response leaves
        // it showing; a failed call hides it and says so.
        shimmerKavithai.visibility = View.VISIBLE
        rvKavithai.visibility = View.GONE

        pagination()

        // The listener is attached before the data arrives, and the clicked position indexes
        // straight into people.
        rvPeople.addOnItemClickListener(object : OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                val i = Intent(requireContext(), ViewPeopleActivity::class.java)
                i.putExtra("name", people!![position].name)
                i.putExtra("id", people!![position].id)
                i.putExtra("profile", people!![position].profileImage)
                i.putExtra("info", people!![position].info)
                startActivity(i)
            }
        })

        return view
    }

    private fun pagination() {

        // The next page is requested only when the scroll reaches the bottom of the scroll content
        // while moving downward.
        nestedScrollView.setOnScrollChangeListener { v: NestedScrollView?, _: Int, scrollY: Int, _: Int, oldScrollY: Int ->

            if (v!!.getChildAt(v.childCount - 1) != null) {

                // Example: content height 3000 in a 1000-high viewport triggers once scrollY is at
                // least 2000 and larger than oldScrollY, so scrolling back up never triggers.
                if (scrollY >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight &&
                    scrollY > oldScrollY
                ) {

                    visibleItemCount = rvKavithai.layoutManager!!.childCount
                    totalItemCount = rvKavithai.layoutManager!!.itemCount
                    pastVisiblesItems =
                        (rvKavithai.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                    if (!loading) {
                        // Visible count plus first visible position reaching the item count means
                        // the last item is laid out; with 5 visible from position 17 of 22, 5 + 17
                        // >= 22 passes.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {

                            loading = true
                            progressBarBottom.visibility = View.VISIBLE

                            // The offset sent counts only real items, because ads sit in the same
                            // list; 20 items plus 2 ads gives size 22, adCount 2, offset "20".
                            Api().getApiInterface(requireContext())
                                .getKavithai(
                                    SharedPreferenceUtils(requireContext()).accessId,
                                    (kavithaiList.size - adCount).toString()
                                ).enqueue(object : Callback<Kavithai> {
                                    override fun onResponse(
                                        call: Call<Kavithai>,
                                        response: Response<Kavithai>
                                    ) {

                                        try {
                                            loading = false
                                            progressBarBottom.visibility = View.GONE

                                            // Only error code 0 appends the page; any other code
                                            // just hides the progress bar, and a null body throws
                                            // into the catch below.
                                            if (response.body()!!.error == 0) {

                                                kavithaiList.addAll(response.body()!!.content!!.kavithai!!)
                                                kavithaiAdapter.notifyDataSetChanged()

                                                // contentSize becomes the size of this page, so the
                                                // next ad batch is spread over the new items; index
                                                // still points past the last inserted ad.
                                                contentSize = response.body()!!.content!!.kavithai!!.size
                                                loadNativeAds()
                                            }

                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                    }

                                    // On a failed call, only the loading flag and the progress bar
                                    // are reset, so the next scroll to the bottom retries.
                                    override fun onFailure(call: Call<Kavithai>, t: Throwable) {
                                        loading = false
                                        progressBarBottom.visibility = View.GONE
                                    }
                                })
                        }
                    }
                }
            }
        }
    }

    private fun getPeoples() {

        // When offline, only a toast is shown, and the people shimmer keeps its current state.
        if (NetworkUtils().isOnline(requireContext())) {

            shimmerPeople.visibility = View.VISIBLE
            rvPeople.visibility = View.GONE

            Api().getApiInterface(requireContext())
                .getPeople(
                    SharedPreferenceUtils(requireContext()).accessId
                )
                .enqueue(object : Callback<People> {
                    override fun onResponse(call: Call<People>, response: Response<People>) {
                        try {
                            // A nonzero error code shows the server's message and leaves the
                            // shimmer visible.
                            if (response.body()!!.error == 0) {

                                shimmerPeople.visibility = View.GONE
                                rvPeople.visibility = View.VISIBLE

                                // Kept in the field so the click handler can read name, id, image
                                // and info by position.
                                people = response.body()!!.content!!.people!!
                                rvPeople.adapter =
                                    PeopleAdapter(requireContext(), people!!)
                            } else
                                AlertUtils().showToast(
                                    requireContext(),
                                    response.body()!!.message!!
                                )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A failed call is ignored, so the people shimmer stays on screen.
                    override fun onFailure(call: Call<People>, t: Throwable) {

                    }
                })
        } else
            Toast.makeText(requireContext(), "No internet connection!", Toast.LENGTH_SHORT)
                .show()
    }

    /**
     * Loads the first page with offset "0"; it runs when the view is created and again after
     * returning from the new-post screen.
     */
    private fun getKavithai() {

        if (NetworkUtils().isOnline(requireContext())) {

            Api().getApiInterface(requireContext())
                .getKavithai(
                    SharedPreferenceUtils(requireContext()).accessId,
                    "0"
                ).enqueue(object : Callback<Kavithai> {
                    override fun onResponse(
                        call: Call<Kavithai>,
                        response: Response<Kavithai>
                    ) {

                        try {
                            if (response.body()!!.error == 0) {

                                shimmerKavithai.visibility = View.GONE
                                rvKavithai.visibility = View.VISIBLE

                                // The counters restart with the list, so the next page offset and
                                // ad positions count from zero again.
                                adCount = 0
                                contentSize = 0
                                index = 0
                                // Ads are destroyed before clear() drops the list's references to
                                // them.
                                kavithaiList.filterIsInstance<NativeAd>().forEach { it.destroy() }
                                kavithaiList.clear()

                                kavithaiList.addAll(response.body()!!.content!!.kavithai!!)
                                // A new adapter is built over the same kavithaiList instance, so
                                // later appends and ad inserts show up after a notify call.
                                kavithaiAdapter =
                                    KavithaiAdapter(requireContext(), kavithaiList, false)
                                rvKavithai.adapter = kavithaiAdapter

                                contentSize = response.body()!!.content!!.kavithai!!.size
                                loadNativeAds()

                            } else {
                                AlertUtils().showToast(
                                    requireContext(),
                                    response.body()!!.message!!
                                )
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A failed call hides the shimmer and shows the throwable's text in a toast.
                    override fun onFailure(call: Call<Kavithai>, t: Throwable) {
                        shimmerKavithai.visibility = View.GONE
                        rvKavithai.visibility = View.VISIBLE
                        AlertUtils().showToast(
                            rvKavithai.context,
                            "Oops! Something went wrong!\n\nError:$t"
                        )
                    }
                })
        } else
            Toast.makeText(requireContext(), "No internet connection!", Toast.LENGTH_SHORT)
                .show()
    }

    private var adLoader: AdLoader? = null
    /**
     * Holds the ads of the current batch until the loader finishes, then they are moved into
     * kavithaiList.
     */
    private val mNativeAds: MutableList<NativeAd> = ArrayList()
    /**
     * Holds both Kavithai items and NativeAd objects in display order; the adapter reads this same
     * list.
     */
    var kavithaiList: MutableList<Any> = ArrayList()
    val NUMBER_OF_ADS = 2
    /**
     * The next kavithaiList position where an ad will be inserted; it carries over from one page
     * to the next.
     */
    var index = 0
    /**
     * The total number of ads inserted since the last reset, subtracted from the list size to get
     * the server offset.
     */
    private var adCount = 0
    var contentSize = 0

    /**
     * Requests NUMBER_OF_ADS ads from the unit id in the native_home string resource, building a
     * new AdLoader for each page.
     */
    fun loadNativeAds() {

        val builder: AdLoader.Builder =
            AdLoader.Builder(
                requireContext(),
                getString(R.string.native_home)
            )

        adLoader = builder.forNativeAd { unifiedNativeAd ->
            mNativeAds.add(unifiedNativeAd)
            // Each loaded ad is buffered, but insertion waits until the loader reports that it is
            // no longer loading, so the whole batch is inserted together.
            if (!adLoader!!.isLoading) {
                insertAdsInKavithaiList()
            }
        }.withAdListener(
            object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.e(
                        "MainActivity",
                        "The previous native ad failed to load. Attempting to"
                                + " load another."
                    )
                    // If the last request of a batch fails, any ads that did load are still
                    // inserted.
                    if (!adLoader!!.isLoading) {
                        insertAdsInKavithaiList()
                    }
                }
            }).build()

        adLoader!!.loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS)
    }

    private fun insertAdsInKavithaiList() {

        try {
            // If no ads loaded, nothing is inserted and index stays where it is for the next page.
            if (mNativeAds.size <= 0) {
                return
            }

            // Spread the loaded ads evenly over the latest page of items
            val offset = contentSize / mNativeAds.size + 1

            // Example: 10 new items and 2 ads give offset 10/2+1 = 6, so ads go at index and
            // index+6, and index ends 12 further on; with 1 ad the offset is 11.
            for (ad in mNativeAds) {
                kavithaiList.add(index, ad)
                adCount++
                index += offset
            }

            // The whole list is refreshed because the insert positions are spread out; clearing
            // the buffer starts the next batch empty.
            rvKavithai.adapter!!.notifyDataSetChanged()
            mNativeAds.clear()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The feed reloads only when coming back from the new-post screen, not on every resume.
     */
    override fun onResume() {
        super.onResume()

        if (isGoForWrite) {
            isGoForWrite = false
            getKavithai()
        }
    }

    /**
     * Destroys every native ad still in the feed list when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        kavithaiList.filterIsInstance<NativeAd>().forEach { it.destroy() }
    }
}
