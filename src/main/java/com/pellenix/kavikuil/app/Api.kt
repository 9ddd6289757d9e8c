/*
 * Creates the Retrofit proxy for ApiInterface. Each getApiInterface call builds a new OkHttpClient
 * with minute-long timeouts and a logging interceptor, then a Retrofit instance that parses JSON
 * responses with Gson against a base URL. The privacy and terms page addresses are also held here.
 */
package com.pellenix.kavikuil.app

import android.content.Context

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Api {

    private val logging = HttpLoggingInterceptor()
    /**
     * Read once per Api object, falling back to the built-in default when the property is unset.
     * Retrofit requires the base URL to end in a slash so that relative paths such as
     * v1/category.php resolve beneath it.
     */
    private val rootUrl = System.getProperty("kavikuil.api.url", "https://service.example/kavikuil/api/")

    private fun getClient(context: Context): Retrofit {
        logging.level = HttpLoggingInterceptor.Level.BODY
        val client = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(logging)
                .build()

        return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(rootUrl)
                .client(client)
                .build()
    }

    fun getApiInterface(context: Context): ApiInterface {
        return getClient(context).create(ApiInterface::class.java)
    }

    val privacyUrl = "https://service.example/privacy_policy.html"
    val termsUrl = "https://service.example/kavikuil/pages/terms.html"
}
