/*
 * Gson model of a people answer. Each PeopleList is one user with name, photo, bio and post count,
 * all kept as nullable strings.
 */
package com.pellenix.kavikuil.model

import com.google.gson.annotations.SerializedName

class People {
    var error: Int? = null
    var message: String? = null
    var content: Content? = null

    class Content {
        var people: List<PeopleList>? = null
    }

    /**
     * A user, with count the number of kavithai they posted.
     */
    class PeopleList {
        var id: String? = null
        var name: String? = null
        @SerializedName("profile_image")
        var profileImage: String? = null
        var info: String? = null
        var count: String? = null
    }
}
