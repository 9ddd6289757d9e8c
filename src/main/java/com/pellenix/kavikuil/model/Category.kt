/*
 * Gson model of the category answer: error and message as in the other answers, and
 * content.category_list holding each category's id and name.
 */
package com.pellenix.kavikuil.model

import com.google.gson.annotations.SerializedName

class Category {
    var error: Int? = null
    var message: String? = null
    var content: Content? = null

    class Content {
        @SerializedName("category_list")
        var categoryList: List<CategoryList>? = null
    }

    class CategoryList {
        var id: String? = null
        @SerializedName("category_name")
        var categoryName: String? = null
    }
}
