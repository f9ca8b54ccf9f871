/*
 * Shows a list of news items taken from a main-page result. It first uses the page DynamicManager
 * has cached and, if none is cached, loads one through PlayManager in a coroutine and hands it to
 * the same adapter. NewsAdapter keeps the InfoList of the last non-null page it was given and
 * binds each entry's title, summary and picture. Tapping an entry opens NewsContentA with that
 * entry's DocId. onCreateView attaches the adapter before onActivityCreated fills it.
 */
package com.caldelio.helper.home.dynamic.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.caldelio.Smarthelper.config.ApiParamKeys
import com.caldelio.helper.R
import com.caldelio.helper.abs.AbsBaseFragment
import com.caldelio.helper.bean.Info
import com.caldelio.helper.bean.ResultLoadMainPage
import com.caldelio.helper.home.dynamic.DynamicManager
import com.caldelio.helper.home.play.PlayManager
import com.caldelio.helper.module.news.NewsContentA
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DynamicNewsFragment : AbsBaseFragment() {
    /**
     * Lazy, so it is built once the fragment has a context, and onCreateView and onActivityCreated
     * share this one instance.
     */
    private val adapter : NewsAdapter by lazy { NewsAdapter(context) }
    private lateinit var listView : RecyclerView
    private val manager by lazy { DynamicManager(context!!) }
    
    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Passing a null page here is harmless, because setMainPage ignores null and the list
        // stays as it was.
        adapter.setMainPage(manager.mainPage)
        // On first use the Play tab has not cached a page yet: load it the way the Play tab does.
        if (manager.mainPage == null) {
            val playManager = PlayManager(context!!)
            // Runs on the main thread, so the adapter update and its notifyDataSetChanged happen
            // on the UI thread.
            GlobalScope.launch(Dispatchers.Main) { adapter.setMainPage(playManager.loadMainPage3(context)) }
        }
    }
    
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dynamic_news, container, false)
        listView = view.findViewById<RecyclerView>(R.id.rv_list)
    
        listView.let {
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            it.adapter = adapter
        }
        return view
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    class NewsAdapter(private val context : Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() ,
            ApiParamKeys {
        private var mainPage : ResultLoadMainPage? = null
        /**
         * Starts empty, so getItemCount returns 0 until a page arrives.
         */
        private var infoList : List<Info> = ArrayList()
        
        override fun getItemCount() : Int {
            return infoList.size
        }
        
        override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int) {
            // The cast holds because onCreateViewHolder only ever creates NewsViewHolder.
            val newsViewHolder = holder as NewsViewHolder
            val info = infoList[position]
            newsViewHolder.titleView.text = info.Title
            newsViewHolder.summaryView.text = info.Summary
            // Shows default_icon while the image loads, then crops the image to fill the view.
            Glide.with(context)
                    .load(info.PicUrl)
                    .placeholder(R.drawable.default_icon)
                    .centerCrop()
                    .into(newsViewHolder.imageView)
            
            newsViewHolder.itemView.apply {
                // The listener captures this row's info, so rebinding a recycled view replaces it
                // with the new row's entry.
                setOnClickListener {
                    val intent = Intent(context, NewsContentA::class.java)
                    // The news screen receives the entry's DocId under the key docid.
                    intent.putExtra("docid" , info.DocId)
                    context?.startActivity(intent)
                }
            }
        }
        
        override fun onCreateViewHolder(parent : ViewGroup, viewType : Int): RecyclerView.ViewHolder {
            val inflate = LayoutInflater.from(parent.context)
                            .inflate(R.layout.id_news_content_listview_item, parent, false)
            return NewsViewHolder(inflate)
        }
        
        fun setMainPage(resultLoadMainPage : ResultLoadMainPage?) {
            mainPage = resultLoadMainPage
            // A null page leaves the current list in place, while a non-null one replaces it
            // wholesale and redraws every row.
            resultLoadMainPage?.let {
                infoList = it.InfoList
                notifyDataSetChanged()
            }
        }
        
        inner class NewsViewHolder(view : View) : RecyclerView.ViewHolder(view) {
            val titleView : TextView = view.findViewById(io.rong.imkit.R.id.tv_title)
            val summaryView : TextView = view.findViewById(R.id.tv_content02)
            val imageView : ImageView = view.findViewById(R.id.m_ivPhoto)
        }
    }
}
