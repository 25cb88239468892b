/*
 * Starts Google sign-in when its view is tapped and hands the resulting ID token to a registered
 * callback. A tap logs analytics, builds sign-in options and launches the sign-in intent under
 * RC_SIGN_IN. onActivityResult then matches that code, reads the account and reports success or
 * failure. The callback must be set through registerLoginCallBack before the result arrives, or
 * the outcome is dropped.
 */
package com.melnotia.maimai.login.fragment

import android.content.Intent
import android.os.Bundle
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.melnotia.maimai.analytics.AnalyticsTracker
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.login.R
import com.melnotia.maimai.login.bean.LoginType
import com.melnotia.maimai.preference.PreferenceManager2
import com.melnotia.maimai.preference.bean.OneTimePrefBean

class GoogleLoginFragment : SwipeBackFragment(){
    private val RC_SIGN_IN = 9001
    private var callBack: LoginCallBack? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_google_login
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view?.setOnClickListener {
            val onTimePref = PreferenceManager2.getOrCreate(OneTimePrefBean::class.java)!!
            // The first-click event is logged only while the one-time preference flag is false;
            // the plain click event below is logged on every tap.
            if (!onTimePref.isClickGoogle) {
                AnalyticsTracker.getInstance().logEvent2("FirstClick_Google")
                val onTimePref = PreferenceManager2.getOrCreate(OneTimePrefBean::class.java)!!
                onTimePref.isClickGoogle = true
            }
            AnalyticsTracker.getInstance().logEvent2("Click_Google")
            // Asks for an ID token for the given server client id plus profile, id and email; only
            // the ID token is read back in onActivityResult.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .requestProfile()
                    .requestId()
                    .requestEmail()
                    .build()

            // Build a GoogleSignInClient with the options specified by gso.
            val mGoogleSignInClient = activity?.let { GoogleSignIn.getClient(it, gso) }
            val signInIntent = mGoogleSignInClient?.getSignInIntent()
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)

            try {
                // getResult throws ApiException when the sign-in task did not succeed, so only a
                // completed sign-in reaches the success callback.
                val account = task.getResult(ApiException::class.java)
                val loginType = LoginType()
                loginType.accessToken = account?.idToken
                loginType.type = 13
                callBack?.onLoginSuccess(loginType)
            } catch (e: ApiException) {
                e.printStackTrace()
                callBack?.onLoginFail(e.message)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun registerLoginCallBack(callBack: LoginCallBack) {
        this.callBack = callBack
    }
}
