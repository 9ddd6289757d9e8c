package com.pellenix.kavikuil.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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

/**
 * Shows one user's kavithai; the "id" argument picks own posts (0) or liked posts (1).
 */
class ProfileKavithaiFragment : Fragment() {

    private lateinit var kavithaiAdapter: KavithaiAdapter

    private var loading = false
    private var pastVisiblesItems = 0
    private var totalItemCount = 0
    private var visibleItemCount = 0

    private lateinit var rvKavithai: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var progressBarBottom: ProgressBar

    var userId: String = ""
    var position: Int = 0

    /**
     * Each successful response replaces the contents of this list.
     */
    private var kavithaiList: MutableList<Any> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // reading the fragment arguments
        // Without arguments, position stays 0, so the own-kavithai request runs.
        arguments?.let {
            position = it.getInt("id")
            userId = it.getString("user_id") ?: ""
        }

        val root = inflater.inflate(R.layout.fragment_profile_kavithai, container, false)

        // initializing all the elements
        rvKavithai = root.findViewById(R.id.rv_kavithai)
        progressBarBottom = root.findViewById(R.id.progress_bottom)
        swipeRefresh = root.findViewById(R.id.swipe_refresh)

        // setting the recycler view
        rvKavithai.addItemDecoration(DividerItemDecoration(rvKavithai.context, DividerItemDecoration.VERTICAL))

        // enabling the swipeRefresh layout
        swipeRefresh.isRefreshing = true

        // loading the user's own or liked kavithai
        if (position == 0) {
            getKavithai()
        } else if (position == 1) {
            getLikeKavithai()
        }

        return root
    }

    override fun onResume() {
        super.onResume()
    }

    // get the user like kavithai
    private fun getLikeKavithai() {
        if (NetworkUtils().isOnline(requireContext())) {
            // getting the access id from shared preference
            val access_id = SharedPreferenceUtils(requireContext()).accessId

            // Only one request is made per view creation, and the paging counters above are not
            // updated.
            Api().getApiInterface(requireContext()).getUserLikesKavithai(access_id, "0", userId, "true").enqueue(object : Callback<Kavithai> {
                override fun onResponse(call: Call<Kavithai>, response: Response<Kavithai>) {
                    try {
                        // stopping the swipeRefresh
                        swipeRefresh.isRefreshing = false

                        // An empty body or missing content throws on the !! operators; the catch
                        // below says so and leaves the list unchanged.
                        if (response.body()!!.error == 0) {
                            // add the the kavithai list
                            kavithaiList.clear()
                            kavithaiList.addAll(response.body()!!.content!!.kavithai!!)

                            // settings the adapter
                            kavithaiAdapter = KavithaiAdapter(requireContext(), kavithaiList, false)
                            rvKavithai.adapter = kavithaiAdapter
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AlertUtils().showToast(swipeRefresh.context, "Something went wrong!\n\nError:$e")
                    }
                }

                // A failed call only stops the indicator; no message is shown.
                override fun onFailure(call: Call<Kavithai>, t: Throwable) {
                    // hide the swipeRefresher layout
                    swipeRefresh.isRefreshing = false
                }
            })
        } else {
            // No request is sent, so the refresh indicator set in onCreateView is turned off.
            swipeRefresh.isRefreshing = false
            Toast.makeText(requireContext(), "No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }

    // get the user kavithai
    private fun getKavithai() {
        if (NetworkUtils().isOnline(requireContext())) {
            // getting the access id from shared preference
            val access_id = SharedPreferenceUtils(requireContext()).accessId

            Api().getApiInterface(requireContext()).getUserKavithai(access_id, "0", userId).enqueue(object : Callback<Kavithai> {
                override fun onResponse(call: Call<Kavithai>, response: Response<Kavithai>) {
                    try {
                        // stopping the swipeRefresh
                        swipeRefresh.isRefreshing = false

                        if (response.body()!!.error == 0) {
                            // adding the content to the array
                            kavithaiList.clear()
                            kavithaiList.addAll(response.body()!!.content!!.kavithai!!)
                            // setting the kavithai adapter
                            kavithaiAdapter = KavithaiAdapter(requireContext(), kavithaiList, true)
                            rvKavithai.adapter = kavithaiAdapter
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        AlertUtils().showToast(swipeRefresh.context, "Something went wrong!\n\nError:$e")
                    }
                }

                override fun onFailure(call: Call<Kavithai>, t: Throwable) {
                    swipeRefresh.isRefreshing = false
                }

            })
        } else {
            swipeRefresh.isRefreshing = false
            Toast.makeText(requireContext(), "No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }
}
