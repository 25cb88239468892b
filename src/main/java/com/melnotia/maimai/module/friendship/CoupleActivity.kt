/*
 * Shows the pairing ("couple") relationship of the user whose id arrives in the launch intent, and
 * lets the signed-in user end their own pairing. onCreate reads the uid, then loadData requests
 * the relationship list and fills the screen from its first entry: a gift hint with an inline
 * icon, the heart value and, through setupView, both users' avatars, names, ids, levels and gender
 * badges. Any failed request or unusable result swaps the content view for the empty view. Removal
 * goes from the more button to a popup, then to RemoveCpDialog; the activity is that dialog's
 * callback, and onCallback checks the typed confirmation before sending the release request.
 */
package com.melnotia.maimai.module.friendship

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v7.graphics.drawable.DrawableWrapper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dallevex.keke.R
import com.melnotia.maimai.UserInfoHelper
import com.melnotia.maimai.analytics.FirstTimeTracker
import com.melnotia.maimai.base.BaseException
import com.melnotia.maimai.base.HttpObserver
import com.melnotia.maimai.base.TakePhotoActivity
import com.melnotia.maimai.gift.GiftUtil
import com.melnotia.maimai.module.launch.ActivityLauncher
import com.melnotia.maimai.net.http.HttpResponse
import com.melnotia.maimai.net.http.MaiMaiAgent
import com.melnotia.maimai.net.model.RelationshipDetails
import com.melnotia.maimai.res.util.ResourceUtils
import com.melnotia.maimai.ui.StatusBarUtils
import com.melnotia.maimai.ui.glide.ImageLoader2
import com.melnotia.maimai.ui.widget.SafeImageView
import com.melnotia.maimai.ui.widget.UserLevelView
import com.melnotia.maimai.ui.widget.powerful.PowerImageView
import com.melnotia.maimai.utils.Callback
import com.melnotia.maimai.utils.CountFormatter
import com.melnotia.maimai.utils.EventUtils
import com.melnotia.maimai.utils.LocaleUtils
import com.melnotia.maimai.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_couple.*

