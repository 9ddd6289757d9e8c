/*
 * Builds one ProfileKavithaiFragment per header title, each given its tab index as "id" and the
 * profiled user's id as "user_id". With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible
 * page is resumed.
 */
package com.pellenix.kavikuil.adapter

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pellenix.kavikuil.fragment.ProfileKavithaiFragment

class ViewPagerProfileAdapter(
    manager: FragmentManager,
    val header: Array<String>,
    val id: String) : FragmentPagerAdapter(manager,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    /**
     * FragmentPagerAdapter calls this only for positions whose fragment is not already held by the
     * manager, so each call builds a fresh instance.
     */
    override fun getItem(position: Int): Fragment {
        val b = Bundle()
        b.putInt("id", position)
        b.putString("user_id", id)
        val fragment = ProfileKavithaiFragment()
        fragment.arguments = b

        return fragment
    }

    override fun getCount(): Int {
        return header.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return header[position]
    }
}
