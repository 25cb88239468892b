/*
 * Runs sharing around a dialog fragment. The companion either opens the share dialog with the
 * given info, or builds a Firebase short dynamic link for a room and opens the dialog once that
 * link arrives. Instance methods pick a target by ShareInfo.type: Facebook takes a link, or a
 * cover image loaded as a bitmap, through ShareDialog, and WhatsApp takes a text intent. They
 * report the result to shareListener and dismiss the fragment. The host must forward
 * onActivityResult here, because both the Facebook callback manager and the WhatsApp request code
 * rely on it.
 */
package com.melnotia.kito.share

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.util.Base64
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.melnotia.maimai.ServerConfig
import com.melnotia.maimai.UserInfoHelper
import com.melnotia.maimai.base.BaseDialogFragment
import com.melnotia.maimai.net.model.jce.RoomInfo
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.utils.AppChannelUtils
import com.melnotia.maimai.utils.LocaleUtils
import com.melnotia.maimai.utils.ToastUtils
import com.melnotia.maimai.utils.UrlUtils
import com.melnotia.maimai.utils.roomManager.RoomManagerUtils
import java.util.TreeMap

/**
 * The given fragment hosts the progress indicator and the share dialogs, and most outcome paths
 * end by dismissing it.
 */
class ShareUtils constructor(private val baseDialogFragment: BaseDialogFragment) {
    companion object {
        const val KEY_INFO = "KEY_INFO"
        /**
         * Request code for the WhatsApp send intent; onActivityResult matches it to report the
         * outcome and dismiss the fragment.
         */
        const val WHATSAPP_REQUESTCODE = 1110

        /**
         * 显示对话框形式的分享。
         */
        fun share(fragmentActivity: FragmentActivity?, shareInfo: ShareInfo, shareListener: ShareListener?) {
            // A null activity is reported to the listener as an error and no dialog is shown.
            if (fragmentActivity == null) {
                shareListener?.onError(RuntimeException("Activity is null."))
                return
            }
            val fragment = fragmentActivity.supportFragmentManager.findFragmentByTag("ShareFragment")
            // While a dialog with this tag is visible, a second request returns silently, without
            // calling the listener.
            if (fragment != null && fragment.isVisible) {
                return
            }
            val dialog = ShareFragment.newInstance(shareInfo)
            dialog.setShareListener(shareListener)
            dialog.showAllowingStateLoss(fragmentActivity.supportFragmentManager, "ShareFragment")
        }

        /**
         * Builds a short invite link for the room, and the completion listener then opens the
         * share dialog with it.
         */
        fun share(fragmentActivity: FragmentActivity?, roomInfo: RoomInfo) {
            // TreeMap iterates keys in sorted order (appversion, language, myuid, roomid, system),
            // whatever order they are inserted in.
            val params = TreeMap<String, Any?>()
            params["myuid"] = UserInfoHelper.getUid2()
            params["roomid"] = roomInfo.lUid
            params["appversion"] = AppChannelUtils.versionName
            params["system"] = "android"
            val language = LocaleUtils.getLocale().language
            params["language"] = language
            val paramsJsonStr = UrlUtils.buildUrlParam(params)
            // NO_WRAP drops the line breaks that default Base64 inserts every 76 characters, so
            // the value stays on one line in the query string.
            val paramsBase64 = Base64.encodeToString(paramsJsonStr.toByteArray(), Base64.NO_WRAP)

            val packageName = fragmentActivity?.packageName
            // 支持的应用版本
            val minimumVersion = 10800
            val minimumIOsVersion = "1.8.0"

            // The deep link carries the encoded parameters as the data query value on the launch
            // URL, with minimum app versions for each platform.
            val builder = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("${ServerConfig.UrlConstants.launchUrl}?data=$paramsBase64"))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(
                    DynamicLink.AndroidParameters.Builder(packageName.toString())
                        .setMinimumVersion(minimumVersion)
                        .build()
                )
                .setIosParameters(
                    DynamicLink.IosParameters.Builder(packageName.toString())
                        .setMinimumVersion(minimumIOsVersion)
                        .build()
                )
            // These tags set the title, description and image of the link preview.
            val socialParams = DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(ResourceUtils.getString(R.string.app_name))
                .setDescription("I'm in the voice chat room " + RoomManagerUtils.getRoomNoString(roomInfo) + " of Voxa App.Click the link to join...")
            // The image is set only when both the owner and the avatar are present; otherwise the
            // preview has no image.
            roomInfo.tOwnerInfo?.sAvatar?.let { socialParams.setImageUrl(Uri.parse(it)) }
            val socialOwnerParams = socialParams.build()
            // The task runs asynchronously, and completion fires for every outcome, so the
            // completion listener checks for success itself.
            builder.setSocialMetaTagParameters(socialOwnerParams)
                .buildShortDynamicLink()
                .addOnFailureListener(ShortLinkFailureListener)
                .addOnCanceledListener(ShortLinkCancelListener)
                .addOnCompleteListener(ShortLinkCompleteListener(fragmentActivity))
        }
    }

    /**
     * Set by the caller; while it is null, outcomes are not reported.
     */
    var shareListener: ShareListener? = null
    /**
     * Created anew for each Facebook share; until then it is null and onActivityResult forwards
     * nothing to it.
     */
    private var mCallbackManager: CallbackManager? = null

    /**
     * Type 1 goes to Facebook and type 3 to WhatsApp; a null info or any other type only dismisses
     * the fragment, with no listener call.
     */
    fun shareInfo(shareInfo: ShareInfo?) {
        val type = shareInfo?.type
        when {
            shareInfo != null && type == 1 -> shareFacebook(shareInfo)
            shareInfo != null && type == 3 -> shareWhatsapp(shareInfo)
            else -> baseDialogFragment.dismissAllowingStateLoss()
        }
    }

    /**
     * 分享Facebook的内容可以是Link、Bitmap。
     */
    private fun shareFacebook(info: ShareInfo) {
        // The progress indicator stays up until a callback or onActivityResult dismisses the
        // fragment.
        baseDialogFragment.showProgress("", true)
        when {
            // A URL takes priority: when both url and cover are set, the link is shared and the
            // cover is ignored.
            !info.url.isNullOrEmpty() -> {
                val builder = ShareLinkContent.Builder()
                builder.setContentUrl(Uri.parse(info.url))
                shareFacebook(builder.build())
            }
            !info.cover.isNullOrEmpty() -> {
                // The cover is loaded asynchronously, so the fragment may be detached by the time
                // the nested shareFacebook runs.
                ImageLoader2.loadBitmap(baseDialogFragment.context, info.cover, object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        shareListener?.onCancel()
                        baseDialogFragment.dismissAllowingStateLoss()
                        // Returning false lets Glide go on with its normal handling of the target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any,
                        target: Target<Bitmap>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A missing or recycled bitmap cannot be put in a photo, so it is treated
                        // as a cancel.
                        if (resource == null || resource.isRecycled) {
                            shareListener?.onCancel()
                            baseDialogFragment.dismissAllowingStateLoss()
                            return false
                        }
                        val photo = SharePhotoContent.Builder()
                        val shareBitmap = SharePhoto.Builder()
                            .setBitmap(resource)
                            .build()
                        photo.addPhoto(shareBitmap)
                        val content = photo.build()
                        shareFacebook(content)
                        return false
                    }
                })
            }
        }
    }

    /**
     * 分享WhatApp只处理文字内容。
     */
    private fun shareWhatsapp(info: ShareInfo) {
        // When WhatsApp is not installed, a toast is shown and the fragment is dismissed without
        // notifying the listener.
        if (!com.blankj.utilcode.util.AppUtils.isAppInstalled("com.whatsapp")) {
            ToastUtils.showToast(R.string.please_install_whatsapp)
            baseDialogFragment.dismissAllowingStateLoss()
            return
        }
        baseDialogFragment.showProgress("", true)
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // Only the URL is sent as text; the cover is not used for WhatsApp.
        intent.putExtra(Intent.EXTRA_TEXT, info.url)
        intent.type = "text/plain"
        // Setting the package sends the intent straight to WhatsApp instead of opening a chooser.
        intent.setPackage("com.whatsapp")
        // The result comes back through onActivityResult with WHATSAPP_REQUESTCODE.
        baseDialogFragment.startActivityForResult(intent, WHATSAPP_REQUESTCODE)
    }

    private fun shareFacebook(shareContent: ShareContent<*, *>?) {
        // ShareDialog needs an attached fragment with an activity; without one, the fragment is
        // only dismissed.
        if (baseDialogFragment.activity == null || !baseDialogFragment.isAdded) {
            baseDialogFragment.dismissAllowingStateLoss()
            return
        }

        if (shareContent == null) {
            shareListener?.onError(RuntimeException("Sharing content does not meet the requirements."))
            baseDialogFragment.dismissAllowingStateLoss()
            return
        }
        // Binding the dialog to the fragment sends its result to the fragment's onActivityResult,
        // which must call this class's onActivityResult.
        val dialog = ShareDialog(baseDialogFragment)
        // Each call replaces the previous callback manager, so only the latest Facebook share
        // receives results.
        mCallbackManager = CallbackManager.Factory.create()
        dialog.registerCallback(mCallbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onCancel() {
                shareListener?.onCancel()
                baseDialogFragment.dismissAllowingStateLoss()
            }

            override fun onError(error: FacebookException) {
                shareListener?.onError(error)
                baseDialogFragment.dismissAllowingStateLoss()
            }

            override fun onSuccess(result: Sharer.Result) {
                shareListener?.onSuccess()
                baseDialogFragment.dismissAllowingStateLoss()
            }
        })
        // AUTOMATIC lets the SDK choose between the native app and the web dialog.
        dialog.show(shareContent, ShareDialog.Mode.AUTOMATIC)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are always passed to the Facebook callback manager first; the WhatsApp branch
        // below acts only on its own request code.
        mCallbackManager?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == WHATSAPP_REQUESTCODE) {
            baseDialogFragment.dismissProgress()
            // Any result code other than cancelled or OK is reported as an error with a null
            // exception.
            when (resultCode) {
                Activity.RESULT_CANCELED -> shareListener?.onCancel()
                Activity.RESULT_OK -> shareListener?.onSuccess()
                else -> shareListener?.onError(null)
            }
            baseDialogFragment.dismissAllowingStateLoss()
        }
    }
}
