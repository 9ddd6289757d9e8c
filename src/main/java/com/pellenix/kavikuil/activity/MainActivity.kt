/*
 * Hosts the navigation graph in a NavHostFragment and links it to the bottom navigation view, so
 * picking a tab navigates to that tab's fragment.
 */
package com.pellenix.kavikuil.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pellenix.kavikuil.R

/**
 * The four tabs: Home, Search, Contest and Profile, switched by the bottom navigation.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // The cast fails if the container id does not hold a NavHostFragment.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main) as NavHostFragment
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.nav_view), navHost.navController)
    }
}
