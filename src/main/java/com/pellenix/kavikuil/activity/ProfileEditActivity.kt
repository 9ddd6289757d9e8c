/*
 * Lets the user edit their display name and bio, prefilled from SharedPreferenceUtils. The update
 * button copies both fields into name and info, rejects a blank name, and sends the values with
 * the stored access id. The values are written back to preferences and the screen is closed only
 * when the server answers with error code 0. The toolbar's up arrow behaves like back.
 */
package com.pellenix.kavikuil.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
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

class ProfileEditActivity : AppCompatActivity() {
    private lateinit var etName: TextInputEditText
    private lateinit var etInfo: TextInputEditText
    private lateinit var btnUpdate: Button
    /**
     * name and info hold the values that were last submitted, so the response callback stores
     * exactly what was sent and not later edits.
     */
    var name: String = ""
    var info: String = ""
    var id: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Edit Profile"
        supportActionBar?.elevation = 0f
        name = SharedPreferenceUtils(this).getName()
        info = SharedPreferenceUtils(this).getInfo()
        // A stored literal "null" string is shown as an empty field instead of the word itself.
        if (info == "null") info = ""

        etName = findViewById(R.id.et_name)
        etInfo = findViewById(R.id.et_bio)
        btnUpdate = findViewById(R.id.btn_update)

        etName.setText(name)
        etInfo.setText(info)
        btnUpdate.setOnClickListener {
            name = etName.text.toString()
            info = etInfo.text.toString()
            when {
                // isNotBlank rejects both empty and whitespace-only names such as "   ". The bio
                // may be left empty.
                name.isNotBlank() -> {
                    updateProfile()
                }
                else -> {
                    etName.error = "Enter your name."
                }
            }
        }
    }

    /**
     * The up arrow is handled as back, then the item still falls through to the superclass
     * handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When offline, it shows a toast and sends nothing. When online, it shows a loading dialog
     * while the request runs asynchronously.
     */
    private fun updateProfile() {
        if (NetworkUtils().isOnline(this)) {

            val dialog = LoadingDialog(this)
            dialog.setMessage("Updating...")
            dialog.show()
            Api()
                .getApiInterface(this)
                .updateProfile(
                    SharedPreferenceUtils(this).getAccessId(),
                    name,
                    info
                )
                .enqueue(object : Callback<Auth> {
                    override fun onResponse(call: Call<Auth>, response: Response<Auth>) {
                        dialog.close()
                        try {
                            if (response.body()!!.error == 0) {
                                // Preferences are updated only after the server accepts the
                                // change, so a rejected or failed save leaves the stored name and
                                // bio unchanged.
                                SharedPreferenceUtils(this@ProfileEditActivity).setName(name)
                                SharedPreferenceUtils(this@ProfileEditActivity).setInfo(info)
                                onBackPressed()
                            } else AlertUtils()
                                .showAlert(this@ProfileEditActivity, response.body()!!.message!!)
                        } catch (ex: Exception) {
                            // A null body or message throws at !! and is reported here as an alert
                            // instead of crashing.
                            AlertUtils()
                                .showAlert(this@ProfileEditActivity, "Something went wrong!\n\nError:$ex")
                        }
                    }

                    // On a transport failure the dialog closes and the fields keep the user's
                    // edits, so tapping update again resends them.
                    override fun onFailure(call: Call<Auth>, t: Throwable) {
                        dialog.close()
                        AlertUtils()
                            .showAlert(this@ProfileEditActivity, "Oops! Something went wrong!\n\nError:$t")
                    }

                })
        } else Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show()
    }
}
