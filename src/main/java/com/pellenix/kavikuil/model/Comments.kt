/*
 * Gson model of a comments answer. Each CommentList carries the commenter's id, name and photo
 * with the comment text, and createdAt stays the raw string from the server.
 */
package com.pellenix.kavikuil.model

import com.google.gson.annotations.SerializedName

class Comments {
    var error: Int? = null
    var message: String? = null
    var content: Content? = null

    class Content {
        var comments: List<CommentList>? = null
    }

    class CommentList {
        var id: String? = null
        @SerializedName("user_id")
        var userId: String? = null
        var name: String? = null
        @SerializedName("profile_image")
        var profileImage: String? = null
        var comment: String? = null
        @SerializedName("created_at")
        var createdAt: String? = null
    }
}
