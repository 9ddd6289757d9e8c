/*
 * Shows one kavithai passed in through intent extras, with its author's name and picture, and its
 * comment list loaded from the API. It lets the user add a comment in a dialog and share the card
 * as a JPEG image through a FileProvider. onCreate binds the views, reads the extras, records the
 * start time, starts the ad loads and requests the comments. If opened for commenting, it also
 * scrolls to the comments, shakes the title and opens the dialog. Three ads are handled: a banner,
 * an app-open ad shown on a later resume, and an interstitial shown on leaving after more than ten
 * seconds.
 */
package com.pellenix.kavikuil.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.adapter.CommentAdapter
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.dialog.AddCommentDialog
import com.pellenix.kavikuil.model.Comments
import com.pellenix.kavikuil.utils.AlertUtils
import com.pellenix.kavikuil.utils.NetworkUtils
import com.pellenix.kavikuil.utils.SharedPreferenceUtils

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewKavithaiActivity : AppCompatActivity() {

    private lateinit var ivProfile: ImageView
    private lateinit var ivCmntProfile: ImageView
    private lateinit var tvKavithai: TextView
    private lateinit var tvUserName: TextView
    private lateinit var ivClose: ImageView
    private lateinit var cardKavithai: CardView
    private lateinit var tvComment: TextView
    private lateinit var tvCommentTitle: TextView
    private lateinit var progressComments: ProgressBar
    private lateinit var scrollContent: NestedScrollView
    private lateinit var rvComments: RecyclerView
    /**
     * Becomes false after the first onResume, so the app-open ad is skipped on the resume that
     * follows onCreate and shown only on a later return to the screen.
     */
    var isFirstTime = true
    var mAdView: AdView? = null
    private lateinit var btnShare: Button
    private lateinit var layoutFooter: LinearLayout
    /**
     * Stays null until the load callback in setUpAd sets it, and while null showAd shows nothing.
     */
    var mInterstitialAd: InterstitialAd? = null
    /**
     * startTime is set in onCreate and endTime in showAd; their difference decides whether the
     * interstitial appears.
     */
    var startTime: Long = 0
    var endTime: Long = 0
    var postId = String()
    private var appOpenAd: AppOpenAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_kavithai)
        supportActionBar?.hide()

        tvKavithai = findViewById(R.id.tv_kavithai)
        tvUserName = findViewById(R.id.tv_user_name)
        ivProfile = findViewById(R.id.iv_profile)
        ivClose = findViewById(R.id.iv_close)
        tvComment = findViewById(R.id.tv_comment)
        tvCommentTitle = findViewById(R.id.tv_comment_title)
        ivCmntProfile = findViewById(R.id.iv_cmt_profile)
        progressComments = findViewById(R.id.progress_comments)
        scrollContent = findViewById(R.id.scroll_content)
        rvComments = findViewById(R.id.rv_comments)
        mAdView = findViewById(R.id.adView)
        btnShare = findViewById(R.id.btn_share)
        layoutFooter = findViewById(R.id.layout_footer)
        cardKavithai = findViewById(R.id.card_kavithai)

        val kavithai = intent.getStringExtra("kavithai")
        val profile = intent.getStringExtra("profile")
        val userName = intent.getStringExtra("user_name")
        // Kept in a field because getComments reads postId from here rather than taking it as a
        // parameter.
        postId = intent.getStringExtra("post_id")!!
        val userId = intent.getStringExtra("user_id")
        val isComment = intent.getBooleanExtra("is_comment", false)

        // Taken before the ads start loading, so the ten-second check in showAd counts from screen
        // creation.
        startTime = System.currentTimeMillis()
        setUpAd()

        rvComments.addItemDecoration(
            DividerItemDecoration(
                rvComments.context, DividerItemDecoration.VERTICAL
            )
        )

        tvKavithai.text = kavithai
        tvUserName.text = userName

        Glide.with(this).load(profile).circleCrop()
            .apply(RequestOptions().placeholder(R.drawable.ic_profile)).into(ivProfile)

        // Comments are requested on every open, whether or not the screen was opened for
        // commenting.
        getComments()

        // Opened for commenting: scrolls to the comments title once it is laid out, shakes it,
        // then opens the comment dialog.
        if (isComment) {
            // Posting waits until the views are laid out; before layout every left and top is zero
            // and the scroll would go nowhere.
            scrollContent.post {
                val offset = Point()
                // Sums the title's position up through its ancestors until it reaches
                // scrollContent, giving its y inside the scrolled content.
                getDeepChildOffset(scrollContent, tvCommentTitle.parent, tvCommentTitle, offset)
                scrollContent.smoothScrollTo(0, offset.y)
            }
            tvCommentTitle.startAnimation(
                AnimationUtils.loadAnimation(
                    this, R.anim.shake
                )
            )
            // The dialog opens right away; the deferred scroll and the shake run behind it.
            addComment(postId, userId)
        }

        // Loads the signed-in user's picture from shared preferences for the comment entry row,
        // not the author's picture.
        Glide.with(this).load(SharedPreferenceUtils(this).profileImage).circleCrop()
            .apply(RequestOptions().placeholder(R.drawable.ic_profile)).into(ivCmntProfile)

        ivClose.setOnClickListener {
            // Called before finish so the interstitial, if eligible, is shown as the screen
            // closes.
            showAd()
            overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out)
            finish()
        }

        tvComment.setOnClickListener {
            addComment(postId, userId)
        }

        btnShare.setOnClickListener {
            // The footer is shown only so it is drawn into the captured card; shareKavithai hides
            // it again on both its success and failure paths.
            layoutFooter.visibility = View.VISIBLE
            // Let the footer be laid out before the card is captured
            Handler(Looper.getMainLooper()).postDelayed({
                shareKavithai()
            }, 50)

        }

    }

    /**
     * Draws the card at its current laid-out size into a bitmap, writes it as a JPEG into the
     * images folder in the cache, then sends a content URI with a read grant through a chooser.
     */
    private fun shareKavithai() {
        // A timestamp to the second gives each capture its own file name.
        val timestamp: String =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

        // filename
        val fileName = "/image_$timestamp.jpg"
        val bitmap = Bitmap.createBitmap(
            cardKavithai.width,
            cardKavithai.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        cardKavithai.draw(canvas)
        var fos: FileOutputStream? = null
        try {
            // The folder is wiped and recreated, so only the latest shared image stays in the
            // cache.
            File(cacheDir, "images").deleteRecursively()
            File(cacheDir, "images").mkdirs()
            // fileName starts with a slash, so plain string joining yields a path inside the
            // images folder.
            fos =
                FileOutputStream(File(cacheDir, "images").toString() + fileName)
            // JPEG at quality 90; the ARGB bitmap loses its alpha channel in this format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
            fos.close()
        } catch (e: Exception) {
            // Nothing is shared when the image could not be written.
            Toast.makeText(this, e.javaClass.canonicalName, Toast.LENGTH_LONG).show()
            layoutFooter.visibility = View.GONE
            return
        } finally {
            fos?.close()
        }
        layoutFooter.visibility = View.GONE
        // Rebuilds the same path as a File, since getUriForFile needs a File inside a directory
        // the provider with this authority exposes.
        val imageFile = File(File(cacheDir, "images"), fileName)
        val fileUri = FileProvider.getUriForFile(
            this, "com.pellenix.kavikuil.provider", imageFile
        )
        fileUri?.let {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            // Without this grant, the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.type = "image/jpeg"
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
            // The text extra carries the app link string and a trailer line alongside the image.
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.app_link) + "\n" + "Shared via KaviKuil\n"
            )
            startActivity(
                Intent.createChooser(
                    shareIntent, "Choose app"
                )
            )
        }
    }

    /**
     * Starts three independent ad loads; the banner shows itself when it loads, while the app-open
     * and interstitial ads are only stored in fields for later use.
     */
    private fun setUpAd() {
        val adRequest = AdRequest.Builder().build()
        mAdView!!.loadAd(adRequest)

        val adRequest2 = AdRequest.Builder().build()
        AppOpenAd.load(
            this,
            resources.getString(R.string.kavithai_app_open),
            adRequest2,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    // Kept until the next resume, which shows it once.
                    appOpenAd = ad
                }

                // On failure appOpenAd stays null, and onResume's safe call then shows nothing.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {

                }
            }
        )


        // No failure handler is given, so a failed load simply leaves mInterstitialAd null.
        InterstitialAd.load(this,
            resources.getString(R.string.kavithai_intestrial),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })

    }

    /**
     * The listener reloads the whole comment list after the dialog reports a selection, so a new
     * comment appears with an updated count.
     */
    private fun addComment(postId: String, userId: String?) {
        val dialog = AddCommentDialog(this, postId, userId)
        dialog.show()
        dialog.setOnSelectListener(object : AddCommentDialog.SelectListener {
            override fun onSelected() {
                getComments()
            }
        })
    }

    /**
     * Walks up from child one ancestor at a time, adding each view's left and top. For example, a
     * title at top 40 inside a layout at top 300 within the scroll view gives y = 340. Every
     * ancestor up to mainParent is cast to ViewGroup.
     */
    private fun getDeepChildOffset(
        mainParent: ViewGroup?, parent: ViewParent, child: View, accumulatedOffset: Point
    ) {
        val parentGroup = parent as ViewGroup
        accumulatedOffset.x += child.left
        accumulatedOffset.y += child.top
        // The child's offset relative to mainParent has already been added, so recursion stops
        // here.
        if (parentGroup == mainParent) {
            return
        }
        getDeepChildOffset(
            mainParent, parentGroup.parent, parentGroup, accumulatedOffset
        )
    }

    /**
     * Requests the comments only when online; otherwise it just shows a toast. A success replaces
     * the adapter and updates the title count, and a failure shows an alert.
     */
    private fun getComments() {
        if (NetworkUtils().isOnline(this)) {
            progressComments.visibility = View.VISIBLE
            val callComments = Api().getApiInterface(this)
                .getComments(SharedPreferenceUtils(this).accessId, postId)

            callComments.enqueue(object : Callback<Comments?> {
                override fun onResponse(call: Call<Comments?>, response: Response<Comments?>) {
                    try {
                        progressComments.visibility = View.GONE
                        // Only an error code of 0 fills the list; any other code hides the spinner
                        // and leaves the current list and title unchanged.
                        if (response.body()!!.error != null && response.body()!!.error == 0) {
                            val comments = response.body()!!.content!!.comments!!
                            // A fresh adapter is set each time, so a reload replaces the shown
                            // list instead of appending to it.
                            rvComments.adapter = CommentAdapter(
                                this@ViewKavithaiActivity, comments as MutableList
                            )
                            // For example, three comments give the title "Comments (3)".
                            tvCommentTitle.text = "Comments (${comments.size})"
                        }
                    } catch (e: Exception) {
                        // Any exception while reading the body, such as a null body or content,
                        // ends up here as an alert.
                        AlertUtils().showAlert(
                            this@ViewKavithaiActivity,
                            "Something went wrong!\n\nError:$e"
                        )
                    }
                }

                // Called for transport failures, where no HTTP response arrives.
                override fun onFailure(call: Call<Comments?>, t: Throwable) {
                    progressComments.visibility = View.GONE
                    AlertUtils().showAlert(
                        this@ViewKavithaiActivity, "Oops! Something went wrong!\n\nError:$t"
                    )
                }
            })

        } else
            Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show()

    }

    override fun onResume() {
        super.onResume()
        mAdView?.resume()

        // The app-open ad is shown only on returns to the screen, never on its first display.
        if (!isFirstTime) {
            appOpenAd?.show(this)
            // Cleared after showing, so each loaded app-open ad is shown at most once.
            appOpenAd = null
        }

        isFirstTime = false
    }

    override fun onPause() {
        super.onPause()
        mAdView?.pause()
    }

    override fun onBackPressed() {
        // Leaving by back goes through the same interstitial check as the close button.
        showAd()
        super.onBackPressed()
    }

    private fun showAd() {
        // The end time is taken at each exit attempt, so the elapsed time reflects the whole
        // visit.
        endTime = System.currentTimeMillis()
        // Milliseconds since the screen opened turned into seconds; 12500 ms gives 12.5, which is
        // above 10 and shows the interstitial if one has loaded.
        val calculateTime: Double = (endTime - startTime) / 1000.0
        if (calculateTime > 10) {
            mInterstitialAd?.show(this)
        }
    }

}
