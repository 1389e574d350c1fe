/*
 * Adapts Retrofit auth responses to AuthCallback, passing the body on success only when HTTP and
 * the body's status both succeed.
 */
package com.zalnenor.android.authentication.aws

import android.util.Log

import com.zalnenor.android.authentication.api.AuthCallback
import com.zalnenor.android.authentication.aws.model.AuthResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthenticateTourCallback(private val authCallback: AuthCallback) : Callback<AuthResponse>{


    override fun onFailure(call: Call<AuthResponse>, throwable: Throwable) {

        Log.d(AwsTourAuthentication.LOG_TAG,"onFailure "+throwable)
        // A throwable with no message falls back to its toString text.
        authCallback.onFailure(throwable,throwable.message ?: throwable.toString())
    }

    override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {

        Log.d(AwsTourAuthentication.LOG_TAG,"onResponse  "+response)
        Log.d(AwsTourAuthentication.LOG_TAG,"onResponse details "+response.body())

        // Error responses carry no parsed body
        val responseBody: AuthResponse? = response.body()

        // Example: an HTTP 200 whose body has status 401 still counts as failure.
        if(response.isSuccessful && responseBody != null && responseBody.status == 200){

            authCallback.onSuccess(responseBody)
        }else{

            // No throwable here; the body's message wins, else the HTTP reason phrase.
            authCallback.onFailure(null,responseBody?.message ?: response.message())
        }

    }
}
