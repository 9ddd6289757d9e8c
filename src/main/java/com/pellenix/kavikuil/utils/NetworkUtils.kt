/*
 * Reports whether the device has a connected active network.
 */
package com.pellenix.kavikuil.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils {

    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the value is null, which == true turns into false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
