/*
 * Defines a row-click callback and a RecyclerView extension that wires it to rows as they are
 * attached and detached.
 */
package com.pellenix.kavikuil.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface OnItemClickListener {
    fun onItemClicked(position: Int, view: View)
}

/**
 * Every row that the RecyclerView attaches reports its click with its adapter position.
 */
fun RecyclerView.addOnItemClickListener(onClickListener: OnItemClickListener) {
    addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            view.setOnClickListener {
                // The position is read at click time, so it follows later moves. It can be
                // RecyclerView.NO_POSITION while the row's data is being changed.
                onClickListener.onItemClicked(getChildAdapterPosition(view), view)
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            view.setOnClickListener(null)
        }
    })
}