class CoupleActivity : TakePhotoActivity(), Callback<RemoveCpDialog,EditText> {
    // Holds the popup that is currently open, so a repeated click on the more button dismisses the
    // old one and a successful release can close it.
    var pop: RemoveRelaPop? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_couple
    }

    // Starts as the signed-in user's id and is replaced by initData before any request uses it.
    var uid = UserInfoHelper.getUid2()
    var giftName = ""
    private fun initData() {
        // When no uid extra is passed, the signed-in user's own id is used, and setupView then
        // shows the more button.
        uid = intent.getLongExtra(KEY_UID, UserInfoHelper.getUid2())

    }




    // Requests the relationship list for uid and chooses between the content and empty views. Only
    // the first list entry is used, and content is shown only when it also has a target user.
    private fun loadData() {
        addDisposable(MaiMaiAgent.relationIntro(uid)
                .subscribeWith(object : HttpObserver<HttpResponse<List<RelationshipDetails>>>() {
                    override fun onFailure(e: BaseException?) {
                        e?.showServerMsg()
                        cp_empty.visibility=View.VISIBLE
                        cp_content.visibility=View.GONE
                    }

                    override fun onSuccess(response: HttpResponse<List<RelationshipDetails>>?) {
                        val data = response?.data
                        if (data != null && data.size > 0) {
                            cp_empty.visibility=View.GONE
                            cp_content.visibility=View.VISIBLE
                            val details = data.get(0)

                            // When no gift matches the entry's giftId, the hint text and the ring
                            // link keep whatever the layout gives them.
                            val ge = GiftUtil.findGiftById(details?.giftId!!.toInt())
                            if (ge != null) {
                                var str = ResourceUtils.getString(R.string.cp_hint)
                                // The cp_hint string carries two placeholder words. giftname is
                                // replaced by the quoted gift name, and gifticon is searched for
                                // afterwards, so its index counts positions in the final text. For
                                // example, in `Send "Ring" gifticon` the index is 12.
                                var s = str.replace("giftname", "\"" + ge.giftName + "\"")
                                val index = s.indexOf("gifticon", startIndex = 0, ignoreCase = false)
                                var span = SpannableStringBuilder(s)
                                // The hint TextView is only updated once the icon has loaded. If
                                // the load fails, the placeholder text is never shown. Returning
                                // false from both listener methods lets Glide go on with its
                                // normal handling of the target.
                                ImageLoader2.loadWithListener(context, ge.gUrl, object : RequestListener<Drawable> {
                                    @SuppressLint("RestrictedApi")
                                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                        // a wrapper without an inner drawable has nothing to show
                                        if (resource is DrawableWrapper && resource.wrappedDrawable == null) {
                                            return false
                                        }
                                        // ImageSpan draws a drawable inside its bounds, so the
                                        // icon gets an explicit 40dp square before it is wrapped.
                                        val px = ResourceUtils.dp2px(context, 40f)
                                        resource.setBounds(0, 0, px, px)
                                        val imageSpan = ImageSpan(resource)
                                        // 8 is the length of "gifticon", so the span covers
                                        // exactly the placeholder word, and the icon is drawn in
                                        // its place. With index 12 that is the range 12 to 20.
                                        span.setSpan(imageSpan, index.toInt(), index.toInt() + 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                        val spannable: TextView = findViewById(R.id.cp_hint)
                                        spannable.text = span
                                        return false
                                    }

                                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                                        return false
                                    }
                                })
                                findViewById<TextView>(R.id.cp_how_find_ring).text = getString(R.string.how_to_find_ring, "${ge.giftName}")
                                // Assigning flags replaces every paint flag with underline alone,
                                // which is why antialiasing has to be turned back on in the next
                                // line.
                                findViewById<TextView>(R.id.cp_how_find_ring).paint.flags = Paint.UNDERLINE_TEXT_FLAG
                                findViewById<TextView>(R.id.cp_how_find_ring).paint.setAntiAlias(true) //抗锯齿
                                findViewById<TextView>(R.id.cp_how_find_ring).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        RingGuide.openHowToFindRing(context)
                                    }
                                })
                            }

                            // The heart value is written before the target check, so it is set
                            // even when the empty view ends up shown.
                            var findViewById = findViewById<TextView>(R.id.cp_heart_value)
                            findViewById.text = CountFormatter.format(details.relationValue)
                            if (details.target != null) {
                                setupView(details)
                            } else {
                                cp_empty.visibility=View.VISIBLE
                                cp_content.visibility=View.GONE
                            }
                        } else {
                            cp_empty.visibility=View.VISIBLE
                            cp_content.visibility=View.GONE
                        }

                    }

                }))

    }


    // initData must run before loadData, because the request reads uid.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        loadData()
        EventUtils.trackEvent("personal", "couple", true)
        FirstTimeTracker.trackFirstEvent("Show_Couple")
    }

    override fun setupStatusBar(): Boolean {
        // Sets the status bar colour to the app's foreground status colour and turns off the light
        // status bar style.
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.app_fg_status));
        StatusBarUtils.setLightStatusBar(this, false)
        return false
    }

    companion object {
        private const val KEY_UID = "uid"

        /**
         * With a null context, the safe call skips startActivity and nothing is launched.
         */
        fun start(context: Context?, uid: Long) {
            val intent = Intent(context, CoupleActivity::class.java)
            intent.putExtra(KEY_UID, uid)
            context?.startActivity(intent)
        }
    }

    // The visitor's data fills the left side and the target's data fills the right side. The more
    // button appears only when the screen shows the signed-in user's own pairing.
    fun setupView(relationshipDetails: RelationshipDetails) {
        if (uid == UserInfoHelper.getUid2()) {
            findViewById<ImageView>(R.id.cp_more).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.cp_more).visibility = View.GONE
        }
        // Gender code 2 shows the boy icon on a blue badge, 1 shows the girl icon on a pink badge,
        // and any other value hides the badge. The same mapping is used for the right side below.
        when(relationshipDetails.visitor.iGender){
            2->{
                findViewById<PowerImageView>(R.id.left_sex).setBgColor(Color.parseColor("#FF36BCFF"))
                findViewById<PowerImageView>(R.id.left_sex).setImageResource(R.drawable.boy)
                findViewById<PowerImageView>(R.id.left_sex).visibility=View.VISIBLE
            }
            1->{
                findViewById<PowerImageView>(R.id.left_sex).setBgColor(Color.parseColor("#FFFF7397"))
                findViewById<PowerImageView>(R.id.left_sex).setImageResource(R.drawable.girl)
                findViewById<PowerImageView>(R.id.left_sex).visibility=View.VISIBLE
            }
            else->{
                findViewById<PowerImageView>(R.id.left_sex).visibility=View.GONE
            }
        }
        when(relationshipDetails.target.iGender){
            2->{
                findViewById<PowerImageView>(R.id.cp_right_sex).setBgColor(Color.parseColor("#FF36BCFF"))
                findViewById<PowerImageView>(R.id.cp_right_sex).setImageResource(R.drawable.boy)
                findViewById<PowerImageView>(R.id.cp_right_sex).visibility=View.VISIBLE
            }
            1->{
                findViewById<PowerImageView>(R.id.cp_right_sex).setBgColor(Color.parseColor("#FFFF7397"))
                findViewById<PowerImageView>(R.id.cp_right_sex).setImageResource(R.drawable.girl)
                findViewById<PowerImageView>(R.id.cp_right_sex).visibility=View.VISIBLE
            }
            else->{
                findViewById<PowerImageView>(R.id.cp_right_sex).visibility=View.GONE
            }
        }
        // Each avatar shows a placeholder until its image loads, and tapping it opens that user's
        // zone.
        ImageLoader2.loadWithPlaceholder(this, findViewById<SafeImageView>(R.id.cp_left), relationshipDetails.visitor.sAvatar, R.drawable.ic_mine_avatar)
        ImageLoader2.loadWithPlaceholder(this, findViewById<SafeImageView>(R.id.cp_right), relationshipDetails.target.sAvatar, R.drawable.ic_mine_avatar)
        findViewById<SafeImageView>(R.id.cp_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ActivityLauncher.openUserZone(this@CoupleActivity, relationshipDetails.visitor.lUid)
            }
        })
        findViewById<SafeImageView>(R.id.cp_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ActivityLauncher.openUserZone(this@CoupleActivity, relationshipDetails.target.lUid)
            }
        })
        findViewById<TextView>(R.id.cp_left_name).text = relationshipDetails.visitor.sNick
        findViewById<TextView>(R.id.cp_right_name).text = relationshipDetails.target.sNick
        // Prepending an empty string turns the numeric id into the string that the id_s format
        // takes.
        findViewById<TextView>(R.id.cp_left_id).text = getString(R.string.id_s, "" + relationshipDetails.visitor.iMMId)
        findViewById<TextView>(R.id.cp_right_id).text = getString(R.string.id_s, "" + relationshipDetails.target.iMMId)
        findViewById<UserLevelView>(R.id.cp_left_level).addIcons(relationshipDetails.visitor.aristocracyLevel,relationshipDetails.visitor.aristocracyIcon,relationshipDetails.visitor.iRichLevel,relationshipDetails.visitor.iCharmLevel)
        findViewById<UserLevelView>(R.id.cp_right_level).addIcons(relationshipDetails.target.aristocracyLevel,relationshipDetails.target.aristocracyIcon,relationshipDetails.target.iRichLevel,relationshipDetails.target.iCharmLevel)

        // Each click closes any earlier popup before making a new one. The popup's callback
        // ignores its arguments and always opens RemoveCpDialog, allowing state loss.
        findViewById<ImageView>(R.id.cp_more).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                pop?.dismiss()
                pop =RemoveRelaPop(this@CoupleActivity,object :Callback<Int,View>{
                    override fun onCallback(integer: Int?, t: View?) {
                        RemoveCpDialog.newInstance().showAllowingStateLoss(context.supportFragmentManager,"RemoveCpDialog")

                    }
                })
                    pop?.show(view);
            }
        })

    }

    // Called with the removal dialog and its text field. A null field gives the text "null", which
    // never matches, so it takes the warning path.
    override fun onCallback(code: RemoveCpDialog?, result: EditText?) {

        val s = result?.text.toString()

        var b=false
        // In an Arabic locale the input must equal the Arabic confirmation word exactly. In every
        // other locale "BREAK UP" is compared ignoring case, so "break up" also passes.
        if (LocaleUtils.getLocale().language == "ar"){
            b="انفصال"==s
        }else{
            b= "BREAK UP".equals(s,true)
        }
        if (!b){
            ToastUtils.showToast(R.string.cp_breakup)
            return
        }
        // The release request takes no uid argument.
        addDisposable(MaiMaiAgent.relationRelease()
                .subscribeWith(object : HttpObserver<HttpResponse<String>>() {
                    override fun onFailure(e: BaseException?) {
                        // The generic failure toast appears only when showServerMsg returns false.
                        if (!e!!.showServerMsg())
                            ToastUtils.showToast(R.string.failed)
                    }

                    // On success the empty view is shown, and both the dialog and the popup are
                    // closed.
                    override fun onSuccess(response: HttpResponse<String>?) {
                        ToastUtils.showToast(R.string.succeed)
                        cp_empty.visibility=View.VISIBLE
                        cp_content.visibility=View.GONE
                        code?.dismissAllowingStateLoss()
                        pop?.dismiss()
                    }

                }))

    }
}
