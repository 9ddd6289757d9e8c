/*
 * Checks ViewKavithaiActivity, the screen that reads one kavithai, against a scripted server. It
 * covers the comments list, the comment dialog, opening the screen for commenting, sharing the
 * card as an image, and acting on a comment. open only creates the screen, so a test can inspect
 * it before start or move it on with visible, or with start and resume. Comment answers are queued
 * first, because creation already asks for the list. comments builds one answer whose comment ids
 * run m0, m1 and so on, in the order of the user ids given.
 */
package com.pellenix.kavikuil

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.pellenix.kavikuil.activity.ViewKavithaiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

/** Reading a kavithai, its comments, commenting and sharing the card. */
class ReadTest : AppTest() {

    /**
     * Comment i gets the id m$i and the text comment i, so the first comment is m0.
     */
    private fun comments(vararg users: String) = """{"error":0,"content":{"comments":[${users.mapIndexed { i, u ->
        """{"id":"m$i","user_id":"$u","name":"Poet $u","profile_image":"","comment":"comment $i","created_at":"2026-12-02 09:00:00"}""" }.joinToString(",")}]}}"""

    /** The reader as a kavithai row opens it. */
    private fun open(isComment: Boolean = false, vararg answers: String): ActivityController<ViewKavithaiActivity> {
        signIn()
        reply("v2/comments.php", *answers)
        // In commenting mode, 60 newlines make the kavithai tall enough that the comment title
        // starts below the visible area and must be scrolled to.
        val intent = Intent().putExtra("kavithai", "nila oli" + "\n".repeat(if (isComment) 60 else 0)).putExtra("profile", "").putExtra("user_name", "Poet u2")
            .putExtra("post_id", "k1").putExtra("user_id", "u2").putExtra("is_comment", isComment)
        // Only created, not started; callers move it on.
        return Robolectric.buildActivity(ViewKavithaiActivity::class.java, intent).create()
    }

    private fun ViewKavithaiActivity.list() = findViewById<RecyclerView>(R.id.rv_comments)

