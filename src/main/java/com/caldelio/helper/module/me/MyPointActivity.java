/*
 * Screen that lists the player's point history together with the point total. onCreate inflates
 * the layout, binds views through ButterKnife, sets up a vertical list with dividers, then
 * requests the point list for mPlayer.Id. The back button finishes the screen, and the invite
 * button opens InviteFriendsA.
 */
package com.caldelio.helper.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.bean.ResultGetPointList;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.home.drawer.InviteFriendsA;
import com.caldelio.helper.network.NetworkCallback;
import com.caldelio.helper.network.action.PointAction;

import java.util.List;

import decoration.ListDividerDecoration;

public class MyPointActivity extends BaseA {
    @BindView(R.id.tv_point)
    TextView tvPoint;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_me_a_my_point, false);
        // Binding must follow setContentView, because the bound views come from that layout.
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this));

        // The list is requested with a callback, and only onSuccess is overridden here.
        PointAction.newInstance().getPointList(new NetworkCallback<ResultGetPointList>() {
            @Override
            public void onSuccess(ResultGetPointList result) {
                // A null result changes nothing. An empty or missing list sets no adapter, so the
                // list stays empty while the total is still shown.
                if (result != null) {
                    List<ResultGetPointList.Point> points = result.PointList;

                    if (points != null && points.size() > 0) {
                        recyclerView.setAdapter(new MyPointAdapter(result.PointList));
                    }

                    tvPoint.setText(String.valueOf(result.TotalPoints));
                }
            }
        }, mPlayer.Id);
    }

    @OnClick({R.id.button_back, R.id.button_invite})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.button_invite:
                startActivity(new Intent(this, InviteFriendsA.class));
                break;
        }
    }
}
