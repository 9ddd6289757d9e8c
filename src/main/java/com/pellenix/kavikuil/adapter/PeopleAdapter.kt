/*
 * Displays a list of people, each row showing a name, a count and a circular profile image loaded
 * by Glide. The list is only read and never changed. The count is assigned straight to the
 * TextView, so it arrives already as text rather than as a number.
 */
package com.pellenix.kavikuil.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.pellenix.kavikuil.R
import com.pellenix.kavikuil.model.People.PeopleList

class PeopleAdapter(val context: Context, val people: List<PeopleList>)
    :RecyclerView.Adapter<PeopleAdapter.ItemViewHolder>() {

    override fun getItemCount(): Int {
        return people.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.tvUserName.text = people[position].name
        holder.tvCount.text = people[position].count

        // Each bind starts a new Glide load into the recycled ImageView, which replaces any
        // earlier request on that view, and ic_profile shows while loading.
        Glide.with(context)
            .load(people[position].profileImage)
            .circleCrop()
            .apply(RequestOptions().placeholder(R.drawable.ic_profile))
            .into(holder.ivProfile)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_people, parent, false)
        return ItemViewHolder(view)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvUserName: TextView = view.findViewById(R.id.tv_user_name)
        val tvCount: TextView = view.findViewById(R.id.tv_count)
        val ivProfile: ImageView = view.findViewById(R.id.iv_profile)
    }

}
