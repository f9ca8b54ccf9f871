/*
 * Screen that lets the user pick yards or meters as the distance unit and saves the choice.
 * onCreate highlights the current unit, as UnitUtils reports it. The two buttons restyle
 * themselves and set unit. On save, a different unit is sent to the server through DataRequester,
 * and the local cache and finish wait for the callback. An unchanged unit is cached at once and
 * the screen closes.
 */
package com.caldelio.helper.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.helper.config.BaseA;
import com.caldelio.helper.utils.UnitUtils;

import app.callback2.LoadingOverListener;
import request.DataRequester;

/**
 * 英式公制设置界面
 *
 */
public class MineSetDistanceA extends BaseA {

    // 码
    public TextView tv_yard;// 控件

    // 米
    public TextView tv_meter;// 控件

    // 改变状态 true改变了状态 false 没有改变过   默认false
    public boolean changed = false;

    // 1是码  2是米
    public int unit = 1;// 默认选中码

    /**
     * Request keys, matched by position to saveDistance's values: device id, player Id, then the
     * unit as a string.
     */
    public final String[] unit_name = {"Imei", "Id", "UnitOfDistance"};


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distance);
        title(R.string.setDistance);
        tv_yard = findViewById(R.id.tv_yard);
        tv_meter = findViewById(R.id.tv_meter);

        tv_yard.setOnClickListener(this);
        tv_meter.setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);

        // The starting highlight comes from the unit cached in UnitUtils, not from mPlayer.
        boolean imperial = UnitUtils.isImperial();
        if(imperial){
            selectYard();
        }else{
            selectMeter();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_yard:// 码
                selectYard();
                break;

            case R.id.tv_meter:// 米
                selectMeter();
                break;

            case R.id.tv_save:
                // Example: mPlayer.UnitOfDistance is 2 and the user taps yard, so unit is 1; 1 !=
                // 2 sends the request. If both are 2, no request is made, "米" is cached and the
                // screen closes.
                if(unit != mPlayer.UnitOfDistance){
                    saveDistance(unit_name, CommonUtils.resetDeviceId(this),
                            mPlayer.Id, Integer.toString(unit));
                }else{
                    UnitUtils.setUnitCache(unit == 1 ? "码" : "米");
                    finish();
                }
                break;

            default:
                break;
        }
    }

    /** 选中米 */
    public final void selectMeter() {
        // Filled background and white text mark the chosen option; the other button gets the
        // reverse style.
        tv_yard.setBackgroundResource(R.drawable.bg_wt_blue);// 设置背景
        tv_meter.setBackgroundResource(R.drawable.bg_blue_wt);// 设置背景

        tv_yard.setTextColor(Color.BLACK);// 设置字体颜色
        tv_meter.setTextColor(Color.WHITE);// 设置字体颜色

        // Each select call sets changed, including the first one from onCreate.
        unit = 2;
        if (!changed) {
            changed = true;
        }
    }

    /** 选中码 */
    public final void selectYard() {
        tv_yard.setBackgroundResource(R.drawable.bg_blue_wt);// 设置背景
        tv_meter.setBackgroundResource(R.drawable.bg_wt_blue);// 设置背景

        tv_yard.setTextColor(Color.WHITE);// 设置字体颜色
        tv_meter.setTextColor(Color.BLACK);// 设置字体颜色
        unit = 1;
        if (!changed) {
            changed = true;
        }
    }

    /** 保存 距离单位 */
    public final void saveDistance(String[] key, String... value) {
        // The dialog opened here is dismissed only inside loadingOver.
        this.showProgressDialog(R.string.clubProgress);//弹出加载视图
        new DataRequester().request(this, new LoadingOverListener() {

            @Override
            public void loadingOver(Object data) {
                MineSetDistanceA.this.dismissProgressDialog();
                // Reads unit when the callback runs. The label is "码" for 1 and "米" for any other
                // value.
                UnitUtils.setUnitCache(unit == 1 ? "码" : "米");
                MineSetDistanceA.this.finish();
            }
        }, key, value);
    }

}
