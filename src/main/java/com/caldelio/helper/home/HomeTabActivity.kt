/*
 * Holds four tab fragments in a pager that keeps all of them alive. The bottom bar moves the pager
 * by finding the item's index in TABS, so TABS and the page list must keep the same order. Push
 * extras are read on create and again on each new intent. Results for request 102 are passed to
 * the Play fragment, and two back presses within two seconds close the home.
 */
package com.caldelio.helper.home

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.util.AppUpdater
import com.caldelio.Smarthelper.R
import com.caldelio.Smarthelper.config.SmartHelperApplication
import com.caldelio.common.utils.ToastUtils
import com.caldelio.helper.config.BaseA
import com.caldelio.helper.home.data.PlayerDataFragment
import com.caldelio.helper.home.drawer.VooChatA
import com.caldelio.helper.home.dynamic.message.DynamicMessageFragment
import com.caldelio.helper.home.dynamic.news.DynamicNewsFragment
import com.caldelio.helper.home.me.MineFragment
import com.caldelio.helper.home.play.PlayFragment

/**
 * The home: tabs Play, Data, Dynamic and Me on a [DisableSwipeViewPager], switched by the bottom bar.
 * The start, the guides and every login open it; logging out finishes it through ActivityStack.
 */
class HomeTabActivity : BaseA() {

    /**
     * Kept as a field so push handling and activity results can reach the same instance the pager
     * shows.
     */
    private val playFragment = PlayFragment()
    private lateinit var pager: DisableSwipeViewPager
    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    private var exitTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each tab sets its own toolbar, so the base layout with its toolbar is not used.
        setContentView(R.layout.activity_home_tab, false)
        // The order must match TABS: Play, Data, Dynamic, Me.
        val pages = listOf(playFragment, PlayerDataFragment(), DynamicPageFragment(), MineFragment())
        pager = findViewById(R.id.vp_home_tab)
        // All pages stay alive; the adapter's setUserVisibleHint tells a page when it shows.
        pager.offscreenPageLimit = pages.size - 1
        pager.adapter = Pages(supportFragmentManager, pages)
        findViewById<BottomNavigationView>(R.id.bnv_home_tab).setOnNavigationItemSelectedListener { item ->
            pager.setCurrentItem(TABS.indexOf(item.itemId), false)
            true
        }
        handleJpushIntent()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so handleJpushIntent reads the new extras instead of the
        // launch ones.
        setIntent(intent)
        handleJpushIntent()
    }

    /** 根据推送类型跳转, as NewHomeA does. */
    private fun handleJpushIntent() {
        // An unknown or missing type does nothing. "news" is skipped while the Play fragment is
        // not yet attached.
        when (intent.getStringExtra("Jpush_type")) {
            "news" -> if (playFragment.isAdded) playFragment.loadMainPage()
            "friend" -> startActivity(Intent(this, VooChatA::class.java))
            "upgrade" -> AppUpdater(this).checkVersion(false)
        }
    }

    /** The Play tab starts the course picker on this activity with request 102. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 102 is forwarded; other codes end at the base class.
        if (requestCode == 102) playFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        //双击退出
        val now = System.currentTimeMillis()
        // For example, a press at 10000 ms shows the toast. A second press at 11500 ms is 1500 ms
        // later, so it exits; a press at 12500 ms would show the toast again and restart the
        // window.
        if (now - exitTime >= 2000) {
            ToastUtils.showToast(this, R.string.toast_press_back_again_to_exit)
            exitTime = now
        } else {
            // commit writes synchronously, so the flag is stored before the activity finishes.
            getSharedPreferences("login", MODE_PRIVATE).edit().putBoolean("updatebooleanKey", true).commit()//动态升级提醒
            finish()
            (application as SmartHelperApplication).clearUserData()
        }
    }

    /**
     * Returns the same fragment objects each time. The FragmentManager asks for an item only when
     * it has no fragment for that position yet.
     */
    private class Pages(fm: FragmentManager, private val pages: List<Fragment>) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int) = pages[position]
        override fun getCount() = pages.size
    }

    /** The Dynamic tab: news and messages, one sub-tab each. */
    class DynamicPageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.fragment_home_dynamic, container, false)
            val subPager = view.findViewById<ViewPager>(R.id.vp_dynamic)
            // The child manager scopes the sub-pages to this fragment, so they are removed along
            // with it.
            subPager.adapter = object : FragmentPagerAdapter(childFragmentManager) {
                // New fragments are created only when the manager has none stored for that
                // position.
                override fun getItem(position: Int): Fragment = if (position == 0) DynamicNewsFragment() else DynamicMessageFragment()
                override fun getCount() = 2
                override fun getPageTitle(position: Int): CharSequence =
                        getString(if (position == 0) R.string.home_tab_dynamic_news else R.string.home_tab_dynamic_message)
            }
            // The sub-tab labels come from getPageTitle.
            view.findViewById<TabLayout>(R.id.tl_dynamic).setupWithViewPager(subPager)
            return view
        }
    }

    companion object {
        /**
         * indexOf returns a position in this list, so its order decides which page each bottom-bar
         * item opens.
         */
        private val TABS = listOf(R.id.navigation_home, R.id.navigation_data, R.id.navigation_dynamic, R.id.navigation_me)
    }
}
