/*
 * Runs one pass through the app under Robolectric against a separate API server process, whose URL
 * replaces the MockWebServer one set by AppTest. The test signs in with a Google account result,
 * posts a kavithai, likes it, comments on it, finds it by search and edits the profile. After each
 * step it waits for the server's answer to reach the screens. Each activity the app starts is
 * checked by class and built from the captured intent, so the test follows the app's own
 * navigation.
 */
package com.pellenix.kavikuil

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pellenix.kavikuil.activity.AuthActivity
import com.pellenix.kavikuil.activity.MainActivity
import com.pellenix.kavikuil.activity.NewPostActivity
import com.pellenix.kavikuil.activity.ProfileEditActivity
import com.pellenix.kavikuil.activity.SearchKavithaiActivity
import com.pellenix.kavikuil.activity.SplashActivity
import com.pellenix.kavikuil.activity.ViewKavithaiActivity
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.fragment.HomeFragment
import com.pellenix.kavikuil.model.Kavithai
import com.pellenix.kavikuil.utils.SharedPreferenceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The app from SplashActivity against the API server's replacement in stubs/api: what is posted,
 * liked, commented and edited is stored there and shown again.
 */
class ApiServerTest : AppTest() {

    /**
     * The process starts when the test instance is created, which JUnit does once per test, and
     * stopApi ends it. The Java launcher from the current command runs the given source file.
     */
    private val api: Process = ProcessBuilder(ProcessHandle.current().info().command().get(), "stubs/api/KaviKuilApi.java", "0").start()

    @After
    fun stopApi() {
        api.destroy()
    }

    /**
     * Fails if the app started a different activity than expected, then runs the new one through
     * create, start and resume.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent?): T {
        assertEquals(cls.name, intent!!.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun RecyclerView.textAt(position: Int, id: Int) = row(position).findViewById<TextView>(id).text.toString()

    @Test
    fun postLikeCommentSearchAndEditProfileShowWhatWasStored() {
        // The URL is set here rather than in a field, because AppTest's @Before runs first and
        // would otherwise overwrite it. readLine waits until the server prints its address.
        System.setProperty("kavikuil.api.url", api.inputStream.bufferedReader().readLine())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val auth = open(AuthActivity::class.java, started(splash))
        auth.findViewById<ViewGroup>(R.id.sign_in_button).getChildAt(0).performClick()
        // This first started(auth) returns the picker intent that receiveResult must match, and
        // the account comes back as RESULT_OK.
        shadowOf(auth).receiveResult(started(auth)!!, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account("Kavi", "kavi@mail.example")))
        waitFor { auth.isFinishing }
        // Checks that the server accepts the access id stored by the sign-in for another call.
        assertEquals(0, Api().getApiInterface(app).uploadFcm(SharedPreferenceUtils(app).accessId, "fcm-token").execute().body()!!.error)
        // This second started(auth) is the MainActivity intent, because the picker intent was
        // already taken.
        val mainController = Robolectric.buildActivity(MainActivity::class.java, started(auth)).setup()
        val main = mainController.get()
        val feed = main.findViewById<RecyclerView>(R.id.rv_kavithai)
        waitFor { feed.adapter != null }

        main.findViewById<View>(R.id.btn_create).performClick()
        val newPost = open(NewPostActivity::class.java, started(main))
        val categories = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_category)
        waitFor { categories.adapter != null }
        // Row 1 is the second category in the dialog, and its name is the one the post must show
        // below.
        categories.row(1).performClick()
        newPost.type(R.id.et_kavithai, "mazhai thuligal pol varthaigal")
        newPost.findViewById<View>(R.id.btn_post).performClick()
        waitFor { newPost.isFinishing }
        mainController.pause().resume()
        // The first fragment is the NavHostFragment, and its first child is the destination being
        // shown.
        val home = main.supportFragmentManager.fragments[0].childFragmentManager.fragments[0] as HomeFragment
        waitFor { home.kavithaiList.any { it is Kavithai.KavithaiList } }
        // The home list can hold items that are not posts, so the post's row is found by type.
        val at = home.kavithaiList.indexOfFirst { it is Kavithai.KavithaiList }
        assertEquals("mazhai thuligal pol varthaigal", feed.textAt(at, R.id.tv_kavithai))
        assertEquals("நட்பு", feed.textAt(at, R.id.tv_category))

        feed.row(at).findViewById<View>(R.id.iv_like).performClick()
        // The count is read from the row, so this waits until the server's like count is
        // displayed.
        waitFor { feed.textAt(at, R.id.tv_like_count) == "1" }

        feed.row(at).findViewById<View>(R.id.tv_kavithai).performClick()
        val read = open(ViewKavithaiActivity::class.java, started(main))
        read.findViewById<View>(R.id.tv_comment).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_comment).setText("arumai")
        dialog.findViewById<View>(R.id.iv_send).performClick()
        val comments = read.findViewById<RecyclerView>(R.id.rv_comments)
        waitFor { read.findViewById<TextView>(R.id.tv_comment_title).text == "Comments (1)" }
        assertEquals("arumai", comments.textAt(0, R.id.tv_comment))

        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_search
        // Runs the pending fragment change, so the search tab's views exist before they are looked
        // up.
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.tv_search).performClick()
        val search = open(SearchKavithaiActivity::class.java, started(main))
        // The query is upper case while the post is lower case. It must still give exactly one
        // result, and that result must carry the like made above.
        search.type(R.id.et_search, "THULIGAL")
        val results = search.findViewById<RecyclerView>(R.id.rv_kavithai)
        waitFor { results.adapter?.itemCount == 1 }
        assertEquals("1", results.textAt(0, R.id.tv_like_count))

        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_profile
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.btn_edit_profile).performClick()
        val edit = open(ProfileEditActivity::class.java, started(main))
        edit.type(R.id.et_name, "Kavi Raja")
        edit.type(R.id.et_bio, "Mazhai kavignan")
        edit.findViewById<View>(R.id.btn_update).performClick()
        waitFor { edit.isFinishing }
        assertEquals("Kavi Raja", SharedPreferenceUtils(app).name)
        // A fresh MainActivity without an intent, whose people list must show the new name and one
        // post.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val people = again.findViewById<RecyclerView>(R.id.rv_people)
        waitFor { people.adapter != null }
        assertEquals("Kavi Raja", people.textAt(0, R.id.tv_user_name))
        assertEquals("1", people.textAt(0, R.id.tv_count))
    }
}
