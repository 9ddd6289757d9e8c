/*
 * Signs the user in with a Google account, registers them with the app's server and stores the
 * profile that comes back. The sign-in button starts the Google picker, and its answer returns to
 * onActivityResult under RC_SIGN_IN, which hands the account to auth. When online, auth posts the
 * name, email and photo URL. On error 0 it saves the access id, name, photo and info in
 * SharedPreferenceUtils before opening MainActivity. A failure from the picker, the network or a
 * malformed answer ends in an alert and leaves this screen open.
 */
package com.pellenix.kavikuil.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.dialog.LoadingDialog
import com.pellenix.kavikuil.model.Auth
import com.pellenix.kavikuil.utils.AlertUtils
import com.pellenix.kavikuil.utils.NetworkUtils
import com.pellenix.kavikuil.utils.SharedPreferenceUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthActivity : AppCompatActivity() {

    /**
     * This request code ties the picker started in onCreate to its result in onActivityResult; any
     * value works as long as both use it.
     */
    private val RC_SIGN_IN = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        supportActionBar?.hide()

        // Asks for the email as well as the basic profile, because auth sends the email to the
        // server.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        val client = GoogleSignIn.getClient(this, options)

        findViewById<SignInButton>(R.id.sign_in_button).setOnClickListener {
            startActivityForResult(client.signInIntent, RC_SIGN_IN)
        }
        findViewById<TextView>(R.id.tv_policy).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Api().privacyUrl)))
        }
        findViewById<TextView>(R.id.tv_terms).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Api().termsUrl)))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            try {
                // A cancelled or failed pick makes getResult throw ApiException, which the catch
                // below turns into an alert.
                auth(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)!!)
            } catch (e: ApiException) {
                AlertUtils().showAlert(this, "Sign in failed!\n\nError:${e.message}")
            }
        }
    }

    private fun auth(account: GoogleSignInAccount) {
        // Offline, nothing is sent and only a toast appears. The dialog is opened only once a
        // request is really made, so each callback below has a dialog to close.
        if (NetworkUtils().isOnline(this)) {
            val dialog = LoadingDialog(this)
            dialog.setMessage("Signing in...")
            dialog.show()
            Api()
                .getApiInterface(this)
                .auth(account.displayName.toString(), account.email.toString(), account.photoUrl.toString())
                .enqueue(object : Callback<Auth> {
                    override fun onResponse(call: Call<Auth>, response: Response<Auth>) {
                        dialog.close()
                        try {
                            // A missing body, for example on a non-2xx answer, makes body()!!
                            // throw, and the catch then shows the generic alert.
                            if (response.body()!!.error == 0) {
                                val user = response.body()!!.content!!
                                val sharedPref = SharedPreferenceUtils(this@AuthActivity)
                                sharedPref.setAccessId(user.accessId)
                                sharedPref.setName(user.name)
                                sharedPref.setProfileImage(user.profileImage)
                                // info is nullable, so a missing bio is stored as the text "null".
                                // That is the same value SharedPreferenceUtils returns for a key
                                // that was never set.
                                sharedPref.setInfo(user.info.toString())
                                startActivity(Intent(this@AuthActivity, MainActivity::class.java))
                                // Closes the splash screen left below this one too.
                                finishAffinity()
                            } else {
                                AlertUtils().showAlert(this@AuthActivity, response.body()!!.message!!)
                            }
                        } catch (ex: Exception) {
                            AlertUtils().showAlert(this@AuthActivity, "Something went wrong!\n\nError:$ex")
                        }
                    }

                    override fun onFailure(call: Call<Auth>, t: Throwable) {
                        dialog.close()
                        AlertUtils().showAlert(this@AuthActivity, "Oops! Something went wrong!\n\nError:$t")
                    }
                })
        } else Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show()
    }
}
