/*
 * Drives the main screen under Robolectric against a scripted server. It checks the home feed, the
 * people strip, a person's page and the actions on a kavithai row. Each test starts through home,
 * which signs in, queues answers for the people and feed endpoints, builds MainActivity and reads
 * the HomeFragment out of the nested fragment managers. Native ads are mixed into the feed list,
 * so the tests check row positions and kavithaiList indices with the ads counted in. The tests
 * then act on views and compare the requests the app sent with what they expect.
 */
package com.pellenix.kavikuil

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pellenix.kavikuil.adapter.ViewPagerProfileAdapter
import com.google.android.gms.ads.nativead.NativeAd
import com.pellenix.kavikuil.activity.MainActivity
import com.pellenix.kavikuil.activity.NewPostActivity
import com.pellenix.kavikuil.activity.ViewKavithaiActivity
import com.pellenix.kavikuil.activity.ViewPeopleActivity
import com.pellenix.kavikuil.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The home feed, a kavithai row and a person's page. */
class HomeTest : AppTest() {

    /**
     * One person whose empty profile_image, info and count of 3 are read back from the strip and
     * from the intent that opens their page.
     */
    private val people = """{"error":0,"content":{"people":[{"id":"u2","name":"Poet u2","profile_image":"","info":"Kavignan","count":"3"}]}}"""
    /**
     * Set by home and used afterwards to reach the running MainActivity or to pause and resume it.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Feed answers are given in the order the pages will be asked for. They must be queued before
     * setup, because setup already sends the people and feed requests.
     */
    private fun home(vararg feed: String): HomeFragment {
        signIn()
        reply("v2/people.php", people)
        reply("v2/kavithai.php", *feed)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The home fragment is the first child of the first fragment the activity hosts.
        return controller.get().supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as HomeFragment
    }

    private fun HomeFragment.feed(): RecyclerView = requireView().findViewById(R.id.rv_kavithai)

    /**
     * Ten posts, k1 to k10, make a full first page whose size decides the next offset.
     */
    private fun tenPosts() = page(*(1..10).map { "k$it" }.toTypedArray())

    @Test
    fun feedShowsPeopleAndPagesWithAdsSpreadInEachPage() {
        val home = home(tenPosts(), page("k11", "k12"))
        // Both startup requests carry the signed-in user's id u1, and the feed starts at offset 0.
        assertEquals("u1", request("v2/people.php").query()["access_id"])
        assertEquals(mapOf("access_id" to "u1", "offset" to "0"), request("v2/kavithai.php").query())
        waitFor { home.feed().adapter != null }
        val strip = home.requireView().findViewById<RecyclerView>(R.id.rv_people)
        waitFor { strip.adapter != null }
        assertEquals("Poet u2", strip.row(0).text(R.id.tv_user_name))
        assertEquals("3", strip.row(0).text(R.id.tv_count))
        // 10 posts and 2 ads: the ads go to 0 and 0 + 10 / 2 + 1.
        assertEquals(listOf(0, 6), home.kavithaiList.indices.filter { home.kavithaiList[it] is NativeAd })
        // Row 0 is the first ad, so the first post is on row 1.
        assertEquals("Sponsored 1", home.feed().row(0).text(R.id.ad_headline))
        assertEquals("kavithai k1", home.feed().row(1).text(R.id.tv_kavithai))

        // Lets 100 ms of queued main-looper work run, so the scroll below reaches a laid-out list.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val scroll = home.requireView().findViewById<NestedScrollView>(R.id.nested_scroll)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        // The next page starts at 10, the number of posts, not at the 12 list items that include
        // ads.
        assertEquals("10", request("v2/kavithai.php").query()["offset"])
        // The second page adds 2 posts and 2 ads: 12 + 4 = 16.
        waitFor { home.kavithaiList.size == 16 }
        // Ads for the new page are placed from its start: 12, and 12 + 2 / 2 + 1 = 14.
        assertEquals(listOf(0, 6, 12, 14), home.kavithaiList.indices.filter { home.kavithaiList[it] is NativeAd })
    }

    @Test
    fun createOpensEditorAndFeedReloadsOnReturn() {
        val home = home(page("k1"), page("k1", "k2"))
        waitFor { home.feed().adapter != null }
        home.requireView().findViewById<View>(R.id.btn_create).performClick()
        // The create button starts the editor for a new kavithai.
        assertEquals(NewPostActivity::class.java.name, started(controller.get())!!.component!!.className)
        // Pausing and resuming the activity makes the feed load again from the start.
        controller.pause().resume()
        // Passes over the first feed load, so the next check sees the reload.
        request("v2/kavithai.php")
        assertEquals("0", request("v2/kavithai.php").query()["offset"])
        // Two posts, not three, shows that the reload replaces the list rather than appending k1
        // again.
        waitFor { home.kavithaiList.count { it !is NativeAd } == 2 }
    }

