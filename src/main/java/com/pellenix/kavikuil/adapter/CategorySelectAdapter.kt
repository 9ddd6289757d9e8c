/*
 * Shows a plain list of category names, one row per CategoryList, with no ads and no click
 * handling of its own; a null name shows as empty text.
 */
package com.pellenix.kavikuil.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.model.Category.CategoryList

class CategorySelectAdapter(val context: Context, val categories: List<CategoryList>)
    : RecyclerView.Adapter<CategorySelectAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The list is read on every bind, so a change to it appears only after the adapter is
        // notified.
        holder.tvCategoryName.text = categories[position].categoryName
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_category_select, parent, false)
        return ItemViewHolder(view)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvCategoryName: TextView = view.findViewById(R.id.tv_category_name)
    }
}
