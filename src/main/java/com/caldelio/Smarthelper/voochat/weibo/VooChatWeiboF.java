/*
 * Shows the player's blog feed in a fragment. onCreate reads the cached Player to get the player
 * id. onCreateView inflates the layout once and builds a BlogFeedPresenter from the context, that
 * id and the root view. onActivityCreated then registers a data provider, a feed view and a remote
 * fetcher on the presenter and starts loading through onDone. The order matters: the presenter
 * exists only after onCreateView, which Android calls before onActivityCreated.
 */
package com.caldelio.Smarthelper.voochat.weibo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.callback.BlogDataProvider;
import app.callback.BlogFeedPresenter;
import app.callback.BlogFeedView;
import app.callback.BlogRemoteFetcher;
import app.callback.DoneCallback;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.common.utils.VooCache;

@SuppressLint("ValidFragment")
public class VooChatWeiboF extends Fragment {

    public String playerId;
    public Context context;
    public View rootView;
    // the layout is inflated only once and reused afterwards
    public boolean firstCreate = true;
    public DoneCallback presenter;
    public final String tag = VooChatWeiboF.class.getSimpleName();

    public VooChatWeiboF() {}

    /**
     * Taking a context in a constructor is why the class suppresses the ValidFragment lint check.
     * When the system recreates the fragment it uses the no-argument constructor, and onCreate
     * falls back to getActivity().
     */
    public VooChatWeiboF(Context c) {
        this.context = c;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.presenter.registerHandlers(new BlogDataProvider(), new BlogFeedView(), new BlogRemoteFetcher());
        startLoading();
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getActivity();
        }
        Player p = (Player) VooCache.get(context).getAsObject(Player.class.getSimpleName());
        playerId = p.Id;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (firstCreate) {
            firstCreate = false;
            rootView = inflater.inflate(R.layout.vooling_weibo_main, container, false);
            // playerId was set in onCreate, which always runs before onCreateView.
            presenter = new BlogFeedPresenter(context,playerId,rootView);
        }
        // Later calls return the same view without inflating it again, and the presenter is kept
        // as well.
        return this.rootView;
    }
    
    public void startLoading() {
        this.presenter.onDone();
    }
    
}