    @Test
    fun personOpensTheirPageWithTheirKavithai() {
        val home = home(page("k1"))
        val strip = home.requireView().findViewById<RecyclerView>(R.id.rv_people)
        waitFor { strip.adapter != null }
        // Tapping a person passes their name, id, image and info in the intent.
        strip.row(0).performClick()
        val intent = started(controller.get())!!
        assertEquals(listOf("Poet u2", "u2", "", "Kavignan"), listOf("name", "id", "profile", "info").map { intent.getStringExtra(it) })

        // Passes over the home feed request, so the next one read belongs to the person's page.
        request("v2/kavithai.php")
        reply("v2/kavithai.php", page("k5"))
        // The person's page is built from the same intent the strip started.
        val person = Robolectric.buildActivity(ViewPeopleActivity::class.java, intent).setup().get()
        // The person's page asks for the feed filtered by user_id u2.
        assertEquals(mapOf("access_id" to "u1", "offset" to "0", "user_id" to "u2"), request("v2/kavithai.php").query())
        val list = person.findViewById<RecyclerView>(R.id.rv_kavithai)
        waitFor { list.adapter != null }
        assertEquals("Poet u2", person.window.decorView.text(R.id.tv_user_name))
        assertEquals("Kavignan", person.window.decorView.text(R.id.tv_info))
        list.row(0).findViewById<View>(R.id.iv_more_option).performClick()
        // Another user's row offers only Report.
        assertEquals(listOf("Report"), popupMenu())
    }

    @Test
    fun serverErrorsShowTheirMessageAndOfflineSendsNothing() {
        // A FAIL answer to the feed shows the server's message as a toast.
        home(FAIL)
        waitFor { ShadowToast.getTextOfLatestToast() == "Server says no" }
        // Passes over the people request. The count taken next includes every request made so far.
        request("v2/people.php")
        offline()
        ShadowToast.reset()
        val count = server.requestCount
        // Offline, a new MainActivity shows the toast during setup and sends no request.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast())
        assertEquals(count, server.requestCount)
    }

    @Test
    fun failedFeedStopsTheShimmerAndSaysSo() {
        // With the server down, the feed request fails outright instead of returning an error
        // body.
        server.shutdown()
        val home = home()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Oops! Something went wrong!") == true }
        // The loading placeholder is hidden even though no list arrived.
        assertEquals(View.GONE, home.requireView().findViewById<View>(R.id.kavithai_shimmer).visibility)
    }

    /**
     * Wraps the given post objects into one feed page. With one post the ads go to 0 and 0 + 1 / 2
     * + 1 = 1, so the post is row 2 in the tests that use this.
     */
    private fun rowOf(vararg posts: String): RecyclerView {
        val home = home("""{"error":0,"content":{"kavithai":[${posts.joinToString(",")}]}}""")
        waitFor { home.feed().adapter != null }
        return home.feed()
    }

    /**
     * Reports which drawable resource the like icon was last set from.
     */
    private fun RecyclerView.likeIcon(position: Int) =
        shadowOf((row(position).findViewById<ImageView>(R.id.iv_like)).drawable).createdFromResId

    @Test
    fun likeAndUnlikeChangeIconAndCountAndKeepTheLikeId() {
        val feed = rowOf(post("k1", likes = "4"))
        // The like answer returns the like_id that unliking needs later.
        reply("v2/like.php", """{"error":0,"like_id":"l9"}""")
        feed.row(2).findViewById<View>(R.id.iv_like).performClick()
        // The form names the post's author as user_id u2 and the liker by the stored name.
        assertEquals(mapOf("access_id" to "u1", "post_id" to "k1", "user_id" to "u2", "name" to "Kavi"), request("v2/like.php").form())
        waitFor { feed.row(2).text(R.id.tv_like_count) == "5" }
        assertEquals(R.drawable.ic_like_filled, feed.likeIcon(2))

        // A second tap on a liked post goes to the v1 endpoint to remove the like.
        reply("v1/like.php", OK)
        feed.row(2).findViewById<View>(R.id.iv_like).performClick()
        // Unliking sends the like_id kept from the like answer.
        assertEquals("l9", request("v1/like.php").query()["like_id"])
        waitFor { feed.row(2).text(R.id.tv_like_count) == "4" }
        assertEquals(R.drawable.ic_like, feed.likeIcon(2))

        // A failed like leaves the count at 4 and only shows the server's message.
        reply("v2/like.php", FAIL)
        feed.row(2).findViewById<View>(R.id.iv_like).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Server says no" }
        assertEquals("4", feed.row(2).text(R.id.tv_like_count))
    }

