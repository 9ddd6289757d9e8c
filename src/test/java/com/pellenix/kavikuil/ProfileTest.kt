/*
 * Checks the profile tab, profile editing, the settings and about screens and the contest tab
 * under Robolectric. tab signs in with a chosen info value and queues five one-post feed pages, so
 * each feed load made during setup and the tab switch gets an answer. It then selects a bottom
 * navigation item. The settings tests use settingsRow, which builds a fresh SettingsActivity and
 * clicks one row. They then read the intent that row started, and chosen unwraps it when it is a
 * chooser.
 */
package com.pellenix.kavikuil

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.pellenix.kavikuil.adapter.ViewPagerProfileAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pellenix.kavikuil.activity.AboutActivity
import com.pellenix.kavikuil.activity.MainActivity
import com.pellenix.kavikuil.activity.ProfileEditActivity
import com.pellenix.kavikuil.activity.SettingsActivity
import com.pellenix.kavikuil.activity.ViewPeopleActivity
import com.pellenix.kavikuil.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Profile, editing it, settings with about, and the contest tab. */
class ProfileTest : AppTest() {

    /**
     * The default info is the text null, which the profile treats as no info and hides.
     */
    private fun tab(item: Int, info: String = "null"): ActivityController<MainActivity> {
        signIn(info = info)
        // Five answers cover the home feed and the profile tab loads, with some to spare.
        reply("v2/kavithai.php", *Array(5) { page("k1") })
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = item
        // Runs the queued work of the tab switch before the caller reads any views.
        ShadowLooper.idleMainLooper()
        return controller
    }

