/*
 * Declares the server endpoints that Retrofit turns into Call objects, which callers enqueue to
 * run asynchronously. Every method sends the caller's access id, as a query parameter on GET and
 * DELETE and as a form field on POST. Write endpoints all parse their reply into Auth, and callers
 * read its error code and message. Reads parse into Category, People, Kavithai or Comments. Paths
 * mix v1 and v2 scripts, so the same resource can have its read and write operations on different
 * versions.
 */
package com.pellenix.kavikuil.app

import com.pellenix.kavikuil.model.Auth
import com.pellenix.kavikuil.model.Category
import com.pellenix.kavikuil.model.Comments
import com.pellenix.kavikuil.model.Kavithai
import com.pellenix.kavikuil.model.People

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiInterface {

    @GET("v1/category.php")
    fun getCategory(
        @Query("access_id") accessId: String
    ): Call<Category>

    @FormUrlEncoded
    @POST("v1/auth.php")
    fun auth(
        @Field("name") name: String,
        @Field("email") email: String,
        @Field("profile_image") profile_image: String
    ): Call<Auth>

    @FormUrlEncoded
    @POST("v1/fcm.php")
    fun uploadFcm(
        @Field("access_id") accessId: String,
        @Field("token") token: String
    ): Call<Auth>

    @FormUrlEncoded
    @POST("v1/people.php")
    fun updateProfile(
        @Field("access_id") accessId: String,
        @Field("name") name: String,
        @Field("info") info: String
    ): Call<Auth>

    /**
     * Creates a new post, while updateKavithai below edits an existing one through a separate v2
     * script identified by kavithai_id.
     */
    @FormUrlEncoded
    @POST("v1/kavithai.php")
    fun postKavithai(
        @Field("access_id") accessId: String,
        @Field("kavithai") kavithai: String,
        @Field("category_id") category: String
    ): Call<Auth>

    @FormUrlEncoded
    @POST("v2/update_kavithai.php")
    fun updateKavithai(
            @Field("access_id") accessId: String,
            @Field("kavithai_id") kavithaiId: String,
            @Field("kavithai") kavithai: String,
            @Field("category_id") category: String
    ): Call<Auth>

    @GET("v2/people.php")
    fun getPeople(
            @Query("access_id") accessId: String
    ): Call<People>

    /**
     * getKavithai and the four methods after it all call the same v2/kavithai.php script and
     * differ only in which filters they add. The offset is passed as a string for paging, for
     * example "0" for the first page.
     */
    @GET("v2/kavithai.php")
    fun getKavithai(
            @Query("access_id") accessId: String,
            @Query("offset") offset: String
    ): Call<Kavithai>

    @GET("v2/kavithai.php")
    fun getCategoryKavithai(
            @Query("access_id") accessId: String,
            @Query("offset") offset: String,
            @Query("category_id") category: String
    ): Call<Kavithai>

    /**
     * Unlike the other list calls, a search sends no offset.
     */
    @GET("v2/kavithai.php")
    fun searchKavithai(
            @Query("access_id") accessId: String,
            @Query("search_query") searchTerm: String
    ): Call<Kavithai>

    @GET("v2/kavithai.php")
    fun getUserKavithai(
        @Query("access_id") accessId: String,
        @Query("offset") offset: String,
        @Query("user_id") userId: String
    ): Call<Kavithai>

    /**
     * Adds is_liked to the user filter, so the server can return posts the user liked rather than
     * posts the user wrote.
     */
    @GET("v2/kavithai.php")
    fun getUserLikesKavithai(
        @Query("access_id") accessId: String,
        @Query("offset") offset: String,
        @Query("user_id") userId: String,
        @Query("is_liked") isLiked: String
    ): Call<Kavithai>

    /**
     * DELETE requests here put their parameters in the query string, because these methods declare
     * no form body.
     */
    @DELETE("v1/kavithai.php")
    fun removeKavithai(
        @Query("access_id") accessId: String,
        @Query("kavithai_id") kavithaiId: String
    ): Call<Auth>

    /**
     * The post being liked is sent under the field name post_id even though the parameter is
     * called kavithaiId.
     */
    @FormUrlEncoded
    @POST("v2/like.php")
    fun addLike(
            @Field("access_id") accessId: String,
            @Field("post_id") kavithaiId: String,
            @Field("user_id") userId: String,
            @Field("name") name: String
    ): Call<Auth>

    @DELETE("v1/like.php")
    fun removeLike(
            @Query("access_id") accessId: String,
            @Query("like_id") likeId: String
    ): Call<Auth>

    @GET("v2/comments.php")
    fun getComments(
            @Query("access_id") accessId: String,
            @Query("post_id") postId: String
    ): Call<Comments>

    @FormUrlEncoded
    @POST("v2/comments.php")
    fun addComment(
        @Field("access_id") accessId: String,
        @Field("post_id") postId: String?,
        @Field("comment") comment: String,
        @Field("name") name: String,
        @Field("image") image: String,
        @Field("user_id") userId: String?
    ): Call<Auth>

    @DELETE("v2/comments.php")
    fun removeComment(
        @Query("access_id") accessId: String,
        @Query("comment_id") commentId: String
    ): Call<Auth>
}
