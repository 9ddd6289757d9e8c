/*
 * Settings screen with an up arrow in the action bar and a list of options drawn by MoreAdapter
 * from a title array and an icon array. Pressing the up arrow behaves like the back button.
 */
package com.pellenix.kavikuil.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.adapter.MoreAdapter

class SettingsActivity : AppCompatActivity() {
    /**
     * moreTitle and moreIcons are parallel: entry i of each describes the same row, and both hold
     * six entries, so adding or removing a row means changing both arrays.
     */
    var moreTitle = arrayOf("Feedback", "Rate Us", "Share App", "More Apps", "Follow Us", "About")
    var moreIcons = intArrayOf(R.drawable.icon_feedback, R.drawable.icon_rate_us, R.drawable.icon_share_app, R.drawable.icon_more_apps, R.drawable.icon_twitter, R.drawable.icon_about_more)

    private lateinit var rvMore: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Settings"
        supportActionBar?.elevation = 0.0f


        /*IDs*/
        rvMore = findViewById(R.id.rv_more)

        /*More*/
        rvMore.adapter = MoreAdapter(this, moreTitle, moreIcons)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){
            // The home id is the action bar's up arrow; after handling it, the call still falls
            // through to super.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }
}
