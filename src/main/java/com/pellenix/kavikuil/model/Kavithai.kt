/*
 * Gson model of a post-list answer. Each field stays null when its key is absent, and the
 * SerializedName keys map the server's snake_case names onto these properties.
 */
package com.pellenix.kavikuil.model

import com.google.gson.annotations.SerializedName

class Kavithai {
    var error: Int? = null
    var message: String? = null
    var content: Content? = null

    class Content {
        var kavithai: List<KavithaiList>? = null
    }

    /**
     * One post. likes and comments are counts sent as strings; isLiked and likeId are the
     * caller's own like.
     */
    class KavithaiList {
        var id: String? = null
        @SerializedName("user_id")
        var userId: String? = null
        var name: String? = null
        @SerializedName("profile_image")
        var profileImage: String? = null
        var kavithai: String? = null
        @SerializedName("category_id")
        var catId: String? = null
        @SerializedName("category_name")
        var categoryName: String? = null
        @SerializedName("created_at")
        var createdAt: String? = null
        var likes: String? = null
        var comments: String? = null
        @SerializedName("is_liked")
        var isLiked: Boolean? = null
        @SerializedName("like_id")
        var likeId: String? = null
    }
}
