/*
 * Shows a contest screen with a banner ad and two buttons. One button opens ViewPeopleActivity
 * with a fixed set of extras, and the other opens a chooser to compose an email entry.
 * onCreateView inflates the layout, binds the views and starts the ad load before it wires the
 * click handlers. After that, the fragment lifecycle drives the ad view: it is resumed in
 * onResume, paused in onPause and destroyed with the view.
 */
package com.pellenix.kavikuil.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.activity.ViewPeopleActivity

class ContestFragment : Fragment() {

    private lateinit var btnSend: Button
    private lateinit var btnView: Button
    /**
     * Nullable so the lifecycle callbacks can use safe calls; it is assigned in onCreateView
     * before setUpAd reads it.
     */
    var mAdView : AdView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_contest, container, false)
        btnSend = view.findViewById(R.id.btn_send)
        btnView = view.findViewById(R.id.btn_view)
        mAdView = view.findViewById(R.id.adView)
        // Must come after the findViewById for mAdView, because setUpAd dereferences that field
        // with !!.
        setUpAd()
        btnView.setOnClickListener {
            val intent = Intent(requireContext(), ViewPeopleActivity::class.java)
            // Passes a fixed payload under the keys name, id, profile and info, built from
            // constants here rather than from stored or loaded data.
            intent.putExtra("name", "\u0b95\u0bb5\u0bbf\u0ba4\u0bc8 \u0baa\u0bcb\u0b9f\u0bcd\u0b9f\u0bbf")
            intent.putExtra("id", "00000000-0000-0000000-123")
            intent.putExtra("profile", "https://cdn.example/kavikuil/ic_launcher-playstore.png")
            intent.putExtra("info", "1.\u0b95\u0bb5\u0bbf\u0ba4\u0bc8 - \u0ba8\u0bc0\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0b8e\u0bb4\u0bc1\u0ba4\u0bbf\u0baf \u0b95\u0bb5\u0bbf\u0ba4\u0bc8\u0baf\u0bbe\u0b95 \u0b87\u0bb0\u0bc1\u0b95\u0bcd\u0b95 \u0bb5\u0bc7\u0ba3\u0bcd\u0b9f\u0bc1\u0bae\u0bcd. 2. \u0ba4\u0bae\u0bbf\u0bb4\u0bcd \u0b95\u0bb5\u0bbf\u0ba4\u0bc8\u0b95\u0bb3\u0bcd - \u0b95\u0bbe\u0ba4\u0bb2\u0bcd, \u0ba8\u0b9f\u0bcd\u0baa\u0bc1, \u0ba4\u0bbe\u0baf\u0bcd\u0bae\u0bc8, \u0b87\u0baf\u0bb1\u0bcd\u0b95\u0bc8, \u0b95\u0bc1\u0b9f\u0bc1\u0bae\u0bcd\u0baa\u0bae\u0bcd, \u0bb5\u0bbe\u0bb4\u0bcd\u0b95\u0bc8, \u0b85\u0bb0\u0b9a\u0bbf\u0baf\u0bb2\u0bcd \u0baa\u0bcb\u0ba9\u0bcd\u0bb1\u0bb5\u0bb1\u0bcd\u0bb1\u0bc8 \u0b9a\u0bbe\u0bb0\u0bcd\u0ba8\u0bcd\u0ba4\u0ba4\u0bbe\u0b95 \u0b87\u0bb0\u0bc1\u0ba8\u0bcd\u0ba4\u0bbe\u0bb2\u0bcd \u0ba8\u0ba9\u0bcd\u0bb1\u0bc1.")
            startActivity(intent)

        }


        btnSend.setOnClickListener {
            // select the only apps that can handle emails
            val selectorIntent = Intent(Intent.ACTION_SENDTO)
            selectorIntent.data = Uri.parse("mailto:");
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(
                Intent.EXTRA_EMAIL, arrayOf("contest@mail.example")
            )
            intent.putExtra(Intent.EXTRA_SUBJECT, "KaviKuil - COMPETITION")
            intent.putExtra(Intent.EXTRA_TEXT, "Write Your Kavithai:\n")
            // The mailto: selector limits the chooser to apps that handle ACTION_SENDTO, while the
            // ACTION_SEND intent still carries the recipient array, subject and starter text as
            // extras.
            intent.selector = selectorIntent
            requireContext().startActivity(Intent.createChooser(intent, "Send Kavithai to KaviKuil"))
        }
        return view
    }


    private fun setUpAd() {
        val adRequest = AdRequest.Builder().build()
        // Builds a default request with no extra targeting and starts loading at once, while the
        // view is being created.
        mAdView!!.loadAd(adRequest)
    }

    override fun onResume() {
        super.onResume()
        mAdView?.resume()

    }

    override fun onPause() {
        super.onPause()
        mAdView?.pause()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Destroying here rather than in onDestroy releases the ad together with the view it was
        // found in, so a recreated view gets a fresh AdView.
        mAdView?.destroy()
    }

}
