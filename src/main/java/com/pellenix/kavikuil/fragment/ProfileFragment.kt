/*
 * Shows the profile kept in SharedPreferenceUtils: avatar, name, optional info text, and a two-tab
 * pager built by ViewPagerProfileAdapter for the stored access id. onCreateView only inflates and
 * binds views and wires the edit and settings buttons. The data itself is filled in during
 * onResume, so values edited in ProfileEditActivity appear on return. Each resume re-reads the
 * preferences and attaches a new adapter built on childFragmentManager.
 */
package com.pellenix.kavikuil.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.tabs.TabLayout
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.activity.ProfileEditActivity
import com.pellenix.kavikuil.activity.SettingsActivity
import com.pellenix.kavikuil.adapter.ViewPagerProfileAdapter
import com.pellenix.kavikuil.utils.SharedPreferenceUtils

class ProfileFragment : Fragment() {

    private lateinit var tabs: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var ivProfile: ImageView
    private lateinit var tvUserName: TextView
    private lateinit var tvInfo: TextView

    private lateinit var ivSettings: ImageView
    private lateinit var btnEditProfile: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)

        tabs = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewpager)
        ivProfile = view.findViewById(R.id.iv_profile)
        tvUserName = view.findViewById(R.id.tv_user_name)
        tvInfo = view.findViewById(R.id.tv_info)
        btnEditProfile = view.findViewById(R.id.btn_edit_profile)

        ivSettings=view.findViewById(R.id.iv_settings)


        btnEditProfile.setOnClickListener {
            val intent = Intent(requireContext(),ProfileEditActivity::class.java)
            startActivity(intent)
            (requireContext() as Activity).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out)
        }

        ivSettings.setOnClickListener {
            val intent = Intent(requireContext(),SettingsActivity::class.java)
            startActivity(intent)
        }



        return view
    }

    /**
     * Runs on every resume; Glide loads the stored image, crops it to a circle and shows
     * ic_profile while loading.
     */
    private fun setUpProfile() {
        val sharedPref = SharedPreferenceUtils(requireContext())
        Glide.with(requireContext())
            .load(sharedPref.getProfileImage())
            .circleCrop()
            .apply (RequestOptions().placeholder(R.drawable.ic_profile))
            .into(ivProfile)
        tvUserName.text = sharedPref.getName()
        // the stored info may be the literal text "null"
        if (sharedPref.getInfo()!= "null" && sharedPref.getInfo()!!.isNotEmpty()){
            tvInfo.visibility = View.VISIBLE
            tvInfo.text = sharedPref.getInfo()
        }else{
            tvInfo.visibility = View.GONE
        }
    }

    private fun setUpViewPager(){
        // Two titles for two tabs, passed to the adapter in this order.
        val tabTitles = arrayOf("Kavithai", "Likes")

        val adapter =
            ViewPagerProfileAdapter(childFragmentManager, tabTitles,SharedPreferenceUtils(requireContext()).getAccessId())
        viewPager.adapter = adapter
        // Takes the tab labels from the adapter's page titles, so the adapter must already be set
        // on the pager.
        tabs.setupWithViewPager(viewPager)
        tabs.visibility = View.VISIBLE
    }


    override fun onResume() {
        super.onResume()
        // Both setup calls rely on the lateinit views bound in onCreateView, which runs before
        // onResume; calling them earlier would throw UninitializedPropertyAccessException.
        setUpProfile()
        setUpViewPager()
    }

}
