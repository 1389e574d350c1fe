/*
 * Signs a user into Firebase by Google, Facebook, email/password or anonymously, and also shows a
 * background image pager with dot indicators and a tappable privacy-policy link. Clicks go through
 * onClick to a method for each provider. Google comes back through onActivityResult and Facebook
 * through callbackManager, and both end in signInWithCredential. The email path creates an account
 * first and falls back to signing in when the address is already taken. The auth objects are
 * lateinit fields set in onCreate. Success paths end in showTickMark, which finishes the activity
 * after a delay, and every finish goes through finishActivity, so the caller receives RESULT_OK.
 */
package com.priretra.smartmansions.registration.firebase

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import cdflynn.android.library.checkview.CheckView

import com.zalnenor.smartmansions.android.registration.firebase.R
import com.priretra.smartmansions.registration.firebase.utils.SpanTokenHelper
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.GoogleAuthProvider

class RegistrationActivity : BaseActivity(), View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * These three fields are assigned only in initiateFirebaseRegistration, so touching any of
     * them before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var auth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    private lateinit var callbackManager: CallbackManager

    /**
     * Holds drawable ids; its size also sets how many pager dots updateBackgroundPagerDot draws.
     */
    private lateinit var backgroundImages : IntArray

    companion object {
        private val LOG_TAG: String = RegistrationActivity::class.java.simpleName
        /**
         * Request code that marks the Google sign-in result; onActivityResult sends every other
         * code to the Facebook callbackManager.
         */
        private const val RC_SIGN_IN = 9001
        /**
         * Time in milliseconds the success check stays visible before the activity finishes.
         */
        private const val TICK_MARK_DELAY_MILLIS: Long = 2000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)
        setProgressBar(R.id.progressBar)

        // Button listeners
        findViewById<ImageButton>(R.id.googleSignInButton).setOnClickListener(this)
        findViewById<ImageButton>(R.id.facebookSignInButton).setOnClickListener(this)
        findViewById<TextView>(R.id.emailSignInButton).setOnClickListener(this)
        findViewById<TextView>(R.id.signInGuestButton).setOnClickListener(this)

        // Must be assigned before updateBackgroundPagerDot(0), which reads its size. With one
        // image, a single selected dot is drawn.
        backgroundImages = intArrayOf(R.drawable.registration_back_image_one)
        findViewById<ViewPager>(R.id.registrationBackgroundImagePager)?.addOnPageChangeListener(this)
        // Draws the dots for page 0 now, because the listener only fires on later page changes.
        updateBackgroundPagerDot(0)
        findViewById<ViewPager>(R.id.registrationBackgroundImagePager)?.adapter = BackgroundImagePagerAdapter(this, backgroundImages)

        makePrivacyPolicyClickable()

        // Runs last, but clicks and activity results cannot arrive before onCreate returns, so the
        // lateinit fields are set in time.
        initiateFirebaseRegistration()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the Google flow uses RC_SIGN_IN. Any other code, such as Facebook's login result,
        // is handed to callbackManager so it reaches the callback registered in
        // initiateFirebaseRegistration.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach a listener
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account!!)
            } catch (e: ApiException) {
                // Google Sign In failed
                Log.w(LOG_TAG, "Google sign in failed", e)
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * View listener implementation
     */
    override fun onClick(view: View) {
        // Ids not listed here are ignored.
        when (view.id) {
            R.id.googleSignInButton -> signInWithGoogle()
            R.id.signInGuestButton -> signInAsGuest()
            R.id.facebookSignInButton -> signInWithFacebook()
            R.id.emailSignInButton -> {
                hideKeyboard(view)
                signInWithEmail()
            }
        }
    }

    /**
     * ON PAGE CHANGE LISTENER IMPLEMENTATION
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Keeps the dot row in step with the page the user swipes to.
     */
    override fun onPageSelected(position: Int) {
        updateBackgroundPagerDot(position)
    }

    /**
     * Initialize firebase frame work and facebook call back and client
     */
    private fun initiateFirebaseRegistration() {
        // The id token requested below is what firebaseAuthWithGoogle later turns into a Firebase
        // credential.
        auth = FirebaseAuth.getInstance()

        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(resources.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)

        callbackManager = CallbackManager.Factory.create()
        // The SDK LoginButton carries the permissions, behavior and callback, and
        // signInWithFacebook clicks it from code, so the visible ImageButton drives the SDK
        // button.
        findViewById<LoginButton>(R.id.buttonFacebookLogin)
            .setReadPermissions("email", "public_profile")
        findViewById<LoginButton>(R.id.buttonFacebookLogin).loginBehavior =
            LoginBehavior.WEB_ONLY// to handled the log-in via web view
        findViewById<LoginButton>(R.id.buttonFacebookLogin).registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    Log.d(LOG_TAG, "facebook:onSuccess:$loginResult")
                    // Passes the Facebook token on to Firebase. Cancel and error are only logged
                    // and leave the screen as it is.
                    handleFacebookAccessToken(loginResult.accessToken)
                }

                override fun onCancel() {
                    Log.d(LOG_TAG, "facebook:onCancel")
                }

                override fun onError(error: FacebookException) {
                    Log.d(LOG_TAG, "facebook:onError", error)
                }
            }
        )
    }

    /**
     * DIFFERENT SIGN IN PROCEDURE
     */
    private fun signInWithGoogle() {
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun signInWithFacebook() {
        findViewById<LoginButton>(R.id.buttonFacebookLogin).performClick()
    }

    private fun signInWithEmail() {
        Log.d(LOG_TAG, "signIn with email")
        val email = findViewById<EditText>(R.id.custom_login_edit_text).text.toString()
        // Validation runs in order, email then password, and returns early with an error on the
        // failing field. The progress bar only appears once both checks pass.
        if (!isValidEmail(email)) {
            findViewById<EditText>(R.id.custom_login_edit_text).error =
                "Enter correct email address"
            return
        }
        val password = findViewById<EditText>(R.id.custom_password_edit_text).text.toString()
        if (TextUtils.isEmpty(password)) {
            findViewById<EditText>(R.id.custom_password_edit_text).error = "Enter password"
            return
        }

        showProgressBar()
        // Tries account creation first; an existing account is handled inside as a sign-in.
        createFirebaseAccountForEmail(email, password)
    }

    private fun signInAsGuest() {
        // The progress bar stays up on success because showTickMark hides it. On failure it is
        // hidden here and the activity stays open.
        showProgressBar()
        auth.signInAnonymously()
            .addOnCompleteListener(this
            ) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI
                    Log.d(LOG_TAG, "signInAsAnonymous:success")
                    showTickMark()
                } else {
                    // If sign in fails, display a message to the user.
                    Log.w(LOG_TAG, "signInAsAnonymous:failure", task.exception)
                    showFailureToast()
                    hideProgressBar()
                }
            }
    }

    /**
     * auth.createUserWithEmailAndPassword help el create new user
     * If user already exist, fails with FirebaseAuthUserCollisionException
     * Then user/email already exist else we created it with the user's password
     * Now try do fetchSignInMethodsForEmail and based on result authenticate user
     */
    private fun createFirebaseAccountForEmail(email: String, password: String) {
        // Success shows the tick. FirebaseAuthUserCollisionException means the email is already
        // registered, so the flow moves to fetchSignInMethod. Any other failure shows a toast and
        // keeps the screen open.
        auth.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI
                    Log.d(LOG_TAG, "createUserWithEmail:success")
                    showTickMark()
                } else {
                    Log.w(LOG_TAG, "createUserWithEmail:failure", task.exception)
                    if (task.exception is FirebaseAuthUserCollisionException) {
                        Log.w(LOG_TAG, "createUserWithEmail:failure user already exist")
                        fetchSignInMethod(email, password)
                    } else {
                        showFailureToast()
                        hideProgressBar()
                    }
                }
            }
    }

    /**
     * This will validate user trying to login using same email with different provider
     * eg sign in via facebook, Google etc using same email for already email/password registered user
     */
    private fun fetchSignInMethod(email: String, password: String) {
        // Chooses what to do from the providers already linked to the email. An empty list, a list
        // without "password", or a failed task each show the toast and finish. A list that
        // contains "password" retries as an email sign-in. A null result or a null list does
        // nothing beyond hiding the progress bar.
        showProgressBar()
        auth.fetchSignInMethodsForEmail(email)
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    val result = task.result
                    if (result != null) {
                        val signInMethods = result.signInMethods
                        if (signInMethods != null && signInMethods.isEmpty()) {// No user found so new user
                            Log.d(
                                LOG_TAG, "fetchSignInMethodsForEmail return with empty " +
                                        "signInMethods, show failure"
                            )
                            showFailureToast()
                            finishActivity()
                        } else if (signInMethods != null) {
                            // Matches without regard to case. For example, ["google.com",
                            // "password"] goes on to sign-in, while ["google.com"] alone fails.
                            if (signInMethods.any { it.equals("password", true) }) {
                                Log.d(LOG_TAG, "fetchSignInMethodsForEmail with signInMethods $signInMethods")
                                signInWithEmail(email, password)
                            } else {
                                Log.d(
                                    LOG_TAG, "fetchSignInMethodsForEmail with signInMethods " +
                                            "$signInMethods, show failure"
                                )
                                showFailureToast()
                                finishActivity()
                            }
                        }
                    }
                } else {
                    Log.e(LOG_TAG, "fetchSignInMethod:failure")
                    showFailureToast()
                    finishActivity()
                }
                // Runs at the end of the callback, whichever branch was taken.
                hideProgressBar()
            }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.d(LOG_TAG, "firebaseAuthWithGoogle:" + acct.id!!)
        showProgressBar()

        // The second argument is null, so only the id token asked for through requestIdToken is
        // used.
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        signInWithCredential(credential)
    }

    /**
     * Overload reached only from fetchSignInMethod. Unlike the no-argument version, a failure here
     * also finishes the activity.
     */
    private fun signInWithEmail(email: String, password: String) {
        showProgressBar()
        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI
                    Log.d(LOG_TAG, "signInWithEmail:success")
                    showTickMark()
                } else {
                    // If sign in fails, display a message to the user.
                    Log.w(LOG_TAG, "signInWithEmail:failure", task.exception)
                    showFailureToast()
                    hideProgressBar()
                    finishActivity()
                }
            }
    }

    private fun handleFacebookAccessToken(token: AccessToken) {
        Log.d(LOG_TAG, "handleFacebookAccessToken:$token")
        showProgressBar()
        val credential = FacebookAuthProvider.getCredential(token.token)
        signInWithCredential(credential)
    }

    /**
     * Shared end point for Google and Facebook. Failure hides the progress bar and leaves the
     * activity open so the user can try again.
     */
    private fun signInWithCredential(credential: AuthCredential) {
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this
            ) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI
                    Log.d(LOG_TAG, "signInWithCredential:success")
                    showTickMark()
                } else {
                    // If sign in fails, display a message to the user.
                    Log.w(LOG_TAG, "signInWithCredential:failure", task.exception)
                    showFailureToast()
                    hideProgressBar()
                }
            }
    }

    /**
     * UTIL Function
     */
    private fun isValidEmail(email: String?): Boolean {
        // Returns false for null or empty input before the pattern is tried.
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches())
    }

    private fun showFailureToast() {
        Toast.makeText(
            this, resources.getString(R.string.sign_in_failure_toast_message),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The Handler is created on the calling thread. Here that is the main thread, because the Task
     * listeners are bound to this activity, and it runs finishActivity after
     * TICK_MARK_DELAY_MILLIS.
     */
    private fun showTickMark() {
        hideProgressBar()
        findViewById<RelativeLayout>(R.id.successCheckLayout)?.visibility = View.VISIBLE
        findViewById<CheckView>(R.id.successCheck)?.check()
        Handler().postDelayed(runnable, TICK_MARK_DELAY_MILLIS)
    }

    /**
     * One shared Runnable, so every success path finishes the activity the same way.
     */
    private val runnable: Runnable = Runnable { finishActivity() }

    /**
     * Sets RESULT_OK before finishing, whatever path led here.
     */
    private fun finishActivity() {
        setResult(RESULT_OK)
        finish()
    }

    /*
        Handle privacy policy clickable
    */
    private fun createClickableSpan(): ClickableSpan {
        // Tapping the span opens the policy page. updateDrawState draws the span underlined and
        // sets the paint's link color to red.
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                launchPrivacyPolicyWeb()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.linkColor = Color.RED
            }
        }
    }

    /**
     * Opens the URL from resources with ACTION_VIEW, so the system picks an app that can show it.
     */
    fun launchPrivacyPolicyWeb() {
        val urlPrivacyPolicy = resources.getString(R.string.privacy_policy_web_url)
        val myIntent = Intent(Intent.ACTION_VIEW, Uri.parse(urlPrivacyPolicy))
        startActivity(myIntent)
    }

    private fun createUnderlineSpan(): UnderlineSpan {
        // Returns a fresh empty subclass instance, so each call yields a new span object.
        return object : UnderlineSpan() {}
    }

    /**
     * Passes the terms text, the "##" marker and both spans to SpanTokenHelper, then shows its
     * result. LinkMovementMethod is what lets the ClickableSpan receive taps in the TextView.
     */
    private fun makePrivacyPolicyClickable() {
        val tosText = getString(R.string.sign_in_terms_text)
        val resultText = SpanTokenHelper()
            .setSpanBetweenTokens(tosText, "##", createUnderlineSpan(), createClickableSpan())
        findViewById<TextView>(R.id.tosText).text = resultText
        findViewById<TextView>(R.id.tosText).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tosText).visibility = View.VISIBLE
    }

    /*
    Handle registration background image pager dots
     */
    private fun updateBackgroundPagerDot(pagePosition: Int) {
        // Rebuilds the whole row on every call: it clears the layout, then adds one dot per image.
        // Only the dot whose index equals pagePosition gets the selected color. For example, with
        // three images and pagePosition 1, only the second dot is selected.
        val totalImages = backgroundImages.size
        val dots = arrayOfNulls<TextView>(totalImages)
        findViewById<LinearLayout>(R.id.layout_dot)?.removeAllViews()

        var position = 0
        for (arrayPosition in dots.indices) {
            val registrationImageViewPagerDot = TextView(this)
            // The dot glyph is an HTML character entity turned into text by Html.fromHtml.
            registrationImageViewPagerDot.text = Html.fromHtml("&#9673;")
            registrationImageViewPagerDot.textSize = 35f
            registrationImageViewPagerDot.setTextColor(
                if (position == pagePosition)
                    resources.getColor(R.color.registration_background_image_pager_selected)
                else resources.getColor(R.color.registration_background_image_pager_unselected)
            )
            // Uses a non-null lookup, unlike the safe call that clears the layout above.
            findViewById<LinearLayout>(R.id.layout_dot).addView(registrationImageViewPagerDot)
            position++
        }
    }
}
