/*
 * Gson model of the auth reply: a numeric status, a message and an optional list of tour entries.
 */
package com.zalnenor.android.authentication.aws.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthResponse (
    @Expose
    @SerializedName("status")
    val status:Int,
    @Expose
    @SerializedName("message")
    val message:String,
    @Expose
    @SerializedName("data")
    val data: List<TourResponse>?

)