    @Test
    fun profileShowsStoredUserTabsAndChangesOnReturn() {
        val controller = tab(R.id.navigation_profile)
        val main = controller.get()
        assertEquals("Kavi", main.window.decorView.text(R.id.tv_user_name))
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_info).visibility)
        // Three feed requests were made, and the one without user_id is the home feed. Sorting by
        // size puts own posts before liked ones, which add is_liked.
        val tabs = (1..3).map { request("v2/kavithai.php").query() }.filter { "user_id" in it }.sortedBy { it.size }
        assertEquals(mapOf("access_id" to "u1", "offset" to "0", "user_id" to "u1"), tabs[0])
        assertEquals(mapOf("access_id" to "u1", "offset" to "0", "user_id" to "u1", "is_liked" to "true"), tabs[1])

        main.findViewById<View>(R.id.btn_edit_profile).performClick()
        assertEquals(ProfileEditActivity::class.java.name, started(main)!!.component!!.className)
        main.findViewById<View>(R.id.iv_settings).performClick()
        assertEquals(SettingsActivity::class.java.name, started(main)!!.component!!.className)
        // Page 0 of the pager is the fragment listing the user's own posts.
        val own = (main.findViewById<ViewPager>(R.id.viewpager).adapter as ViewPagerProfileAdapter)
            .instantiateItem(main.findViewById(R.id.viewpager), 0) as Fragment
        fun ownList() = own.requireView().findViewById<RecyclerView>(R.id.rv_kavithai).adapter
        waitFor { ownList()?.itemCount == 1 }
        // Keeps the current adapter so a reload can be told apart from the first load.
        val shown = ownList()
        // Info stored from outside the screen is picked up when the activity resumes.
        SharedPreferenceUtils(app).setInfo("Mazhai kavignan")
        controller.pause().resume()
        assertEquals("Mazhai kavignan", main.window.decorView.text(R.id.tv_info))
        // A reload shows up as a new adapter instance.
        waitFor { ownList().let { it != null && it !== shown } }
        assertEquals("the tab reloads without repeating its kavithai", 1, ownList()!!.itemCount)
    }

    @Test
    fun editProfileNeedsNameAndStoresOnlyOnSuccess() {
        // The editor is filled in from the stored name Kavi and the stored info.
        signIn(info = "Old bio")
        val screen = Robolectric.buildActivity(ProfileEditActivity::class.java).setup().get()
        val name = screen.findViewById<EditText>(R.id.et_name)
        assertEquals("Kavi" to "Old bio", name.text.toString() to screen.findViewById<EditText>(R.id.et_bio).text.toString())
        // A blank name puts an error on the field and sends nothing.
        name.setText(" ")
        screen.findViewById<View>(R.id.btn_update).performClick()
        assertEquals("Enter your name.", name.error)
        assertEquals(0, server.requestCount)

        // The first update fails and the second succeeds.
        reply("v1/people.php", FAIL, OK)
        name.setText("Kavi Raja")
        screen.findViewById<View>(R.id.btn_update).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // The failed update leaves the stored name unchanged and keeps the screen open.
        assertEquals("Kavi", SharedPreferenceUtils(app).name)
        assertFalse(screen.isFinishing)
        screen.findViewById<View>(R.id.btn_update).performClick()
        // Passes over the failed request, so the form checked is the retry's, which keeps the bio
        // as it was.
        request("v1/people.php")
        assertEquals(mapOf("access_id" to "u1", "name" to "Kavi Raja", "info" to "Old bio"), request("v1/people.php").form())
        waitFor { screen.isFinishing }
        // The new name is stored only after the server accepts it.
        assertEquals("Kavi Raja", SharedPreferenceUtils(app).name)
    }

    /**
     * Each call builds a new SettingsActivity, so started reads only that row's intent.
     */
    private fun settingsRow(position: Int): SettingsActivity {
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        screen.findViewById<RecyclerView>(R.id.rv_more).row(position).performClick()
        return screen
    }

    /**
     * The intent wrapped inside the chooser that a row started.
     */
    private fun SettingsActivity.chosen(): Intent = started(this)!!.getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test
    fun settingsRowsMailShareAndOpenTheirPages() {
        // Row 0 mails the contact address, and row 2 shares a text ending with the app link.
        assertEquals("contact@appmaker.example", settingsRow(0).chosen().data!!.schemeSpecificPart)
        assertTrue(settingsRow(2).chosen().getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(app.getString(R.string.app_link) + "\n"))
        // Rows 3 and 4 open web pages.
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", started(settingsRow(3))!!.dataString)
        assertEquals("https://twitter.com/appmaker", started(settingsRow(4))!!.dataString)
        // Once the app package for row 4 is installed, the row opens that app through its own
        // scheme instead of the web page.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.twitter.android" })
        assertEquals("twitter://user?screen_name=appmaker", started(settingsRow(4))!!.dataString)

        val settings = settingsRow(5)
        // Row 5 starts the about screen, built here from that intent, which shows the version
        // name.
        val about = Robolectric.buildActivity(AboutActivity::class.java, started(settings)).setup().get()
        assertEquals("Version 2.1.0", about.findViewById<TextView>(R.id.version).text.toString())
        // The up button finishes both screens.
        shadowOf(about).clickMenuItem(android.R.id.home)
        assertTrue(about.isFinishing)
        shadowOf(settings).clickMenuItem(android.R.id.home)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun rateUsOpensMarketElseWebAndThanks() {
        // Row 1 opens the store's market URI and thanks the user with a toast.
        assertEquals("market://details?id=com.pellenix.kavikuil", started(settingsRow(1))!!.dataString)
        assertEquals("Thanks for your ratings!", ShadowToast.getTextOfLatestToast())

        // With activity checks on, the market intent has no handler. The screen then falls back to
        // the web details page, the only intent given a handler here.
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.pellenix.kavikuil"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        assertEquals(web.dataString, started(settingsRow(1))!!.dataString)
    }

    @Test
    fun contestSendsEntryByMailAndViewsTheContestAccount() {
        val main = tab(R.id.navigation_contest).get()
        // Send mails the contest entry to the contest address, and View opens the contest
        // account's page by a fixed id.
        main.findViewById<View>(R.id.btn_send).performClick()
        val mail = started(main)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf("contest@mail.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        main.findViewById<View>(R.id.btn_view).performClick()
        val view = started(main)!!
        assertEquals(ViewPeopleActivity::class.java.name, view.component!!.className)
        assertEquals("00000000-0000-0000000-123", view.getStringExtra("id"))
    }
}
