/*
 * Offers Snapchat login when remote config enables it and turns the Snapchat user's external id
 * into LoginType credentials. Visibility comes from the "commons" remote config JSON, checked on
 * creation and again when a sticky FlagHolder event with a true flag arrives. A tap revokes any
 * token and starts a new grant. Between onStart and onStop the fragment listens for login-state
 * changes. A successful login triggers a user-data fetch, and its result or any failure goes to
 * the registered callback.
 */
package com.melnotia.maimai.login.fragment

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.melnotia.maimai.analytics.AnalyticsTracker
import com.melnotia.maimai.base.SwipeBackFragment
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.holder.FlagHolder
import com.melnotia.maimai.login.R
import com.melnotia.maimai.login.bean.LoginType
import com.melnotia.maimai.net.model.remoteconfig.CommonConfig
import com.melnotia.maimai.preference.PreferenceManager2
import com.melnotia.maimai.preference.bean.OneTimePrefBean
import com.melnotia.maimai.utils.JsonUtils
import com.snapchat.kit.sdk.SnapLogin
import com.snapchat.kit.sdk.core.controller.LoginStateController
import com.snapchat.kit.sdk.login.models.UserDataResponse
import com.snapchat.kit.sdk.login.networking.FetchUserDataCallback
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SnapchatLoginFragment : SwipeBackFragment(), LoginStateController.OnLoginStateChangedListener {
    private var callback: LoginCallBack? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_snapchat_login
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Below API 19 the method returns after hiding the view, before any click listener is
        // attached.
        if (Build.VERSION.SDK_INT < 19) {
            view?.visibility = View.GONE
            return
        }
        showSnapChatButton()
        view?.setOnClickListener {
            val onTimePref = PreferenceManager2.getOrCreate(OneTimePrefBean::class.java)!!
            if (!onTimePref.isClickSnapchat) {
                AnalyticsTracker.getInstance().logEvent2("FirstClick_Snapchat")
                val onTimePref = PreferenceManager2.getOrCreate(OneTimePrefBean::class.java)!!
                onTimePref.isClickSnapchat = true
            }
            AnalyticsTracker.getInstance().logEvent2("Click_Snapchat")
            snapchatLogin()
        }
    }

    /**
     * Being sticky, the last posted FlagHolder is also delivered on subscription, so a config
     * fetch that finished earlier still updates visibility; a false flag leaves the current
     * visibility unchanged.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFetchConfig(fetchConfig: FlagHolder) {
        if (fetchConfig.flag) {
            showSnapChatButton()
        }
    }

    private fun showSnapChatButton() {
        if (isSnapChatEnable()) {
            view?.visibility = View.VISIBLE
        } else {
            view?.visibility = View.GONE
        }
    }

    /**
     * An empty "commons" string, or JSON that parses to null, counts as disabled; otherwise
     * enableSnapchat decides.
     */
    private fun isSnapChatEnable(): Boolean {
        val commons = FirebaseRemoteConfig.getInstance().getString("commons")
        if (TextUtils.isEmpty(commons)) {
            return false
        }
        val commonConfig = Gson().fromJson(commons, CommonConfig::class.java)
        return commonConfig?.enableSnapchat ?: false
    }

    private fun snapchatLogin() {
        // Any token already held is revoked before a new grant starts, so each tap goes through
        // the grant flow again.
        SnapLogin.getAuthTokenManager(mActivity).revokeToken()
        SnapLogin.getAuthTokenManager(mActivity).startTokenGrant()
    }

    override fun onLoginSucceeded() {
        fetchUserData()
    }

    private fun fetchUserData() {
        // The query asks for the bitmoji avatar, display name and external id; only the last two
        // are read in onSuccess.
        val query = "{me{bitmoji{avatar},displayName,externalId}}"
        val variables: Map<String, Any>? = null // No variables
        SnapLogin.fetchUserData(mActivity, query, variables, object : FetchUserDataCallback {

            override fun onSuccess(userDataResponse: UserDataResponse?) {
                val loginType = LoginType()
                loginType.type = 14
                // A missing external id becomes an empty string, which still takes part in the
                // token hash below.
                loginType.openId = userDataResponse?.data?.me?.externalId ?: ""
                loginType.nickName = userDataResponse?.data?.me?.displayName
                // The access token is derived from client id, open id and login type, joined in reverse order
                val list = mutableListOf<String>()
                with(list) {
                    add(ResourceUtils.getString(R.string.snapchat_client_id))
                    add(loginType.openId)
                    add(14.toString())
                    reverse()
                }
                // For example, client id "cid" and open id "u1" give the string "14u1cid", whose
                // MD5 becomes accessToken.
                var hash = ""
                list.forEach { hash += it }
                loginType.accessToken = JsonUtils.md5(hash)
                callback?.onLoginSuccess(loginType)
            }

            override fun onFailure(isNetworkError: Boolean, statusCode: Int) {
                // The failure message joins the localized failed text and the status code, for
                // example failed:401.
                callback?.onLoginFail(ResourceUtils.getString(R.string.failed) + ":" + statusCode)
            }
        })
    }

    override fun onLoginFailed() {
        // A failed Snap login reports a null message, unlike fetch failures, which carry a status
        // code.
        callback?.onLoginFail(null)
    }

    override fun onLogout() {
    }

    override fun onStart() {
        super.onStart()
        SnapLogin.getLoginStateController(mActivity).addOnLoginStateChangedListener(this)
    }

    override fun onStop() {
        super.onStop()
        SnapLogin.getLoginStateController(mActivity).removeOnLoginStateChangedListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun registerLoginCallback(callback: LoginCallBack) {
        this.callback = callback
    }
}