    @Test
    fun rowOpensReaderForReadingOrCommentingAndSharesItsText() {
        val feed = rowOf(post("k1"))
        val main = controller.get()
        // Tapping the text opens the reader in reading mode. The comment icon opens the same
        // screen with is_comment set to true.
        feed.row(2).findViewById<View>(R.id.tv_kavithai).performClick()
        val read = started(main)!!
        assertEquals(ViewKavithaiActivity::class.java.name, read.component!!.className)
        assertEquals(listOf("kavithai k1", "Poet u2", "k1", "u2"), listOf("kavithai", "user_name", "post_id", "user_id").map { read.getStringExtra(it) })
        assertTrue(!read.getBooleanExtra("is_comment", false))
        feed.row(2).findViewById<View>(R.id.iv_comment).performClick()
        assertTrue(started(main)!!.getBooleanExtra("is_comment", false))

        // Share wraps a text in a chooser: the kavithai, a blank line, the app link and a trailer
        // line.
        feed.row(2).findViewById<View>(R.id.iv_share).performClick()
        val share = started(main)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("kavithai k1\n\n" + main.getString(R.string.app_link) + "\nShared via KaviKuil\n", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun othersRowsOfferReportByMail() {
        val feed = rowOf(post("k1"))
        feed.row(2).findViewById<View>(R.id.iv_more_option).performClick()
        assertEquals(listOf("Report"), popupMenu())
        // Report opens a chooser around a mail intent whose subject ends with the post id. Its
        // mailto selector limits it to mail apps, and no confirmation dialog appears.
        clickPopup("Report")
        val mail = started(controller.get())!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("KaviKuil - REPORT | k1", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("mailto:", mail.selector!!.data.toString())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun ownRowsOfferEditAndDeleteOnlyAfterYes() {
        // Home starts with no feed answers. The profile tabs then get two pages of k1 and k2.
        home()
        request("v2/kavithai.php")
        reply("v2/kavithai.php", page("k1", "k2"), page("k1", "k2"))
        // Switching to the profile tab loads the user's own kavithai.
        controller.get().findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        ShadowLooper.idleMainLooper()
        // Page 0 of the profile pager is the fragment listing the user's own posts.
        val own = (controller.get().findViewById<ViewPager>(R.id.viewpager).adapter as ViewPagerProfileAdapter)
            .instantiateItem(controller.get().findViewById(R.id.viewpager), 0) as Fragment
        val list = own.requireView().findViewById<RecyclerView>(R.id.rv_kavithai)
        // Passes over the people request and the two tab loads. After the No answer, the server
        // has seen four requests in all.
        request("v2/people.php")
        request("v2/kavithai.php")
        request("v2/kavithai.php")
        waitFor { list.adapter?.itemCount == 2 }
        list.row(0).findViewById<View>(R.id.iv_more_option).performClick()
        // The user's own rows offer Edit and Delete instead of Report.
        assertEquals(listOf("Edit", "Delete"), popupMenu())
        clickPopup("Edit")
        val edit = started(controller.get())!!
        // Edit passes the category name and id, the text and the post id to the editor.
        assertEquals(listOf("Love", "c1", "kavithai k1", "k1"), listOf("cat", "cat_id", "kavithai", "k_id").map { edit.getStringExtra(it) })

        list.row(1).findViewById<View>(R.id.iv_more_option).performClick()
        clickPopup("Delete")
        // Answering No closes the confirmation without sending anything.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("nothing sent after No", 4, server.requestCount)
        reply("v1/kavithai.php", OK)
        list.row(1).findViewById<View>(R.id.iv_more_option).performClick()
        clickPopup("Delete")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Yes deletes by kavithai_id, and the row is removed from the list so k1 remains alone.
        assertEquals(mapOf("access_id" to "u1", "kavithai_id" to "k2"), request("v1/kavithai.php").query())
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("kavithai k1", list.row(0).text(R.id.tv_kavithai))
    }
}
