/*
 * Runs a kavithai search as the user types. Each edit that leaves non-blank text calls
 * searchKavithai, which checks connectivity, shows the progress bar and sends the stored access id
 * with the query through the Api interface. A successful response replaces the contents of
 * kavithaiList and installs a new KavithaiAdapter on the RecyclerView. A server error code is
 * shown as a toast, while an exception in handling the response or a network failure is shown as
 * an alert.
 */
package com.pellenix.kavikuil.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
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

class SearchKavithaiActivity : AppCompatActivity() {
    private lateinit var ivClose: ImageView
    private lateinit var progress: ProgressBar
    private lateinit var rvKavithai: RecyclerView
    /**
     * Typed as Any and shared with each adapter built from it; each successful response clears and
     * refills it.
     */
    private val kavithaiList: MutableList<Any> = mutableListOf()
    private lateinit var kavithaiAdapter: KavithaiAdapter
    private lateinit var etSearch: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_kavithai)
        supportActionBar?.hide()

        /*IDs*/
        ivClose = findViewById(R.id.iv_close)
        progress = findViewById(R.id.progress)
        rvKavithai = findViewById(R.id.rv_kavithai)
        etSearch = findViewById(R.id.et_search)

        rvKavithai.addItemDecoration(DividerItemDecoration(rvKavithai.context, DividerItemDecoration.VERTICAL))

        etSearch.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Blank or whitespace-only text sends no request, so the previous results stay on
                // screen.
                if (etSearch.text.toString().isNotBlank()){
                    searchKavithai(etSearch.text.toString())
                }
            }
        })

        ivClose.setOnClickListener {
            onBackPressed()
        }
    }

    /*Search Kavithai*/
    private fun searchKavithai(key: String){
        // When offline, only the toast is shown: the progress bar is never made visible and the
        // list is left unchanged.
        if (NetworkUtils().isOnline(this)){
            progress.visibility = View.VISIBLE
            val accessId = SharedPreferenceUtils(this).getAccessId()
            val apiInterface = Api().getApiInterface(this)

            apiInterface.searchKavithai(accessId, key).enqueue(object : Callback<Kavithai>{
                override fun onResponse(call: Call<Kavithai>, response: Response<Kavithai>) {

                    // The try covers the !! dereferences below: a null body, message, content or
                    // kavithai list throws, and the catch turns that into an alert instead of a
                    // crash.
                    try {
                        progress.visibility = View.GONE

                        /*Checking for error*/
                        if (response.body()!!.error != 0){
                            AlertUtils().showToast(this@SearchKavithaiActivity,response.body()!!.message!!)
                        } else {
                            /*Check for Success*/
                            kavithaiList.clear()
                            kavithaiList.addAll(response.body()!!.content!!.kavithai!!)

                            // A new adapter is built for each result set, with isProfileUser false.
                            kavithaiAdapter = KavithaiAdapter(this@SearchKavithaiActivity, kavithaiList,
                                isProfileUser = false
                            )
                            rvKavithai.adapter = kavithaiAdapter
                        }

                    }catch (e: Exception){
                        AlertUtils().showAlert(this@SearchKavithaiActivity, "Something went wrong!\n\nError:$e")
                    }
                }

                // Called for transport-level failures, so the progress bar must be hidden here as
                // well as in onResponse.
                override fun onFailure(call: Call<Kavithai>, t: Throwable) {
                    progress.visibility = View.GONE

                    AlertUtils().showAlert(this@SearchKavithaiActivity, "Oops! Something went wrong!\n\nError:$t")
                }
            })

        }else{
            Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }
}
