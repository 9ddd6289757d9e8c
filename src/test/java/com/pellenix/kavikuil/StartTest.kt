package com.pellenix.kavikuil

import android.app.Activity
import android.content.Intent
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.common.api.Status
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pellenix.kavikuil.activity.AuthActivity
import com.pellenix.kavikuil.activity.MainActivity
import com.pellenix.kavikuil.activity.SplashActivity
import com.pellenix.kavikuil.fragment.ContestFragment
import com.pellenix.kavikuil.fragment.HomeFragment
import com.pellenix.kavikuil.fragment.ProfileFragment
import com.pellenix.kavikuil.fragment.SearchFragment
import com.pellenix.kavikuil.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class StartTest : AppTest() {

    private fun splashTo(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        return started(splash)!!
    }

    @Test
    fun splashOpensSignInWithoutAccessIdElseMain() {
        assertEquals(AuthActivity::class.java.name, splashTo().component!!.className)
        signIn()
        assertEquals(MainActivity::class.java.name, splashTo().component!!.className)
    }

    /** Opens sign-in from the splash, taps the button and answers the account picker. */
    private fun signInWith(result: Intent): Activity {
        val auth = Robolectric.buildActivity(AuthActivity::class.java, splashTo()).setup().get()
        auth.findViewById<android.view.ViewGroup>(R.id.sign_in_button).getChildAt(0).performClick()
        shadowOf(auth).receiveResult(started(auth)!!, Activity.RESULT_OK, result)
        return auth
    }

    @Test
    fun signInSendsAccountStoresUserAndOpensMain() {
        reply("v1/auth.php", """{"error":0,"content":{"access_id":"u7","name":"Kavi","profile_image":"http://127.0.0.1/k.png","info":null}}""")
        val auth = signInWith(Intent().putExtra("googleSignInAccount", account("Kavi", "kavi@mail.example")))
        assertEquals("name=Kavi&email=kavi%40mail.example&profile_image=http%3A%2F%2F127.0.0.1%2Fkavi.png", request("v1/auth.php").body.readUtf8())
        waitFor { auth.isFinishing }
        assertEquals(MainActivity::class.java.name, started(auth)!!.component!!.className)
        val pref = SharedPreferenceUtils(app)
        assertEquals(listOf("u7", "Kavi", "http://127.0.0.1/k.png", "null"), listOf(pref.accessId, pref.name, pref.profileImage, pref.info))
    }

    @Test
    fun serverErrorOrCancelledSignInKeepsUserOnSignIn() {
        reply("v1/auth.php", FAIL)
        val auth = signInWith(Intent().putExtra("googleSignInAccount", account("Kavi", "kavi@mail.example")))
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Server says no", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(auth.isFinishing)
        assertEquals("null", SharedPreferenceUtils(app).accessId)

        ShadowAlertDialog.reset()
        val cancelled = signInWith(Intent().putExtra("googleSignInStatus", Status(12501)))
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("12501"))
        assertFalse(cancelled.isFinishing)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun mainOpensOnHomeAndBottomNavigationShowsEachTab() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        assertTrue(host.childFragmentManager.primaryNavigationFragment is HomeFragment)
        for ((item, tab) in listOf(R.id.navigation_search to SearchFragment::class.java, R.id.navigation_contest to ContestFragment::class.java,
                R.id.navigation_profile to ProfileFragment::class.java, R.id.navigation_home to HomeFragment::class.java)) {
            nav.selectedItemId = item
            ShadowLooper.idleMainLooper()
            assertEquals(tab, host.childFragmentManager.primaryNavigationFragment!!.javaClass)
        }
    }
}
