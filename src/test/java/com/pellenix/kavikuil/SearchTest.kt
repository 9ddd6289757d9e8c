/*
 * Checks the search tab, a category's kavithai screen and SearchKavithaiActivity against a
 * scripted server. searchTab builds MainActivity first and only then queues the category answer
 * and selects the search tab, because the category list is asked for when that tab opens. Lists
 * mix native ads with their rows, and the tests read where the ads land in categoryList or
 * kavithaiList.
 */
package com.pellenix.kavikuil

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pellenix.kavikuil.activity.MainActivity
import com.pellenix.kavikuil.activity.SearchKavithaiActivity
import com.pellenix.kavikuil.activity.ViewCatKavithaiActivity
import com.pellenix.kavikuil.fragment.SearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The search tab, a category's kavithai and searching. */
class SearchTest : AppTest() {

    /**
     * Five categories, c1 to c5, named Category 1 to Category 5.
     */
    private val categories = """{"error":0,"content":{"category_list":[${(1..5).joinToString(",") { """{"id":"c$it","category_name":"Category $it"}""" }}]}}"""

    private fun searchTab(answer: String): MainActivity {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        reply("v1/category.php", answer)
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_search
        ShadowLooper.idleMainLooper()
        return main
    }

    @Test
    fun categoriesWithAdsFromPositionThreeOpenTheirKavithai() {
        val main = searchTab(categories)
        assertEquals("u1", request("v1/category.php").query()["access_id"])
        val list = main.findViewById<RecyclerView>(R.id.rv_category)
        waitFor { list.adapter != null }
        val tab = main.supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as SearchFragment
        // With five categories the ads go to 3 and 6, which gives seven rows.
        assertEquals(listOf(3, 6), tab.categoryList.indices.filter { tab.categoryList[it] is NativeAd })
        assertEquals("Sponsored 1", list.row(3).text(R.id.ad_headline))
        // Tapping an ad row starts nothing.
        list.row(3).performClick()
        assertNull(started(main))
        // Row 4 holds Category 4, because the ad at 3 pushes the later categories down one row.
        list.row(4).performClick()
        val open = started(main)!!
        assertEquals(listOf("Category 4", "c4"), listOf(open.getStringExtra("name"), open.getStringExtra("id")))

        // The search bar opens the search screen.
        main.findViewById<View>(R.id.tv_search).performClick()
        assertEquals(SearchKavithaiActivity::class.java.name, started(main)!!.component!!.className)
    }

    @Test
    fun fewerThanThreeCategoriesTakeTheAdsAtTheEnd() {
        // With two categories there is no position 3, so both ads follow them, at rows 2 and 3.
        val main = searchTab("""{"error":0,"content":{"category_list":[{"id":"c1","category_name":"Category 1"},{"id":"c2","category_name":"Category 2"}]}}""")
        val list = main.findViewById<RecyclerView>(R.id.rv_category)
        waitFor { list.adapter?.itemCount == 4 }
        assertEquals("Category 2", list.row(1).text(R.id.tv_category_name))
        assertEquals("Sponsored 2", list.row(3).text(R.id.ad_headline))
    }

    @Test
    fun categoriesServerErrorShowsItsMessage() {
        searchTab(FAIL)
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Server says no", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun categoryPagesItsKavithaiWithAds() {
        signIn()
        // Ten posts and then one, so the second page request uses offset 10.
        reply("v2/kavithai.php", page(*(1..10).map { "k$it" }.toTypedArray()), page("k11"))
        val controller = Robolectric.buildActivity(ViewCatKavithaiActivity::class.java, Intent().putExtra("name", "Love").putExtra("id", "c1")).setup()
        val screen = controller.get()
        // The name extra becomes the action bar title.
        assertEquals("Love", screen.supportActionBar!!.title)
        assertEquals(mapOf("access_id" to "u1", "offset" to "0", "category_id" to "c1"), request("v2/kavithai.php").query())
        val list = screen.findViewById<RecyclerView>(R.id.rv_kavithai)
        // Ten posts and two ads make 12 items.
        waitFor { list.adapter?.itemCount == 12 }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // Scrolling far past the end asks for the next page.
        list.scrollBy(0, 100000)
        assertEquals(mapOf("access_id" to "u1", "offset" to "10", "category_id" to "c1"), request("v2/kavithai.php").query())
        // One post and two ads bring the list to 15, and the new ads sit at 12 and 12 + 1 / 2 + 1
        // = 13.
        waitFor { list.adapter?.itemCount == 15 }
        assertEquals(listOf(0, 6, 12, 13), screen.kavithaiList.indices.filter { screen.kavithaiList[it] is NativeAd })

        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun searchSendsEachNonBlankEditAndShowsLatestResults() {
        signIn()
        val screen = Robolectric.buildActivity(SearchKavithaiActivity::class.java).setup().get()
        val field = screen.findViewById<EditText>(R.id.et_search)
        val list = screen.findViewById<RecyclerView>(R.id.rv_kavithai)
        // Three answers for the first three searches sent; the third one fails.
        reply("v2/kavithai.php", page("k1", "k2"), page("k3"), FAIL)
        field.setText("ni")
        // Each non-blank edit sends its text as search_query, with no offset.
        assertEquals(mapOf("access_id" to "u1", "search_query" to "ni"), request("v2/kavithai.php").query())
        waitFor { list.adapter?.itemCount == 2 }
        field.setText("nila")
        // The later results replace the earlier two.
        waitFor { list.adapter?.itemCount == 1 }
        assertEquals("kavithai k3", list.row(0).text(R.id.tv_kavithai))
        field.setText("   ")
        // A blank edit sends nothing.
        assertEquals(2, server.requestCount)
        field.setText("x")
        waitFor { ShadowToast.getTextOfLatestToast() == "Server says no" }
        // A failed search keeps the last results and shows the server's message as a toast.
        assertEquals(1, list.adapter!!.itemCount)

        screen.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(screen.isFinishing)
    }
}
