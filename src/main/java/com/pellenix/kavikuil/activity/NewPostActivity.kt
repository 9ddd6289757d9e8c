/*
 * Lets the user write a short text entry, pick a category for it, and either create it on the
 * server or edit an existing one. onCreate picks the mode from the launching intent: with a "cat"
 * extra it prefills the category, text and entry id and relabels the button "Update"; without one
 * it opens the category picker straight away. The post button reads that label to choose between
 * updateKavithai and postKavithai. Both send the stored access id, the current text and
 * sCategoryID, and close the screen when the server returns error code 0. sCategory, sCategoryID
 * and kaviId are shared state, filled either from the intent or by selectCategory.
 */
package com.pellenix.kavikuil.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.dialog.CategorySelectDialog
import com.pellenix.kavikuil.dialog.LoadingDialog
import com.pellenix.kavikuil.model.Auth
import com.pellenix.kavikuil.utils.AlertUtils
import com.pellenix.kavikuil.utils.filterEmoji
import com.pellenix.kavikuil.utils.NetworkUtils
import com.pellenix.kavikuil.utils.SharedPreferenceUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewPostActivity : AppCompatActivity() {

    private lateinit var ivClose: ImageView
    private lateinit var etKavithai: EditText
    private lateinit var btnPost: Button
    private lateinit var tvCategory: TextView
    /**
     * Display name of the chosen category. An empty value means no category has been chosen yet,
     * which the post button checks before sending.
     */
    var sCategory: String = ""
    /**
     * Category id sent to the server. It is always set together with sCategory, either from the
     * intent or from the picker.
     */
    var sCategoryID: String = ""
    /**
     * Id of the entry being edited. It is set only in edit mode and read only by updateKavithai.
     */
    var kaviId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_post)
        supportActionBar?.hide()
        ivClose = findViewById(R.id.iv_close)
        etKavithai = findViewById(R.id.et_kavithai)
        btnPost = findViewById(R.id.btn_post)
        tvCategory = findViewById(R.id.tv_category)

        // A "cat" extra switches the screen to edit mode, and the code then expects "cat_id",
        // "kavithai" and "k_id" to be present as well.
        if (intent.getStringExtra("cat") != null){
            sCategory = intent.getStringExtra("cat")!!
            sCategoryID = intent.getStringExtra("cat_id")!!
            etKavithai.setText(intent.getStringExtra("kavithai")!!)
            kaviId = intent.getStringExtra("k_id")!!
            tvCategory.text = sCategory

            // The button is enabled here because the prefilled text is set before the watcher is
            // attached, so the watcher never runs for it.
            btnPost.isEnabled = true
            btnPost.text = "Update"
        }else{
            selectCategory()
        }
        etKavithai.filterEmoji()
        etKavithai.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The button is enabled only when the trimmed text has at least 10 characters. For
                // example, "  hello  " trims to 5 and keeps it disabled.
                btnPost.isEnabled = etKavithai.text.toString().trim().length > 9
            }
        })
        ivClose.setOnClickListener {
            onBackPressed()
        }
        tvCategory.setOnClickListener {
            selectCategory()
        }
        btnPost.setOnClickListener {
            when {
                // With no category chosen, a tap opens the picker instead of sending, and the user
                // must tap again after choosing.
                sCategory.isEmpty() -> {
                    selectCategory()
                }
                else -> {
                    // The button label, changed only in onCreate for edit mode, is the only flag
                    // that separates an update from a new post.
                    if (btnPost.text == "Update"){
                        updateKavithai()
                    }else{
                        postKavithai()
                    }
                }
            }
        }

    }

    /**
     * When online, it shows a loading dialog and sends the edited text with kaviId and sCategoryID
     * asynchronously. When offline, it shows only a toast and makes no call.
     */
    private fun updateKavithai() {
        if (NetworkUtils().isOnline(this)) {
            val dialog = LoadingDialog(this)
            dialog.setMessage("Updating...")
            dialog.show()
            Api()
                .getApiInterface(this)
                .updateKavithai(
                    SharedPreferenceUtils(this).getAccessId(),
                    kaviId,
                    etKavithai.text.toString(),
                    sCategoryID
                )
                .enqueue(object : Callback<Auth> {
                    override fun onResponse(call: Call<Auth>, response: Response<Auth>) {
                        // The dialog is closed first so that it is dismissed on every branch,
                        // including the alert paths.
                        dialog.close()
                        // A missing body or message throws at !!, and the catch shows the
                        // exception text in an alert.
                        try {
                            if (response.body()!!.error == 0) {
                                // Error code 0 means success. Leaving through onBackPressed also
                                // plays the fade transition.
                                onBackPressed()
                            } else {
                                AlertUtils().showAlert(
                                    this@NewPostActivity,
                                    response.body()!!.message!!
                                )
                            }
                        } catch (ex: Exception) {
                            AlertUtils().showAlert(
                                this@NewPostActivity,
                                "Something went wrong!\n\nError:$ex"
                            )
                        }
                    }

                    // Called on network or conversion failure. The dialog is closed and the
                    // throwable is shown, while the typed text stays in place for a retry.
                    override fun onFailure(call: Call<Auth>, t: Throwable) {
                        dialog.close()
                        AlertUtils().showAlert(
                            this@NewPostActivity,
                            "Oops! Something went wrong!\n\nError:$t"
                        )
                    }

                })
        } else Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show()
    }

    /**
     * It follows the same flow as updateKavithai, but sends no entry id, so the server receives
     * only text, category and access id.
     */
    private fun postKavithai() {
        if (NetworkUtils().isOnline(this)) {
            val dialog = LoadingDialog(this)
            dialog.setMessage("Posting...")
            dialog.show()
            Api()
                .getApiInterface(this)
                .postKavithai(
                    SharedPreferenceUtils(this).getAccessId(),
                    etKavithai.text.toString(),
                    sCategoryID
                )
                .enqueue(object : Callback<Auth> {
                    override fun onResponse(call: Call<Auth>, response: Response<Auth>) {
                        dialog.close()
                        try {
                            if (response.body()!!.error == 0) {
                                onBackPressed()
                            } else {
                                AlertUtils().showAlert(
                                    this@NewPostActivity,
                                    response.body()!!.message!!
                                )
                            }
                        } catch (ex: Exception) {
                            AlertUtils().showAlert(
                                this@NewPostActivity,
                                "Something went wrong!\n\nError:$ex"
                            )
                        }
                    }

                    override fun onFailure(call: Call<Auth>, t: Throwable) {
                        dialog.close()
                        AlertUtils().showAlert(
                            this@NewPostActivity,
                            "Oops! Something went wrong!\n\nError:$t"
                        )
                    }

                })
        } else Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Each call opens a new picker. The chosen id and name overwrite the shared category fields
     * and the visible label.
     */
    private fun selectCategory() {
        val dialog = CategorySelectDialog(this)
        dialog.show()
        dialog.setOnSelectListener(object : CategorySelectDialog.SelectListener {
            override fun onSelected(id: String, name: String) {
                sCategoryID = id
                sCategory = name
                tvCategory.text = sCategory
            }
        })
    }

    /**
     * Every exit from this screen, including after a successful send, passes through here, so the
     * fade animation replaces the default transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
