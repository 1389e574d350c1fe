/*
 * Sends the app key and password as a form POST to a given URL and hands the Gson-parsed reply to
 * the caller's AuthCallback, wrapped in AuthenticateTourCallback. Each call builds its own
 * Retrofit client.
 */
package com.zalnenor.android.authentication.aws

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.zalnenor.android.authentication.api.AuthCallback
import com.zalnenor.android.authentication.aws.model.AuthResponse

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Tour login against the AWS endpoint: form POST of app key and password, reply parsed by Gson.
 */
class AwsTourAuthentication {

    companion object {
        val LOG_TAG: String = AwsTourAuthentication::class.java.simpleName
    }

    interface AuthenticationService {
        @FormUrlEncoded
        @POST
        fun authenticateTour(
            @Url url: String,
            @Field("app_key") appKey: String,
            @Field("password") password: String
        ): Call<AuthResponse>
    }

    fun authenticateTour(url: String, appKey: String, password: String, authCallback: AuthCallback) {
        Log.d(LOG_TAG, "authenticateTour $url")
        // Retrofit needs a base ending in '/', taken here as the URL up to its last slash. A URL
        // with no slash gives an empty base, which Retrofit rejects with an exception before
        // anything is sent. Posting to the main looper delivers results on the UI thread.
        Retrofit.Builder()
            .baseUrl(url.substring(0, url.lastIndexOf('/') + 1))
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(Handler(Looper.getMainLooper())::post)
            .build()
            .create(AuthenticationService::class.java)
            .authenticateTour(url, appKey, password)
            .enqueue(AuthenticateTourCallback(authCallback))
    }
}
