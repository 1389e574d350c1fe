package com.zalnenor.android.authentication.api

import com.zalnenor.android.authentication.aws.model.AuthResponse

/**
 * Result of a tour login: the parsed reply, or the failure and the message to show.
 */
interface AuthCallback {

    fun onSuccess(response: AuthResponse)

    fun onFailure(t: Throwable?, message: String)
}
