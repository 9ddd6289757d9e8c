/*
 * Base class for Robolectric tests. A MockWebServer answers each request from a queue per path,
 * which the test fills with reply, and records the request so request can return it in arrival
 * order. query and form then read the request's parameters. Other helpers sign a user in through
 * the preferences, cut the network, read popup menus, wait on the main looper and lay out
 * RecyclerView rows.
 */
package com.pellenix.kavikuil

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.pellenix.kavikuil.utils.SharedPreferenceUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.Dispatcher
import java.util.concurrent.LinkedBlockingQueue
import java.net.URLDecoder
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ListView
import org.robolectric.shadows.ShadowApplication
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Each test's app talks to a MockWebServer through the kavikuil.api.url setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val server = MockWebServer()
    val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Both maps are guarded by the answers lock, because the dispatcher runs on the server's
     * thread while the test thread calls reply and request.
     */
    private val answers = HashMap<String, ArrayDeque<String>>()
    private val received = HashMap<String, LinkedBlockingQueue<RecordedRequest>>()

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(answers) {
                // Keys drop the leading slash and the query string, so /a/b?x=1 is stored under
                // a/b.
                val path = request.requestUrl!!.encodedPath.removePrefix("/")
                received.getOrPut(path) { LinkedBlockingQueue() }.add(request)
                // For example, after reply("a", OK, FAIL) the first call to /a gets OK, the second
                // gets FAIL and any later call gets a 404.
                answers[path]?.removeFirstOrNull()?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        System.setProperty("kavikuil.api.url", server.url("/").toString())
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    /**
     * Writes what AuthActivity stores after a sign-in. info defaults to the text "null", the value
     * read back for a missing bio.
     */
    fun signIn(id: String = "u1", name: String = "Kavi", info: String = "null") {
        val pref = SharedPreferenceUtils(app)
        pref.setAccessId(id)
        pref.setName(name)
        pref.setInfo(info)
        pref.setProfileImage("http://127.0.0.1/none.png")
    }

    /** Answers the next calls to path, in turn; unanswered calls get a 404. */
    fun reply(path: String, vararg bodies: String) = synchronized(answers) { answers.getOrPut(path) { ArrayDeque() }.addAll(bodies) }

    /** The next request sent to path. */
    fun request(path: String): RecordedRequest =
        synchronized(answers) { received.getOrPut(path) { LinkedBlockingQueue() } }.poll(5, TimeUnit.SECONDS)!!

    /**
     * Maps each query parameter name to its first value.
     */
    fun RecordedRequest.query(): Map<String, String?> = requestUrl!!.let { url -> url.queryParameterNames.associateWith { url.queryParameter(it) } }

    /**
     * Reads and consumes the body, so call it once per request. Only values are URL-decoded, and a
     * pair without = throws.
     */
    fun RecordedRequest.form(): Map<String, String> = body.readUtf8().split("&").associate {
        it.split("=").let { (k, v) -> k to URLDecoder.decode(v, "UTF-8") }
    }

    /** The titles of the popup menu last shown, and a click on one of them. */
    fun popupMenu(): List<String> = popupList().let { list -> (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).title.toString() } }

    fun clickPopup(title: String) = popupList().let { it.performItemClick(null, popupMenu().indexOf(title), 0) }

    /**
     * The popup's content is either the ListView itself or a container whose first child is that
     * ListView.
     */
    private fun popupList(): ListView = shadowOf(app).latestPopupWindow.contentView.let {
        it as? ListView ?: (it as ViewGroup).getChildAt(0) as ListView
    }

    /**
     * With no active network, NetworkUtils.isOnline returns false, so the screens shown here skip
     * the server and show their offline toast.
     */
    fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    /** Runs the main looper until cond holds: Retrofit calls back on it. */
    fun waitFor(cond: () -> Boolean) {
        // Runs up to 250 rounds with a 20 ms sleep each, at least five seconds in all, then makes
        // one last check whose failure reads timed out.
        repeat(250) {
            ShadowLooper.idleMainLooper()
            if (cond()) return
            Thread.sleep(20)
        }
        assertTrue("timed out", cond())
    }

    /**
     * Robolectric removes the intent it returns, so each call gives the next activity started, or
     * null when none is left.
     */
    fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun RecyclerView.layoutAll(): RecyclerView {
        // Rows exist only after measure and layout. The width is 1080 px and the height at most
        // 20000 px, so rows below that height are not laid out.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return this
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the !!
     * turns that into a test failure.
     */
    fun RecyclerView.row(position: Int): View = layoutAll().findViewHolderForAdapterPosition(position)!!.itemView

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    companion object {
        /** A Google account as the account picker hands it back (see BUILD.md). */
        fun account(name: String, email: String): GoogleSignInAccount {
            val p = Parcel.obtain()
            val start = SafeParcelWriter.beginObjectHeader(p)
            SafeParcelWriter.writeInt(p, 1, 3)
            SafeParcelWriter.writeString(p, 2, email, false)
            SafeParcelWriter.writeString(p, 4, email, false)
            SafeParcelWriter.writeString(p, 5, name, false)
            SafeParcelWriter.writeParcelable(p, 6, Uri.parse("http://127.0.0.1/kavi.png"), 0, false)
            SafeParcelWriter.writeLong(p, 8, 4102444800L)
            SafeParcelWriter.writeString(p, 9, "obfuscated", false)
            SafeParcelWriter.writeTypedList(p, 10, listOf<Scope>(), false)
            SafeParcelWriter.finishObjectHeader(p, start)
            p.setDataPosition(0)
            return GoogleSignInAccount.CREATOR.createFromParcel(p)
        }

        // OK takes the screens' error == 0 branch. FAIL takes the other branch and shows its
        // message in an alert.
        const val OK = """{"error":0,"message":"done"}"""
        const val FAIL = """{"error":1,"message":"Server says no"}"""

        // Builds one post using the keys Kavithai.KavithaiList reads. like_id is "l" plus the id
        // when liked, and JSON null otherwise.
        fun post(id: String, user: String = "u2", likes: String = "0", liked: Boolean = false, text: String = "kavithai $id") =
            """{"id":"$id","user_id":"$user","name":"Poet $user","profile_image":"","kavithai":"$text","category_id":"c1",""" +
                """"category_name":"Love","created_at":"2026-12-01 18:30:00","likes":"$likes","comments":"0","is_liked":$liked,"like_id":${if (liked) "\"l$id\"" else "null"}}"""

        // Builds a success page of default posts; for example, page("1", "2") gives posts 1 and 2
        // by user u2.
        fun page(vararg ids: String) = """{"error":0,"content":{"kavithai":[${ids.joinToString(",") { post(it) }}]}}"""
    }
}
