/*
 * Gives subclass activities a progress bar found by id and a way to hide the soft keyboard.
 */
package com.priretra.smartmansions.registration.firebase

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the registration screens: progress bar and keyboard helpers.
 */
open class BaseActivity : AppCompatActivity() {

    private var progressBar: ProgressBar? = null

    fun setProgressBar(@IdRes resId: Int) {
        // Call this after the layout is set. Until then, or with a wrong id, the bar is null and
        // show and hide do nothing.
        progressBar = findViewById(resId)
    }

    fun showProgressBar() {
        progressBar?.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        // INVISIBLE keeps the bar's layout space, so the screen does not shift.
        progressBar?.visibility = View.INVISIBLE
    }

    fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
