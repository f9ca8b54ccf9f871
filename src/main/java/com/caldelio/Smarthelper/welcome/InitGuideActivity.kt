/*
 * Shows a fixed set of nine full-screen images as a first-launch guide, with a row of dots marking
 * the current page. Tapping a page, pressing back, Skip, or the button that appears on the last
 * page all either move forward or end the guide through finishGuide. finishGuide runs only once.
 * It first stores the current version tag so that shouldShowGuide returns false on later launches.
 * It then resumes the stored session with a phone-and-password login or a union-id login, or opens
 * home or the login screen. A login result returns through loginCallback, which either forces
 * logout or opens home.
 */
package com.caldelio.Smarthelper.welcome

import app.account.SessionResumeGuard
import app.util.ActionRegistry
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.callback2.LoadingOverListener
import com.caldelio.Smarthelper.config.BaseActivity
import com.caldelio.Smarthelper.login.LoginMA
import com.caldelio.common.utils.CommonUtils
import com.caldelio.helper.R
import com.caldelio.helper.home.HomeTabActivity

/**
 * 首次启动引导页。
 *
 * 负责引导图展示、圆点指示器、引导版本记录，结束后续接登录会话或跳转登录页。
 */
class InitGuideActivity : BaseActivity() {
    private lateinit var viewPager: ViewPager
    private lateinit var dotGroup: RadioGroup
    private lateinit var skipView: TextView
    private lateinit var experienceView: TextView
    private val dotButtons = ArrayList<RadioButton>()
    /**
     * Set by the first finishGuide call, so repeated taps or back presses cannot write preferences
     * or start a login twice.
     */
    private var guideFinished = false
    /**
     * Passed to both login actions; a response that SessionResumeGuard rejects forces logout
     * instead of entering home, and any other response opens home.
     */
    private val loginCallback = object : LoadingOverListener {
        override fun loadingOver(response: Any?) {
            if (SessionResumeGuard.isRejectedResponse(response)) {
                SessionResumeGuard.forceLogout(this@InitGuideActivity)
                return
            }
            openHome()
        }
    }

    /**
     * Builds one full-screen image per page; pageViews holds the live views keyed by position and
     * drops them in destroyItem.
     */
    private inner class GuidePagerAdapter2 : PagerAdapter() {
        private val pageViews = SparseArray<View>()

        override fun getCount(): Int = guideImages.size

        /**
         * The ImageView returned by instantiateItem is itself the page key, so identity comparison
         * is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setImageResource(guideImages[position])
            imageView.setOnClickListener {
                // With nine images, taps on pages 0 to 7 move one page forward, and a tap on page
                // 8 ends the guide.
                if (position < guideImages.size - 1) {
                    viewPager.currentItem = position + 1
                } else {
                    finishGuide()
                }
            }
            pageViews.put(position, imageView)
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            pageViews.remove(position)
            container.removeView(obj as View)
        }
    }

    /**
     * Clears old dots before adding one 10dp dot per image, with a 6dp gap before every dot except
     * the first, so dotButtons index n always matches page n.
     */
    private fun buildDots() {
        dotGroup.removeAllViews()
        dotButtons.clear()
        for (i in guideImages.indices) {
            val dot = RadioButton(this)
            val layoutParams = RadioGroup.LayoutParams(
                CommonUtils.dpToPx(10f),
                CommonUtils.dpToPx(10f)
            )
            if (i > 0) {
                layoutParams.leftMargin = CommonUtils.dpToPx(6f)
            }
            dot.layoutParams = layoutParams
            dot.setBackgroundResource(R.drawable.dot_guide)
            // A transparent button drawable hides the radio circle, so only the dot_guide
            // background shows the checked state.
            dot.setButtonDrawable(android.R.color.transparent)
            dot.isChecked = i == 0
            dotButtons.add(dot)
            dotGroup.addView(dot)
        }
    }

    private fun finishGuide() {
        if (isFinishing || guideFinished) return
        guideFinished = true
        // The tag is saved before any login branch, so the guide stays hidden next launch even if
        // the login below fails.
        saveGuideVersion()
        val player = mPlayer
        // A stored player with a phone number or union id resumes that session; without one, the
        // login screen opens.
        if (player != null && (!TextUtils.isEmpty(player.Mobile) || !TextUtils.isEmpty(player.UnionId))) {
            // Password login needs network, a non-empty Mobile and a non-null Password; with no
            // network, or with a Mobile but null Password and no UnionId, home opens without any
            // login call.
            if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(player.Mobile) && player.Password != null) {
                // The activity stays open here; loginCallback decides what happens next.
                ActionRegistry.getLoginAction().getMessage(this, loginCallback, CommonUtils.resetDeviceId(this), player.Mobile, player.Password, "")
            } else if (CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(player.UnionId)) {
                ActionRegistry.getWxLoginAction().getMessage(this, loginCallback, player.UnionId, "1", CommonUtils.resetDeviceId(this))
            } else {
                openHome()
            }
        } else {
            openLogin()
        }
    }

