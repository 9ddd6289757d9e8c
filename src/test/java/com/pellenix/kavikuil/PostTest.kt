/*
 * Checks NewPostActivity, both for writing a new kavithai and for editing one, against a scripted
 * server. open signs in and builds the screen from an optional intent. Without edit extras the
 * screen loads categories and shows a picker dialog at once, and pickFrom taps a row in that
 * dialog's list. Tests then type into the text field, watch the post button's enabled state and
 * read the form the screen sends.
 */
package com.pellenix.kavikuil

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pellenix.kavikuil.activity.NewPostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Writing a new kavithai and editing one. */
class PostTest : AppTest() {

    /**
     * Two categories, c1 Love and c2 Nature, so position 1 picks Nature.
     */
    private val categories = """{"error":0,"content":{"category_list":[{"id":"c1","category_name":"Love"},{"id":"c2","category_name":"Nature"}]}}"""

    private fun open(intent: Intent = Intent()): NewPostActivity {
        signIn()
        return Robolectric.buildActivity(NewPostActivity::class.java, intent).setup().get()
    }

    private fun NewPostActivity.text() = findViewById<EditText>(R.id.et_kavithai)
    private fun NewPostActivity.post() = findViewById<Button>(R.id.btn_post)

    /**
     * Waits for the category list to fill before tapping, because its rows arrive only after the
     * answer.
     */
    private fun pickFrom(dialog: Dialog, position: Int) {
        val list = dialog.findViewById<RecyclerView>(R.id.rv_category)
        waitFor { list.adapter != null }
        list.row(position).performClick()
    }

    @Test
    fun newKavithaiPicksCategoryAndPostsOnceLongEnough() {
        reply("v1/category.php", categories)
        val screen = open()
        assertEquals("u1", request("v1/category.php").query()["access_id"])
        pickFrom(ShadowDialog.getLatestDialog(), 1)
        assertEquals("Nature", screen.findViewById<TextView>(R.id.tv_category).text.toString())

        // Nine characters, once the outer spaces are left out, are too short to post.
        screen.text().setText("  123456789  ")
        assertFalse(screen.post().isEnabled)
        // The emoji's surrogate pair is stripped as it is typed, which leaves two spaces between
        // the words.
        screen.text().setText("நிலா ஒளி \uD83D\uDE00 வீசும்")
        assertEquals("நிலா ஒளி  வீசும்", screen.text().text.toString())
        assertTrue(screen.post().isEnabled)

        reply("v1/kavithai.php", OK)
        screen.post().performClick()
        // While posting, a progress dialog shows Posting..., and the form carries the chosen
        // category c2.
        assertEquals("Posting...", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_message).text)
        assertEquals(mapOf("access_id" to "u1", "kavithai" to "நிலா ஒளி  வீசும்", "category_id" to "c2"), request("v1/kavithai.php").form())
        waitFor { screen.isFinishing }
    }

    @Test
    fun postWithoutCategoryOpensPickerAndServerErrorKeepsText() {
        // Two category answers: one for the picker shown on open and one for the picker that
        // posting reopens.
        reply("v1/category.php", categories, categories)
        val screen = open()
        val first = ShadowDialog.getLatestDialog()
        first.dismiss()
        screen.text().setText("a kavithai long enough")
        // Posting with no category chosen opens a new picker instead of sending the kavithai.
        screen.post().performClick()
        assertNotSame(first, ShadowDialog.getLatestDialog())
        // Passes over both category requests.
        request("v1/category.php")
        request("v1/category.php")

        pickFrom(ShadowDialog.getLatestDialog(), 0)
        reply("v1/kavithai.php", FAIL)
        // A FAIL answer shows the server's message in an alert and leaves the text in place for
        // another try.
        screen.post().performClick()
        waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Server says no", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(screen.isFinishing)
        assertEquals("a kavithai long enough", screen.text().text.toString())
    }

    @Test
    fun editModePrefillsAndUpdatesByKavithaiId() {
        // The cat, cat_id, kavithai and k_id extras put the screen into edit mode.
        val screen = open(Intent().putExtra("cat", "Love").putExtra("cat_id", "c1").putExtra("kavithai", "old words here").putExtra("k_id", "k7"))
        assertEquals("Love", screen.findViewById<TextView>(R.id.tv_category).text.toString())
        assertEquals("old words here", screen.text().text.toString())
        assertEquals("Update", screen.post().text.toString())
        assertTrue(screen.post().isEnabled)
        // Edit mode loads no categories, since the category is already given.
        assertEquals(0, server.requestCount)

        // Updates go to their own endpoint and are keyed by kavithai_id.
        reply("v2/update_kavithai.php", OK)
        screen.text().setText("new words written")
        screen.post().performClick()
        assertEquals(mapOf("access_id" to "u1", "kavithai_id" to "k7", "kavithai" to "new words written", "category_id" to "c1"), request("v2/update_kavithai.php").form())
        waitFor { screen.isFinishing }
    }
}
