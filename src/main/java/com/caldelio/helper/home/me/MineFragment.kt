/*
 * Shows the signed-in user's profile page and routes taps on its rows to other screens.
 * onCreateView inflates the layout once, keeps it in rootView and wires every clickable view to
 * this fragment's onClick, which picks a screen by view identity. setUserVisibleHint fills the
 * name, ID, signature, grade label and avatar from the cached main-page data that MineManager
 * reads, but only after rootView exists, while visible, and at most once. The support row checks
 * for an installed messaging app and asks for confirmation before launching it.
 */
package com.caldelio.helper.home.me

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.caldelio.Smarthelper.config.ApiParamKeys
import com.caldelio.Smarthelper.mine.MineMPersonalSetA
import com.caldelio.Smarthelper.mine.QrCardActivity
import com.caldelio.Smarthelper.mine.help.MineWebContentA
import com.caldelio.Smarthelper.mine.mymatch.MyMatchListActivity
import com.caldelio.helper.R
import com.caldelio.helper.abs.AbsBaseFragment
import com.caldelio.helper.im.activity.ImHomeActivity
import com.caldelio.helper.module.me.rank.RankA
import com.caldelio.helper.module.news.me.NewsFavA
import com.caldelio.helper.view.RoundImageView
import com.caldelio.helper.config.AppConfig

import com.bumptech.glide.Glide

class MineFragment : AbsBaseFragment(), ApiParamKeys, View.OnClickListener {

    /**
     * Lazy so the manager is built on first use; context!! throws if that first use happens while
     * the fragment is detached.
     */
    private val manager: MineManager by lazy { MineManager(context!!) }
    var rootView: View? = null

    private lateinit var clUser: View
    private lateinit var ivUser: RoundImageView
    private lateinit var tvName: TextView
    private lateinit var tvNameLabel: TextView
    private lateinit var tvId: TextView
    private lateinit var tvWord: TextView
    private lateinit var ivCode: ImageView
    private lateinit var tvXz: TextView
    private lateinit var tvFriend: TextView
    private lateinit var tvFavor: TextView
    private lateinit var tvWx: TextView
    private lateinit var clPrivateSatellite: View
    private lateinit var tvKf: TextView
    private lateinit var tvSettings: TextView
    private lateinit var clMyMatch: View
    private lateinit var clPrivacyPolicy: View


    /**
     * Becomes true only when cached data was found, so a visit with no cache is retried the next
     * time the page becomes visible.
     */
    private var infoLoaded = false