    @Test
    fun showsKavithaiAndCommentsAndAddsOne() {
        val screen = open(false, comments("u2")).visible().get()
        // The comment list is asked for by post id.
        assertEquals(mapOf("access_id" to "u1", "post_id" to "k1"), request("v2/comments.php").query())
        waitFor { screen.list().adapter != null }
        val page = screen.window.decorView
        // The title counts the comments loaded.
        assertEquals(listOf("nila oli", "Poet u2", "Comments (1)"), listOf(R.id.tv_kavithai, R.id.tv_user_name, R.id.tv_comment_title).map { page.text(it) })
        assertEquals("comment 0", screen.list().row(0).text(R.id.tv_comment))
        // The name line starts with the poster's name, followed by the formatted time of the
        // comment.
        assertTrue(screen.list().row(0).text(R.id.tv_name).startsWith("Poet u2 • 02 Dec 26"))

        // Tapping the comment prompt opens the writing dialog.
        screen.findViewById<View>(R.id.tv_comment).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val send = dialog.findViewById<View>(R.id.iv_send)
        dialog.findViewById<EditText>(R.id.et_comment).setText("   ")
        // The send button stays hidden while the text is blank.
        assertEquals(View.GONE, send.visibility)
        dialog.findViewById<EditText>(R.id.et_comment).setText(" arumai ")
        assertEquals(View.VISIBLE, send.visibility)
        // The post succeeds, then the list is fetched again and now holds two comments.
        reply("v2/comments.php", OK, comments("u2", "u1"))
        send.performClick()
        // The text is sent trimmed, together with the writer's stored name and image and the
        // post's author as user_id.
        assertEquals(mapOf("access_id" to "u1", "post_id" to "k1", "comment" to "arumai", "name" to "Kavi", "image" to "http://127.0.0.1/none.png", "user_id" to "u2"),
            request("v2/comments.php").form())
        // The title updates from the refetched list, and the dialog closes.
        waitFor { page.text(R.id.tv_comment_title) == "Comments (2)" }
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun commentServerErrorKeepsDialogAndOfflineSendsNothing() {
        val screen = open(false, comments()).visible().get()
        screen.findViewById<View>(R.id.tv_comment).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_comment).setText("arumai")
        reply("v2/comments.php", FAIL)
        // A FAIL answer shows the server's message in an alert and keeps the dialog open for a
        // retry.
        dialog.findViewById<View>(R.id.iv_send).performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Server says no", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(dialog.isShowing)

        offline()
        val count = server.requestCount
        // Offline, tapping send shows a toast and sends nothing.
        dialog.findViewById<View>(R.id.iv_send).performClick()
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast())
        assertEquals(count, server.requestCount)
    }

    @Test
    fun openedForCommentingScrollsToAndShakesTitleOpensDialogAndCloseLeavesDownwards() {
        val controller = open(true, comments())
        val screen = controller.get()
        // The title's animation is set during create, before the screen starts.
        assertTrue(screen.findViewById<TextView>(R.id.tv_comment_title).animation != null)
        controller.start().resume().visible()
        // After a second of simulated time, the title lies inside the visible part of the scroll
        // view. Its offset from the visible top is between 0 and the view's height.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val title = screen.findViewById<TextView>(R.id.tv_comment_title)
        val scroll = screen.findViewById<View>(R.id.scroll_content)
        assertTrue(scroll.scrollY > 0 && (title.parent as View).top + title.top - scroll.scrollY in 0 until scroll.height)
        // Commenting mode also opens the comment dialog by itself.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.et_comment) != null)
        var shown = false
        // A stub interstitial records whether show was called.
        screen.mInterstitialAd = object : InterstitialAd() {
            override fun show(activity: Activity) { shown = true }
        }
        // Closing within ten seconds of opening shows no ad, and the screen leaves with the
        // push-down enter animation.
        screen.findViewById<View>(R.id.iv_close).performClick()
        assertTrue("no interstitial within ten seconds of opening", !shown)
        assertTrue(screen.isFinishing)
        assertEquals(R.anim.push_down_in, shadowOf(screen).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun shareOffersTheCardAsJpegThroughTheFileProvider() {
        val controller = open(false).start().resume().visible()
        val screen = controller.get()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        // The footer is visible while the card is captured and hidden again once the share has
        // started.
        screen.findViewById<View>(R.id.btn_share).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_footer).visibility)
        // The capture finishes after the looper runs, and the chooser then carries the image.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val share = started(screen)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image is served through the app's file provider authority as JPEG, and the text
        // starts with the app link.
        assertEquals("com.pellenix.kavikuil.provider", uri.authority)
        assertEquals("image/jpeg", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(screen.getString(R.string.app_link)))
        // The file lives under images in the cache dir and begins with the JPEG start-of-image
        // marker.
        val jpeg = File(screen.cacheDir, "images/" + uri.lastPathSegment).readBytes()
        assertEquals(0xFF.toByte() to 0xD8.toByte(), jpeg[0] to jpeg[1])
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_footer).visibility)
        controller.pause().resume()
    }

    @Test
    fun ownCommentIsDeletedOnlyAfterYesAndOthersAreReported() {
        // The first comment is by the signed-in user u1, the second by u3.
        val screen = open(false, comments("u1", "u3")).visible().get()
        waitFor { screen.list().adapter != null }
        screen.list().row(0).findViewById<View>(R.id.iv_more_option).performClick()
        // The user's own comments offer only Delete.
        assertEquals(listOf("Delete"), popupMenu())
        clickPopup("Delete")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        // After No, the only request is the initial list load.
        assertEquals(1, server.requestCount)
        reply("v2/comments.php", OK)
        screen.list().row(0).findViewById<View>(R.id.iv_more_option).performClick()
        clickPopup("Delete")
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // Passes over the initial load. The delete is sent by comment_id m0.
        request("v2/comments.php")
        assertEquals(mapOf("access_id" to "u1", "comment_id" to "m0"), request("v2/comments.php").query())
        // The row is removed from the list, which leaves the comment by u3.
        waitFor { screen.list().adapter!!.itemCount == 1 }

        screen.list().row(0).findViewById<View>(R.id.iv_more_option).performClick()
        // Other users' comments offer only Report, whose mail body names the comment id.
        assertEquals(listOf("Report"), popupMenu())
        clickPopup("Report")
        val mail = started(screen)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("CID:m1\n\nWrite Remarks:\n", mail.getStringExtra(Intent.EXTRA_TEXT))
    }
}
