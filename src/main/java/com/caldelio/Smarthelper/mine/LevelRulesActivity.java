/*
 * Shows the level rules as a plain one-line-per-entry list, built from the level_rules string
 * array with the platform's simple_list_item_1 row layout.
 */
package com.caldelio.Smarthelper.mine;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldelio.Smarthelper.R;
import com.caldelio.helper.config.BaseA;

/**
 * 等级规则：列出各等级（V1-V5）的说明
 */
public class LevelRulesActivity extends BaseA {

    @BindView(R.id.listView)
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_rules);
        // Binding must follow setContentView, because ButterKnife looks listView up in the layout
        // that has just been inflated.
        ButterKnife.bind(this);
        title(R.string.level_rules);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.level_rules)));
    }
}
