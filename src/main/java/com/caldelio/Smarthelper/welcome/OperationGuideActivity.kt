/*
 * Shows caller-supplied guide images full screen with dot indicators, and is started through
 * launch with the images, a preferences key and a target point. Skip, the Done button that shows
 * on the last page, a tap on the last image, and back all route to dismissGuide. dismissGuide runs
 * only once: it writes true under the given key in the "login" preferences, then closes. When both
 * target coordinates are positive, closing shrinks and fades the whole window toward that point
 * over 420 ms; otherwise the activity finishes at once. An empty or missing image array closes the
 * page immediately without marking it seen.
 */
package com.caldelio.Smarthelper.welcome

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.caldelio.Smarthelper.config.BaseActivity
import com.caldelio.helper.R
import com.caldelio.common.utils.CommonUtils

/**
 * 功能运行指引页。
 *
 * 只负责这一组 guide 图的全屏展示、关闭动画和关闭后的标记写入。
 */
class OperationGuideActivity : BaseActivity() {
    private lateinit var viewPager: ViewPager
    private lateinit var dotGroup: RadioGroup
    private lateinit var skipView: TextView
    private lateinit var doneView: TextView
    private val dotButtons = ArrayList<RadioButton>()
    /**
     * Empty until onCreate reads the extras, so getCount is 0 before then.
     */
    private var guideImages: IntArray = IntArray(0)
    /**
     * Stays null when the extra is absent, in which case markGuideSeen writes nothing.
     */
    private var spKey: String? = null
    /**
     * A target of 0 on either axis, which is the extra's default, disables the closing animation.
     */
    private var targetX = 0
    private var targetY = 0
    /**
     * Guards dismissGuide so the flag write and the animation happen at most once.
     */
    private var dismissed = false

    private inner class OperationGuidePagerAdapter : PagerAdapter() {
        override fun getCount(): Int = guideImages.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imageView.setBackgroundResource(guideImages[position])
            // Only the last page reacts to taps; earlier pages ignore them.
            if (position == guideImages.size - 1) {
                imageView.setOnClickListener { dismissGuide() }
            }
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    /**
     * Same dot layout as the launch guide: a 10dp dot per image with a 6dp gap, and the first dot
     * checked because the pager starts on page 0.
     */
    private fun buildDots() {
        dotGroup.removeAllViews()
        dotButtons.clear()
        for (i in guideImages.indices) {
            val dot = RadioButton(this)
            val lp = RadioGroup.LayoutParams(CommonUtils.dpToPx(10f), CommonUtils.dpToPx(10f))
            if (i > 0) {
                lp.leftMargin = CommonUtils.dpToPx(6f)
            }
            dot.layoutParams = lp
            dot.setBackgroundResource(R.drawable.dot_guide)
            dot.setButtonDrawable(android.R.color.transparent)
            dot.isChecked = i == 0
            dotButtons.add(dot)
            dotGroup.addView(dot)
        }
    }

    // 有目标点时把整个页面缩小并移向目标点后再关闭，否则直接关闭
    private fun animateOutAndFinish() {
        // Either coordinate at 0 or below skips the animation entirely.
        if (targetX <= 0 || targetY <= 0) {
            finish()
            return
        }
        val decorView = window.decorView
        // Transparent so the screen behind shows through as the window shrinks.
        decorView.setBackgroundColor(Color.TRANSPARENT)
        val targetSize = CommonUtils.dpToPx(32f)
        val centerX = decorView.width.toFloat() / 2f
        val centerY = decorView.height.toFloat() / 2f
        // The view centre moves to the centre of a 32dp box whose top-left corner is the target.
        // For example, on a 1080x1920 decor with 32dp = 96px and a target of (900,100): translateX
        // = 900-540+48 = 408 and translateY = 100-960+48 = -812.
        val translateX = targetX.toFloat() - centerX + targetSize.toFloat() / 2f
        val translateY = targetY.toFloat() - centerY + targetSize.toFloat() / 2f
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(decorView, "translationX", 0.0f, translateX),
            ObjectAnimator.ofFloat(decorView, "translationY", 0.0f, translateY),
            ObjectAnimator.ofFloat(decorView, "scaleX", 1.0f, 0.0f),
            ObjectAnimator.ofFloat(decorView, "scaleY", 1.0f, 0.0f),
            ObjectAnimator.ofFloat(decorView, "alpha", 1.0f, 0.0f)
        )
        animatorSet.duration = 420L
        // The activity finishes only after the animation ends, so the shrink is visible before the
        // window goes away.
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                finish()
            }
        })
        animatorSet.start()
    }

    private fun dismissGuide() {
        if (dismissed || isFinishing) return
        dismissed = true
        // The flag is written before the animation starts, so it is stored whether or not the
        // animation completes.
        markGuideSeen()
        animateOutAndFinish()
    }

    private fun markGuideSeen() {
        val currentSpKey = spKey ?: return
        getSharedPreferences("login", Context.MODE_PRIVATE).edit().putBoolean(currentSpKey, true).apply()
    }

    /**
     * Back always dismisses the guide, even from the first page, rather than paging forward.
     */
    override fun onBackPressed() {
        dismissGuide()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_operation_guide)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        guideImages = intent.getIntArrayExtra(EXTRA_GUIDE_IMAGES) ?: IntArray(0)
        spKey = intent.getStringExtra(EXTRA_SP_KEY)
        targetX = intent.getIntExtra(EXTRA_TARGET_X, 0)
        targetY = intent.getIntExtra(EXTRA_TARGET_Y, 0)
        // The return is required: the lateinit views below are never assigned on this path, and
        // the guide closes without being marked seen.
        if (guideImages.isEmpty()) {
            finish()
            return
        }
        viewPager = findViewById(R.id.op_guide_viewpager)
        dotGroup = findViewById(R.id.op_guide_dot_main)
        skipView = findViewById(R.id.op_guide_skip)
        doneView = findViewById(R.id.op_guide_done)
        buildDots()
        viewPager.adapter = OperationGuidePagerAdapter()
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                dotButtons[position].isChecked = true
                doneView.visibility = if (position == guideImages.size - 1) View.VISIBLE else View.INVISIBLE
            }
        })
        skipView.setOnClickListener { dismissGuide() }
        doneView.setOnClickListener { dismissGuide() }
    }

    companion object {
        private const val EXTRA_GUIDE_IMAGES = "extra_op_guide_images"
        private const val EXTRA_SP_KEY = "extra_op_guide_sp_key"
        private const val EXTRA_TARGET_X = "extra_op_guide_target_x"
        private const val EXTRA_TARGET_Y = "extra_op_guide_target_y"

        @JvmStatic
        fun launch(context: Context, guideImages: IntArray, spKey: String, targetX: Int, targetY: Int) {
            context.startActivity(
                Intent(context, OperationGuideActivity::class.java)
                    .putExtra(EXTRA_GUIDE_IMAGES, guideImages)
                    .putExtra(EXTRA_SP_KEY, spKey)
                    .putExtra(EXTRA_TARGET_X, targetX)
                    .putExtra(EXTRA_TARGET_Y, targetY)
            )
        }
    }
}
