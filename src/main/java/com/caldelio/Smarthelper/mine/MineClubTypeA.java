/*
 * Lets the user choose which club is linked to an NFC tag and saves the choice. initView reads the
 * player from cache and reads the tag id and the current club name from the intent. It then fills
 * the header and loads the club list into a grid, marking the entry whose name matches the current
 * club. Tapping a grid item moves the selection flag and records that item's id, type and name.
 * Save or back compares the header name with the starting name and either sends an update with
 * those fields or just closes.
 */
package com.caldelio.Smarthelper.mine;

import component.ClubAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Player;
import com.caldelio.Smarthelper.mine.bean.ClubTypeBean;
import com.caldelio.Smarthelper.mine.bean.ResultClubTypeList;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.config.BaseA;

import java.util.List;

import app.callback2.LoadingOverListener;

import app.account.PlayerStore;

import app.util.ActionRegistry;

/**
 *  球杆信息
 */
public class MineClubTypeA extends BaseA {

    public TextView clubNameText,clubTypeText;
    public GridView clubGridView;
    public RelativeLayout emptyLayout;
    /**
     * Club name the screen opened with; it is compared with the header text to decide whether
     * anything changed.
     */
    public String selectedClub;
    public ClubAdapter clubAdapter;

    public Player player;
    public String nfcId;
    public ImageView clubIcon;
    public VooCache cache;
    /**
     * List shown in the grid; its isSelect flags mark the chosen entry.
     */
    public List<ClubTypeBean> clubs ;
    /**
     * Set only by a grid tap; saveSelectedClub sends these values.
     */
    public String clubId,clubType,clubName;

    public final void initView() {
        cache = VooCache.get(this);
        player = PlayerStore.loadFrom(cache);
        Intent intent = getIntent();
        nfcId = intent.getStringExtra("nfc_id");
        selectedClub = intent.getStringExtra("select_club");
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyLayout);
        backWord(R.string.cancel);
        actionWord(R.string.save , this);
        // The empty layout also works as a retry button that reloads the list.
        emptyLayout.setOnClickListener(this);

        clubIcon = (ImageView) findViewById(R.id.club_icon);
        clubNameText = (TextView) findViewById(R.id.club_name);
        clubTypeText = (TextView) findViewById(R.id.club_type);
        clubNameText.setText(selectedClub);
        clubIcon.setBackgroundResource(MineSetClubTypeA.getClubIconRes(nfcId));
        clubTypeText.setText(MineSetClubTypeA.getClubTypeName(selectedClub));
        clubGridView = (GridView) findViewById(R.id.gridview);
        // The grid shows emptyLayout while no adapter is set or the adapter is empty, which is
        // when the retry tap applies.
        clubGridView.setEmptyView(emptyLayout);
        clubGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActionRegistry.getEventLogAction().getMessage(MineClubTypeA.this, null, "2006.9.3");//选择球杆
                // Tapping the already selected item does nothing. Otherwise all flags are cleared
                // first, so only the tapped entry ends up marked.
                if(clubs.get(position).isSelect){
                    return;
                }else {
                    for (int i= 0;i<clubs.size();i++){
                        clubs.get(i).isSelect = false;
                    }
                    clubId = clubs.get(position).ClubsId;
                    clubType = clubs.get(position).ClubsType;
                    clubName = clubs.get(position).ClubsName;
                    clubs.get(position).isSelect = true;
                    clubAdapter.notifyDataSetChanged();
                    // Changing the header text is what later makes save and back treat the choice
                    // as changed.
                    clubNameText.setText(clubs.get(position).ClubsName);
                    clubTypeText.setText(MineSetClubTypeA.getClubTypeName(clubs.get(position).ClubsName));
                }
            }
        });
        loadClubList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_club_type);
        initView();
        title(R.string.choose_club);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_action_tv:
                // The header text changes only through a grid tap, so a difference here means
                // clubId, clubType and clubName have been set. Example: the screen opened with
                // club A, the user tapped B and the header reads B, so the update is sent.
                if (!selectedClub.equals(clubNameText.getText().toString())) {
                    saveSelectedClub();
                }else {
                    finish();
                }
                break;
            case R.id.emptyLayout:
                loadClubList();
                break;
            case R.id.title_back_tv:
                ActionRegistry.getEventLogAction().getMessage(this, null, "2006.9.4");//取消选择球杆
                finish();
                break;
        }
    }

    /**
     * Loads the club list for the player. A non-empty result is shown directly. A null or empty
     * result falls back to the JSON cached under CLUB_LIST_CACHE plus the player id, parsed as
     * ResultClubTypeList. If neither source has data, no new adapter is set.
     */
    public final void loadClubList() {
        ActionRegistry.getClubsListAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object o) {
                clubs = (List<ClubTypeBean>) o;
                if (clubs != null && clubs.size()>=1) {

                    for (int i = 0; i < clubs.size(); i++) {
                        // Marks entries whose name equals the starting club so that the grid
                        // highlights it.
                        if (clubs.get(i).ClubsName.equals(selectedClub)) {
                            clubs.get(i).isSelect = true;
                        }
                    }
                    clubAdapter = new ClubAdapter(MineClubTypeA.this, clubs);
                    clubGridView.setAdapter(clubAdapter);
                }else {
                    String clubList = cache.getAsString("CLUB_LIST_CACHE" + player.Id);
                    if (clubList != null) {
                        ResultClubTypeList clubTypeList = new Gson().fromJson(clubList, ResultClubTypeList.class);
                        clubs = clubTypeList.ClubsList ;
                        for (int i = 0; i < clubs.size(); i++) {
                            if (clubs.get(i).ClubsName.equals(selectedClub)) {
                                clubs.get(i).isSelect = true;
                            }
                        }
                        clubAdapter = new ClubAdapter(MineClubTypeA.this, clubs);
                        clubGridView.setAdapter(clubAdapter);
                    }
                }
            }
        },player.Id);
    }

    /**
     * 返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back works like save: a changed header triggers the update, otherwise the screen
            // closes. Returning true stops the default back handling.
            if (!selectedClub.equals(clubNameText.getText().toString())) {
                saveSelectedClub();
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the player id, tag id and the chosen club fields. A true result sets result code 1010
     * and closes the screen; any other result shows a failure toast and the screen stays open.
     */
    public final void saveSelectedClub() {
        ActionRegistry.getUpdateClubsSetAction().getMessage(this, new LoadingOverListener() {
            @Override
            public void loadingOver(Object o) {
                if((Boolean) o){
                    setResult(1010);
                    finish();
                }else {
                    ToastUtils.showToastText(MineClubTypeA.this,MineClubTypeA.this.getString(R.string.set_hit_fail));
                }
            }
        },player.Id,nfcId,clubId,clubType,clubName);
    }
}