    private fun openHome() {
        startActivity(Intent(this, HomeTabActivity::class.java))
        // Finishing removes the guide from the back stack, so back from home does not return to
        // it.
        finish()
    }

    private fun openLogin() {
        startActivity(Intent(this, LoginMA::class.java).putExtra("fromActivityKey", 200))
        finish()
    }

    /**
     * For example, version name 2.3.1 and code 45 store "2.3.1-45"; only the legacy key for the
     * current version code is removed.
     */
    private fun saveGuideVersion() {
        getSharedPreferences("login", Context.MODE_PRIVATE)
            .edit()
            .putString(
                KEY_LOGIN_GUIDE_VERSION,
                buildVersionTag(this)
            )
            .remove(KEY_LEGACY_LOGIN_GUIDE + CommonUtils.getVersionCode(this))
            .apply()
    }

    /**
     * Back never leaves the guide directly: it advances one page, and on the last page it ends the
     * guide.
     */
    override fun onBackPressed() {
        val lastIndex = guideImages.size - 1
        if (viewPager.currentItem < lastIndex) {
            viewPager.currentItem = viewPager.currentItem + 1
        } else {
            finishGuide()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_init_guide)
        viewPager = findViewById(R.id.init_guide_viewpager)
        dotGroup = findViewById(R.id.init_guide_dot_main)
        skipView = findViewById(R.id.tv_skip)
        experienceView = findViewById(R.id.btn_experience)
        // Dots are built before the adapter is attached, so dotButtons is filled before
        // onPageSelected can index it.
        buildDots()
        viewPager.adapter = GuidePagerAdapter2()
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Checking a button inside the RadioGroup unchecks the previously checked dot.
                dotButtons[position].isChecked = true
                // INVISIBLE rather than GONE keeps the button's layout space, so the dots do not
                // shift between pages.
                experienceView.visibility = if (position == guideImages.size - 1) View.VISIBLE else View.INVISIBLE
            }
        })
        skipView.setOnClickListener { finishGuide() }
        experienceView.setOnClickListener { finishGuide() }
    }

    companion object {
        private const val KEY_LOGIN_GUIDE_VERSION = "initGuideVersion"
        private const val KEY_LEGACY_LOGIN_GUIDE = "initGuide"
        private val guideImages = intArrayOf(
            R.drawable.init_guide_one, R.drawable.init_guide_two, R.drawable.init_guide_three,
            R.drawable.init_guide_four, R.drawable.init_guide_five, R.drawable.init_guide_six,
            R.drawable.init_guide_seven, R.drawable.init_guide_eight, R.drawable.init_guide_nine
        )

        @JvmStatic
        fun shouldShowGuide(context: Context): Boolean {
            val prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE)
            val versionTag = buildVersionTag(context)
            val storedVersion = prefs.getString(KEY_LOGIN_GUIDE_VERSION, null)
            if (versionTag == storedVersion) {
                return false
            }
            // 旧版只按版本号记录布尔标记，已看过则迁移为版本串
            if (storedVersion == null && prefs.getBoolean(KEY_LEGACY_LOGIN_GUIDE + CommonUtils.getVersionCode(context), false)) {
                prefs.edit().putString(KEY_LOGIN_GUIDE_VERSION, versionTag).apply()
                return false
            }
            return true
        }

        private fun buildVersionTag(context: Context): String =
            CommonUtils.getVersionName(context) + "-" + CommonUtils.getVersionCode(context)
    }
}
