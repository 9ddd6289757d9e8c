/*
 * Shows the version name on an about screen and makes the action bar's up arrow go back.
 */
package com.pellenix.kavikuil.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pellenix.kavikuil.BuildConfig
import com.pellenix.kavikuil.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "About"

        findViewById<TextView>(R.id.version).text = "Version ${BuildConfig.VERSION_NAME}"
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow reports the id android.R.id.home. Treating it as a back press closes this
        // screen, and the item is still passed on to the superclass.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
