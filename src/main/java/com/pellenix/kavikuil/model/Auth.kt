package com.pellenix.kavikuil.model

import com.google.gson.annotations.SerializedName

/**
 * Answer of the write calls; error == 0 is success. auth fills content, addLike fills likeId.
 */
class Auth {
    var error: Int? = null
    var message: String? = null
    @SerializedName("like_id")
    var likeId: String? = null
    var content: Content? = null

    class Content {
        @SerializedName("access_id")
        var accessId: String? = null
        var name: String? = null
        @SerializedName("profile_image")
        var profileImage: String? = null
        var info: String? = null
    }
}
