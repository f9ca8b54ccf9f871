/*
 * Shows a pull-to-refresh list of messages: pulling down reloads the first page through
 * DynamicManager in a coroutine, and pulling up fetches the next page through InfoAction. The
 * messages field links the two paths, because each load replaces it with the page just received
 * and its last Id becomes the next cursor. onCreateView must run first so ptrRv is set before
 * onActivityCreated wires the list and starts the first load. onDestroyView cancels a pending
 * first-page coroutine.
 */
package com.caldelio.helper.home.dynamic.message

import app.adapter.MessageAdapter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.caldelio.common.utils.CommonUtils
import com.caldelio.common.utils.ToastUtils
import com.caldelio.helper.R
import com.caldelio.helper.abs.AbsBaseFragment
import com.caldelio.helper.bean.Msg
import com.caldelio.helper.bean.ResultLoadMessage
import com.caldelio.helper.home.dynamic.DynamicManager
import com.caldelio.helper.network.NetworkCallback
import com.caldelio.helper.network.action.InfoAction
import com.caldelio.helper.view.PullToRefreshRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class DynamicMessageFragment : AbsBaseFragment() {

    /**
     * Created on first use; context!! throws if that first use happens while the fragment is
     * detached.
     */
    private val manager by lazy { DynamicManager(context!!) }
    
    private lateinit var ptrRv: PullToRefreshRecyclerView
    
    private lateinit var mAdapter: MessageAdapter
    
    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mAdapter = MessageAdapter()
        
        ptrRv.refreshableView.apply {
            layoutManager = LinearLayoutManager(this@DynamicMessageFragment.context)
            adapter = mAdapter
            addItemDecoration(SpaceItemDecoration(CommonUtils.dpToPx(2f)))
        }
        
        ptrRv.setOnRefreshListener(object :
                PullToRefreshBase.OnRefreshListener2<RecyclerView> {
            override fun onPullDownToRefresh(
                    refreshView : PullToRefreshBase<RecyclerView>)
            {
                loadMessages()
            }
            
            override fun onPullUpToRefresh(
                    refreshView : PullToRefreshBase<RecyclerView>)
            {
                loadNextPage()
            }
        })
        
        // The initial fill goes through the same path as a pull-down.
        loadMessages()
    }
    
    /**
     * Holds the latest page loaded; loadNextPage takes its last item's Id as the
     * paging cursor.
     */
    private var messages: List<Msg>? = null
    /**
     * Holds only the most recent first-page load, so a newer pull-down or onDestroyView can cancel
     * it.
     */
    private var loadJob: Job? = null
    private fun loadMessages() {
        // Cancelling the previous job stops an older, slower reload from overwriting a newer one.
        loadJob?.cancel()
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            val loaded = manager.loadMessages()
            // The load does not stop on cancel, so a result arriving after onDestroyView is dropped.
            if (!isActive) return@launch
            messages = loaded
            // An empty or null result leaves the adapter showing its old rows but clears messages,
            // so the next pull-up only shows the toast.
            if (messages.isNullOrEmpty()) {
                CommonUtils.stopRefresh(ptrRv)
            } else {
                mAdapter.setMessages(messages)
                CommonUtils.stopRefresh(ptrRv)
            }
        }
    }
    
    private fun loadNextPage() {
        if (messages.isNullOrEmpty()) {
            CommonUtils.stopRefresh(ptrRv)
            ToastUtils.showToastText(activity, "没有更多消息了")
            return
        }
        // Copied into a local val so the list can be smart-cast to non-null, which a var property
        // does not allow.
        val messages = messages ?: return
        
        // 以最后一条消息的 Id 作为下一页的起点
        val lastId = messages.getOrNull(messages.size - 1)?.Id
                ?: return
        // For a page of 20 messages the cursor is messages[19].Id. This request uses a callback
        // rather than loadJob, so onDestroyView does not cancel it.
        InfoAction.getInstance().loadNextMessage(object : NetworkCallback<ResultLoadMessage>() {
            override fun onSuccess(message : ResultLoadMessage?) {
                // A null body changes nothing, and an empty list only shows the toast.
                message?.let {
                    if (it.MsgList.isNullOrEmpty()) {
                        ToastUtils.showToastText(activity, "没有更多消息了")
                    } else {
                        mAdapter.appendMessages(it.MsgList)
                        // Replaces rather than extends messages, so the next pull-up pages from
                        // this page's last Id.
                        this@DynamicMessageFragment.messages = it.MsgList
                    }
                }
            }
            
            override fun onFinish() {
                // Ends the pull-up indicator, which onSuccess never does.
                CommonUtils.stopRefresh(ptrRv)
            }
        }, player?.Id ?: "", lastId)
    }
    
    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dynamic_message, container, false)
        ptrRv = view.findViewById(R.id.pullToFresh)
        return view
    }
    
    override fun onDestroyView() {
        loadJob?.cancel()
        super.onDestroyView()
    }
}