    /**
     * Shows a confirm dialog only when the package is found, otherwise just a short toast; the
     * positive button builds an explicit launcher intent for that package's main screen.
     */
    private fun openWeChat() {
        if (isWeChatInstalled()) {

            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.openwegat)
                    .setMessage(R.string.openwegat_text)
                    .setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(R.string.sure) { dialog, _ ->
                        run {
                            dialog.dismiss()
                            val intent = Intent()
                            val componentName = ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.LauncherUI")
                            intent.action = Intent.ACTION_MAIN
                            intent.addCategory(Intent.CATEGORY_LAUNCHER)
                            // Starts the other app in its own task rather than on top of this
                            // app's back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.component = componentName
                            startActivity(intent)
                        }
                    }
                    .show()

        } else {
            Toast.makeText(activity, R.string.Install_WeChatfailed, Toast.LENGTH_SHORT).show()
        }
    }

    /** 检测是否安装了微信，已安装返回true，未安装返回false */
    private fun isWeChatInstalled(): Boolean {
        // A detached fragment has no context, so the check reports not installed.
        val packageManager = context?.packageManager ?: return false
        //获取所有已安装程序的包信息
        val installedPackages = packageManager.getInstalledPackages(0)
        // Linear scan over every installed package, comparing names exactly.
        for (i in installedPackages.indices) {
            if (installedPackages[i].packageName.equals("com.tencent.mm")) { //用于获取微信应用程序包名
                return true
            }
        }
        return false
    }

    private fun loadUserIcon() {
        // Leaves the layout's image untouched when there is no player or no icon.
        val player = this.player
        val icon = player?.Icon ?: return
        // The address is plain concatenation: for an icon value "/7.jpg" the result is the base
        // URL, then "icon", then "/7.jpg".
        val IMG_PATH = AppConfig.getImageBaseUrl("https://static.sportsclub.example/") + "icon"
        val urlPath = IMG_PATH + icon
        Glide.with(activity).load(urlPath)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.avatar_default)
                .into(ivUser)
    }

    private fun initView(view: View) {
        clUser = view.findViewById(R.id.cl_user)
        ivUser = view.findViewById(R.id.iv_user)
        tvName = view.findViewById(R.id.tv_name)
        tvNameLabel = view.findViewById(R.id.tv_name_label)
        tvId = view.findViewById(R.id.tv_id)
        tvWord = view.findViewById(R.id.tv_word)
        ivCode = view.findViewById(R.id.iv_code)
        tvXz = view.findViewById(R.id.tv_xz)
        tvFavor = view.findViewById(R.id.tv_favor)
        tvFriend = view.findViewById(R.id.tv_friend)
        tvWx = view.findViewById(R.id.tv_wx)
        clPrivateSatellite = view.findViewById(R.id.cl_private_satellite) //私人卫士
        // Hidden and given no listener, so the row never reacts.
        clPrivateSatellite.visibility = View.GONE
        tvKf = view.findViewById(R.id.tv_kf)
        tvSettings = view.findViewById(R.id.tv_settings)
        clMyMatch = view.findViewById(R.id.cl_my_match)
        clPrivacyPolicy = view.findViewById(R.id.cl_privacy_policy)//隐私政策
        // All listeners point at this fragment; onClick tells the views apart by reference.
        ivCode.setOnClickListener(this)
        clUser.setOnClickListener(this)
        tvXz.setOnClickListener(this)
        tvFavor.setOnClickListener(this)
        tvFriend.setOnClickListener(this)
        tvKf.setOnClickListener(this)
        clPrivacyPolicy.setOnClickListener(this)

        tvSettings.setOnClickListener(this)
        clMyMatch.setOnClickListener(this)
    }


    /**
     * Uses === against the stored views, so a view not listed here, such as tvWx, is ignored.
     */
    override fun onClick(v: View?) {
        when {
            v === ivCode -> {
                ///我的名片
                startActivity(Intent(activity, QrCardActivity::class.java))
            }
            v === clUser -> {
                //编辑我的资料
                startActivity(Intent(activity, MineMPersonalSetA::class.java))
            }
            v === tvXz -> {
                ///等级
                startActivity(Intent(activity,
                        RankA::class.java))
            }
            v === tvFavor -> {
                //我的收藏
                startActivity(Intent(activity, NewsFavA::class.java))
            }
            v === tvFriend -> {
                //我的好友
                startActivity(Intent(activity, ImHomeActivity::class.java))
            }
            v === tvKf -> {
                openWeChat()
            }
            v === clPrivacyPolicy -> {
                // The page address and title travel as extras under the keys "URL" and "TITLE".
                val intent = Intent(activity, MineWebContentA::class.java)
                val URL = "https://service.sportsclub.example/privacy_and.html"
                val TITLE = getString(R.string.App_Intro)
                intent.putExtra("URL", URL)
                intent.putExtra("TITLE", TITLE)
                startActivity(intent)
            }
            v === tvSettings -> {
                //设置
                startActivity(Intent(activity, MineSettingsActivity::class.java))
            }
            v === clMyMatch -> {
                //我的赛事
                startActivity(Intent(activity, MyMatchListActivity::class.java))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Reuses the same view tree when the view is recreated, so initView and the listeners run
        // only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_mine, container, false)
            initView(rootView!!)
            // The hint may have been set before any view existed, when setUserVisibleHint returned
            // early, so it is replayed here to fill the header.
            if (userVisibleHint) {
                setUserVisibleHint(true)
            }
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the view map is emptied; rootView and infoLoaded survive, so the header is not
        // refilled on return.
        clearViewCache()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Skips when there are no views yet, when hidden, or when the header was already filled.
        if (null == rootView || !isVisibleToUser || infoLoaded) {
            return
        }
        if (null != manager.mainPageData) {
            loadUserIcon()
            tvName.text = player?.Name ?: ""
            // A VooNo of 123 gives "ID：123"; a missing player gives just "ID：".
            tvId.text = "ID：${player?.VooNo ?: ""}"
            //个性签名
            tvWord.text = player?.Sign ?: ""
            //等级
            val data = manager.mainPageData
            if (data != null) {
                // A UserGrade of 3 shows as "V3".
                tvNameLabel.text = StringBuilder().append('V').append(data.UserGrade)
            }
            infoLoaded = true
        }
    }

    /**
     * Insertion-ordered map from Int keys to views, emptied in onDestroyView.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    fun clearViewCache() {
        viewCache.clear()
    }

}
