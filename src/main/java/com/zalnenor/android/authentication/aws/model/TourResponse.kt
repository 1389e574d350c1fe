package com.zalnenor.android.authentication.aws.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * User record of the login reply; tour_list holds the user's tours.
 */
data class TourResponse (
    @Expose
    @SerializedName("id")
    val id: String,
    @Expose
    @SerializedName("password")
    val password: String,
    @Expose
    @SerializedName("user_name")
    val user_name: String,
    @Expose
    @SerializedName("password_redeem_count")
    val password_redeem_count: String,
    @Expose
    @SerializedName("pdf_link")
    val pdf_link: String,
    @Expose
    @SerializedName("distance")
    val distance: String,
    @Expose
    @SerializedName("app_key")
    val app_key: String,
    @Expose
    @SerializedName("tour_name")
    val tour_name: String,
    @Expose
    @SerializedName("tour_start_date")
    val tour_start_date: String,
    @Expose
    @SerializedName("tour_link")
    val tour_link: String,
    @Expose
    @SerializedName("app_start_page")
    val app_start_page: String,
    @Expose
    @SerializedName("default_zoom_detail")
    val default_zoom_detail: String,
    @Expose
    @SerializedName("expiry_date")
    val expiry_date: String,
    @Expose
    @SerializedName("tour_list")
    val tour_list: List<Tour>
)
