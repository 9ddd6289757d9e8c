/*
 * Bottom-sheet dialog that fetches the category list from the server and lets the user pick one.
 * The fetch starts in the constructor, so the request is already running before show is called.
 * The list returned by the server is kept in categoryList, and the adapter is built from that same
 * list. A tapped row's position therefore indexes categoryList directly to get the id and name
 * passed to SelectListener. Any tap or the close icon dismisses the sheet.
 */
package com.pellenix.kavikuil.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.adapter.CategorySelectAdapter
import com.pellenix.kavikuil.app.Api
import com.pellenix.kavikuil.model.Category
import com.pellenix.kavikuil.utils.AlertUtils
import com.pellenix.kavikuil.utils.NetworkUtils
import com.pellenix.kavikuil.utils.OnItemClickListener
import com.pellenix.kavikuil.utils.addOnItemClickListener
import com.pellenix.kavikuil.utils.SharedPreferenceUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategorySelectDialog(val context: Context) {

    // dialog and its views
    private val dialog: BottomSheetDialog
    private val rvCategory: RecyclerView
    private val progress: ProgressBar

    /**
     * Stays null until a successful reply arrives. The adapter is only attached at that point, so
     * no row can be tapped before the list exists.
     */
    var categoryList: List<Category.CategoryList>? = null

    init {
        // inflate dialog layout
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.dialog_category_select, null)

        // add dialog layout
        dialog = BottomSheetDialog(context)
        dialog.setContentView(dialogLayout)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        // initializing views
        rvCategory = dialogLayout.findViewById(R.id.rv_category)
        progress = dialogLayout.findViewById(R.id.progress)

        // calling methods
        rvCategory.addItemDecoration(DividerItemDecoration(rvCategory.context, DividerItemDecoration.VERTICAL))
        // Called from init, so every new dialog object issues its own category request.
        loadCategoryList()

        // on category item click
        rvCategory.addOnItemClickListener(object : OnItemClickListener {
            // The position comes from the adapter, which was built from categoryList, so the index
            // is always in range. The sheet is dismissed after the tap whether or not a listener
            // is set.
            override fun onItemClicked(position: Int, view: View) {
                if (selectListener != null) {
                    selectListener!!.onSelected(
                        categoryList!![position].id!!,
                        categoryList!![position].categoryName!!
                    )
                }
                dialog.dismiss()
            }
        })

        // close dialog
        dialogLayout.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dialog.dismiss() }
    }

    private fun loadCategoryList() {

        // check if device is connected to network
        if (NetworkUtils().isOnline(context)) {

            // The list is hidden behind the progress bar until a reply succeeds. On an error reply
            // or a failure it stays hidden, and only the alert appears.
            progress.visibility = View.VISIBLE
            rvCategory.visibility = View.GONE

            // load category list
            Api().getApiInterface(context)
                .getCategory(SharedPreferenceUtils(context).getAccessId())
                .enqueue(object : Callback<Category> {
                    override fun onResponse(call: Call<Category>, response: Response<Category>) {
                        try {
                            // Only this branch hides the progress bar and reveals the list.
                            if (response.body()!!.error == 0) {
                                progress.visibility = View.GONE
                                rvCategory.visibility = View.VISIBLE
                                // Every level of the reply must be present. A null anywhere in the
                                // chain throws, and the catch below turns it into a generic alert.
                                categoryList = response.body()!!.content!!.categoryList!!
                                rvCategory.adapter = CategorySelectAdapter(context, categoryList!!)
                            } else {
                                AlertUtils().showAlert(context,
                                    response.body()!!.message!!)
                            }
                        } catch (e: Exception) {
                            AlertUtils().showAlert(context,
                                "Something went wrong!\n\nError:" + e)
                        }
                    }
                    // Called on network or parsing failure. The progress bar keeps showing behind
                    // the alert.
                    override fun onFailure(call: Call<Category>, t: Throwable) {
                        AlertUtils().showAlert(context,
                            "Oops! Something went wrong!\n\nError:" + t)
                    }
                })

        } else {
            // When offline no request is made, and categoryList stays null.
            Toast.makeText(context, "No internet connection!", Toast.LENGTH_SHORT).show()
        }
    }

    // show dialog
    fun show() {
        dialog.show()
    }

    fun setCancelable(value: Boolean) {
        dialog.setCancelable(value)
    }

    // dismiss dialog
    fun dismiss() {
        if (dialog.isShowing)
            dialog.dismiss()
    }

    // selected listener interface
    interface SelectListener {
        fun onSelected(id: String, name: String)
    }

    // selected listener
    private var selectListener: SelectListener? = null

    // set select listener
    fun setOnSelectListener(selectListener: SelectListener) {
        this.selectListener = selectListener
    }

}
