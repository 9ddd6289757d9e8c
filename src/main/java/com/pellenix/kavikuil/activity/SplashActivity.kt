/*
 * Shows the splash layout and waits 2000 ms on the main looper before routing. If the stored
 * access id is the string "null", it opens AuthActivity with a shared-element transition on the
 * logo. Otherwise it opens MainActivity and finishes.
 */
package com.pellenix.kavikuil.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.utils.SharedPreferenceUtils

class SplashActivity : AppCompatActivity() {
    private lateinit var ivLogo: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        supportActionBar?.hide()

        /*IDs*/
        ivLogo = findViewById(R.id.iv_logo)

        Handler(Looper.getMainLooper()).postDelayed({
            // Compares against the literal text "null", not a Kotlin null.
            if (SharedPreferenceUtils(this).getAccessId() == "null"){
                val intent = Intent(this, AuthActivity::class.java)
                val sharedView = ViewCompat.getTransitionName(ivLogo)
                val activityOptionsCompat =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, ivLogo, sharedView!!)
                // This path does not call finish, so the splash stays in the back stack, unlike
                // the MainActivity path.
                startActivity(intent, activityOptionsCompat.toBundle())
            }else{
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }, 2000)


    }
}
