/*
 * Fills the header from the intent extras at once, then fetches that user's posts and shows them
 * through a KavithaiAdapter. The request carries the signed-in user's access id. Either callback
 * hides the progress bar before it shows the list or an alert.
 */
package com.pellenix.kavikuil.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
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
 * A person's page, opened with the extras name, id, profile and info: their details and their
 * kavithai, without the owner's menu.
 */
class ViewPeopleActivity : AppCompatActivity() {

    /**
     * Both views are set in onCreate before getKavithai runs, so the callbacks can use them.
     */
    private lateinit var rvKavithai: RecyclerView
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_people)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        rvKavithai = findViewById(R.id.rv_kavithai)
        progressBar = findViewById(R.id.progress_bar)
        findViewById<TextView>(R.id.tv_user_name).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_info).text = intent.getStringExtra("info")
        // Glide loads the profile URL asynchronously and crops it to a circle, showing the default
        // profile icon until the image arrives.
        Glide.with(this).load(intent.getStringExtra("profile")).circleCrop()
            .apply(RequestOptions().placeholder(R.drawable.ic_profile))
            .into(findViewById<ImageView>(R.id.iv_profile))

        // A missing id extra makes the !! throw here, so every caller must pass it.
        getKavithai(intent.getStringExtra("id")!!)
    }

    private fun getKavithai(userId: String) {
        if (NetworkUtils().isOnline(this)) {
            Api().getApiInterface(this)
                .getUserKavithai(SharedPreferenceUtils(this).accessId, "0", userId)
                .enqueue(object : Callback<Kavithai> {
                    override fun onResponse(call: Call<Kavithai>, response: Response<Kavithai>) {
                        progressBar.visibility = View.GONE
                        try {
                            if (response.body()!!.error == 0) {
                                // The posts are copied into a MutableList<Any> because the adapter
                                // takes mixed items. A null anywhere from body to kavithai throws
                                // and lands in the catch.
                                val kavithaiList: MutableList<Any> = response.body()!!.content!!.kavithai!!.toMutableList()
                                // Each successful answer sets a new adapter, replacing whatever
                                // list was shown before.
                                rvKavithai.adapter = KavithaiAdapter(this@ViewPeopleActivity, kavithaiList, false)
                            } else {
                                AlertUtils().showAlert(this@ViewPeopleActivity, response.body()!!.message!!)
                            }
                        } catch (e: Exception) {
                            AlertUtils().showAlert(this@ViewPeopleActivity, "Something went wrong!\n\nError:$e")
                        }
                    }

                    override fun onFailure(call: Call<Kavithai>, t: Throwable) {
                        progressBar.visibility = View.GONE
                        AlertUtils().showAlert(this@ViewPeopleActivity, "Oops! Something went wrong!\n\nError:$t")
                    }
                })
        } else Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show()
    }

    /**
     * The home id acts as back, as on the about screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
