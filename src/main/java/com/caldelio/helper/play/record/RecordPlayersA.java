/*
 * An Android screen for entering one hole's score for each player in a group, shown as four tabs
 * (one per player) and picked on scroll wheels. On creation it asks the presenter to load the
 * players, the current hole and the wheel adapters; the presenter then calls back through
 * showHole, setWheelPositions, showScore and setupMatch to fill the views. The wheels stay
 * consistent because onScrollingFinished keeps putts plus penalties below the total. Pressing OK
 * passes the raw wheel indices to the presenter and disables every navigation button until
 * showHole, onError or onTabChanged re-attaches this activity as the click listener. The field
 * currentTab records which tab is selected, and the tab handlers and back() read it.
 */
package com.caldelio.helper.play.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.career.tracerecord.TraceWheelAdapter;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.components.OnWheelScrollListener;
import com.caldelio.Smarthelper.playball.PlayballInfo;
import com.caldelio.Smarthelper.playball.PlayballWheelAdapter;
import com.caldelio.Smarthelper.utils.Analytics;
import com.caldelio.helper.base.BasePresenter;
import com.caldelio.helper.util.UiUtils;
import com.caldelio.helper.bean.ResultGroupMatch;
import com.caldelio.helper.bean.ResultGroupPlayer;
import com.caldelio.helper.bean.ResultGroupScore;
import com.caldelio.helper.bean.TableCellBean;
import com.caldelio.helper.config.FrameBaseA;
import com.caldelio.helper.play.record.contract.view.ActionListener;
import com.caldelio.helper.play.record.presenter.RecordPlayersPresenter;
import com.caldelio.helper.view.RecordTabView;

import java.util.List;

public class RecordPlayersA extends FrameBaseA implements OnWheelScrollListener, ActionListener<ResultGroupMatch>, RecordTabView.PlayersActionListener {
    private TextView holeText;
    private TextView parText;
    private TextView prevButtonView;
    private TextView nextButtonView;
    private RecordTabView tabView1;
    private RecordTabView tabView2;
    private RecordTabView tabView3;
    private RecordTabView tabView4;
    /**
     * The four tab fields are still null when this initializer runs, so every entry is null until
     * prepareView stores the found views into it.
     */
    private RecordTabView[] tabViews = new RecordTabView[]{tabView1, tabView2, tabView3, tabView4};
    private MyWheelView totalWheel;
    private MyWheelView pushWheel;
    private MyWheelView punishWheel;
    private MyWheelView pyWheel;
    private LinearLayout pyLayout;
    /**
     * This is the index into tabViews of the selected player tab. It starts at tab 0, and back()
     * writes it into the match's recordIndex.
     */
    int currentTab = 0;
    private Button seeButton;
    private Button okButton;
    private ProgressBar seeProgress;
    private ProgressBar recordProgress;

    @Override
    protected BasePresenter getPresenter() {
        // The base class is handed a RecordPlayersPresenter, which is why every later use of
        // presenter can cast to that type.
        return createPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_record_players);
        // This runs after setContentView, so any presenter callback made during loading can reach
        // views already inflated by the layout.
        loadInitialData();
    }

    /**
     * The order matters: the players are loaded first, then the hole, then the adapters that the
     * wheels need before setWheelPositions can place them.
     */
    private void loadInitialData() {
        ((RecordPlayersPresenter) presenter).initPlayers();
        ((RecordPlayersPresenter) presenter).initHole();
        ((RecordPlayersPresenter) presenter).initWheelAdapters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected RecordPlayersPresenter createPresenter() {
        return new RecordPlayersPresenter(this);
    }

    @Override
    protected void prepareView() {
        backWord(R.string.record_back_mea);

        actionWord(R.string.record_action_end, this);
        title(R.string.card_title);

        holeText = (TextView) findViewById(R.id.tv_play_hole);
        parText = (TextView) findViewById(R.id.tv_play_par);

        prevButtonView = (TextView) findViewById(R.id.tv_record_pre);
        nextButtonView = (TextView) findViewById(R.id.tv_record_next);
        // Each assignment fills both the named field and its slot in tabViews, so code that
        // indexes by player position finds the same view object.
        tabViews[0] = tabView1 = (RecordTabView) findViewById(R.id.tab_v1);
        tabViews[1] = tabView2 = (RecordTabView) findViewById(R.id.tab_v2);
        tabViews[2] = tabView3 = (RecordTabView) findViewById(R.id.tab_v3);
        tabViews[3] = tabView4 = (RecordTabView) findViewById(R.id.tab_v4);

        prevButtonView.setOnClickListener(this);
        nextButtonView.setOnClickListener(this);

        totalWheel = (MyWheelView) findViewById(R.id.wheel_playball_total);
        pushWheel = (MyWheelView) findViewById(R.id.wheel_playball_push);
        punishWheel = (MyWheelView) findViewById(R.id.wheel_playball_punish);
        pyWheel = (MyWheelView) findViewById(R.id.wheel_playball_py);
        pyLayout = (LinearLayout) findViewById(R.id.wheel_py_ll);


        // set wheel visible items and scroll listeners
        totalWheel.setVisibleItems(5);
        pushWheel.setVisibleItems(5);
        punishWheel.setVisibleItems(5);

        // One listener is shared by all four wheels; onScrollingFinished tells them apart by view
        // id.
        totalWheel.addScrollingListener(this);
        pushWheel.addScrollingListener(this);
        punishWheel.addScrollingListener(this);
        pyWheel.addScrollingListener(this);

        seeProgress = (ProgressBar) findViewById(R.id.progressBar);
        recordProgress = (ProgressBar) findViewById(R.id.record_bar);
        seeButton = (Button) findViewById(R.id.btn_record_see);
        okButton = (Button) findViewById(R.id.btn_record_ok);

        seeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Passing null locks the screen while a score is being recorded: the progress bar replaces the
     * OK button and the see, OK, previous and next views lose their listeners. Any non-null
     * listener reverses this.
     */
    private void setButtonListeners(View.OnClickListener l) {
        if (l == null) {
            recordProgress.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        } else {
            recordProgress.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
        seeButton.setOnClickListener(l);
        okButton.setOnClickListener(l);
        prevButtonView.setOnClickListener(l);
        nextButtonView.setOnClickListener(l);
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first; the switch below then acts only on the ids it knows
        // and ignores any other.
        super.onClick(v);
        int i = v.getId();
        switch (i) {
            case R.id.tv_record_pre:
                ((RecordPlayersPresenter) presenter).previousHole();
                Analytics.getInstance().getMessage(this, null, "2012.10.10");
                break;
            case R.id.tv_record_next:
                ((RecordPlayersPresenter) presenter).nextHole();
                Analytics.getInstance().getMessage(this, null, "2012.10.10");
                break;
            // The see button hides itself and drops its listener so it can't be pressed twice.
            // onFail puts it back, and onPause calls onFail as well.
            case R.id.btn_record_see:
                seeProgress.setVisibility(View.VISIBLE);
                seeButton.setVisibility(View.GONE);
                seeButton.setOnClickListener(null);
                ((RecordPlayersPresenter) presenter).seeRecord();
                Analytics.getInstance().getMessage(this, null, "2012.10.11");
                break;
            case R.id.btn_record_ok:
                // The buttons are locked before the presenter is called, so a second tap can't
                // send the same score again.
                setButtonListeners(null);

                // These are zero-based wheel indices passed on unchanged. Any conversion, such as
                // the plus one used for the total in onScrollingFinished, is left to the
                // presenter.
                int totalCurrentItem = totalWheel.getCurrentItem();
                int pushCurrentItem = pushWheel.getCurrentItem();
                int punishCurrentItem = punishWheel.getCurrentItem();
                int pyCurrentItem = pyWheel.getCurrentItem();
                ((RecordPlayersPresenter) presenter).recordScore(totalCurrentItem, pushCurrentItem, punishCurrentItem, pyCurrentItem);

                Analytics.getInstance().getMessage(this, null, "2012.10.12");
                break;
            // This id comes from the title action word registered in prepareView with this
            // activity as its listener.
            case R.id.title_action_tv:
                ((RecordPlayersPresenter) presenter).endRecord();
                Analytics.getInstance().getMessage(this, null, "2012.10.13");
                break;
        }
    }

    @Override
    protected void back() {
        // The result and the match are handed back to the measure screen through the intent.
        Intent intent = new Intent(this, RecordMeasureA.class);
        intent.putExtra("result", ((RecordPlayersPresenter) presenter).getResult());
        intent.putExtra("match", ((RecordPlayersPresenter) presenter).getMatch());
        ((RecordPlayersPresenter) presenter).getMatch().recordIndex = currentTab;
        setResult(RESULT_OK, intent);
        super.back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * The PAR label is built from the hole's par, for example "PAR 4". Showing a hole also unlocks
     * the buttons that a pending OK had locked.
     */
    @Override
    public void showHole(Hole hole) {
        StringBuffer parStr = new StringBuffer();
        parStr.append("PAR").append(" ")
                .append(hole.HolePar);
        String holeStr = hole.HoleName;
        holeText.setText(holeStr);
        parText.setText(parStr.toString());

        setButtonListeners(this);
    }

    /**
     * A py of -1 hides the whole py row instead of placing its wheel; any other value is applied
     * to pyWheel.
     */
    @Override
    public void setWheelPositions(int total, int push, int punish, int py) {
        totalWheel.setCurrentItem(total);
        pushWheel.setCurrentItem(push);
        punishWheel.setCurrentItem(punish);
        UiUtils.log("da==" + py);
        if (py == -1) {
            pyLayout.setVisibility(View.GONE);
        } else {
            pyLayout.setVisibility(View.VISIBLE);
            pyWheel.setCurrentItem(py);
        }
    }

    @Override
    public void onPlayChanged(PlayballInfo from, PlayballInfo to, String fromName, String toName) {

    }

    @Override
    public void showEndAlert(int flag) {
        Snackbar.make(action_btn, R.string.record_end_alert, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void showEndGuide() {
    }

    @Override
    public void showConfirmDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.record_action_end)
                .setMessage(message).setCancelable(false)
                .setNegativeButton(com.caldelio.frame.R.string.cancel, new RecordEndCancelListener(this))
                .setPositiveButton(R.string.app_button_queren_text, new RecordEndConfirmListener(this))
                .show();
    }

    /**
     * The varargs order matters: index 0 feeds the total wheel, 1 the putting wheel and 2 the
     * penalty wheel, so at least three adapters must be passed.
     */
    @Override
    public void setWheelAdapters(TraceWheelAdapter pyAdapter, PlayballWheelAdapter... adapters) {
        totalWheel.setViewAdapter(adapters[0]);
        pushWheel.setViewAdapter(adapters[1]);
        punishWheel.setViewAdapter(adapters[2]);

        pyWheel.setViewAdapter(pyAdapter);
    }

    /**
     * For each player, in list order, this takes the scorecard entry at cIndex and shows it in the
     * tab with the same position.
     */
    public void showMatchScores(ResultGroupMatch match, int cIndex) {
        List<ResultGroupPlayer> players = match.Players;
        int size = players.size();

        for (int i = 0; i < size; i++) {
            ResultGroupPlayer player = players.get(i);
            ResultGroupScore score = player.ScorecardList.get(cIndex);
            showScore(score, i);
        }
    }

    /**
     * A Score of 0 counts as not yet entered, so the tab is cleared instead of showing zeros.
     */
    @Override
    public void showScore(ResultGroupScore score, int index) {
        if (score.Score == 0) {
            tabViews[index].clearScore();
        } else {
            tabViews[index].setScore(Integer.toString(score.Score), Integer.toString(score.Putting), Integer.toString(score.Penalty), score.DrivingAccuracy);
        }
    }

    /**
     * Player i fills tab i with its name and open flag, and this activity listens to each tab. The
     * first tab gets setFirst, and the tab saved in match.recordIndex is selected.
     */
    public void setupMatch(ResultGroupMatch match) {
        List<ResultGroupPlayer> players = match.Players;
        int count = players.size();
        for (int i = 0; i < count; i++) {
            ResultGroupPlayer groupPlayer = players.get(i);
            tabViews[i].setInfo(groupPlayer.Name);
            tabViews[i].setPlayersActionListener(this);
            tabViews[i].setOpen(groupPlayer.check);
        }
        tabViews[0].setFirst();
        tabViews[match.recordIndex].select();
    }

    @Override
    public boolean isTabOpen(int index) {
        return tabViews[index].isOpen();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Pausing resets the see button through onFail, so it is usable again when the screen returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        onFail(0);
    }

    @Override
    public void onFail(int flag) {
        seeProgress.setVisibility(View.GONE);
        seeButton.setVisibility(View.VISIBLE);
        seeButton.setOnClickListener(this);
    }

    /**
     * A failure unlocks the buttons again. A flag of -1 also hides the title action.
     */
    @Override
    public void onError(int flag) {
        setButtonListeners(this);
        if (flag == -1) {
            actionVisiable(View.INVISIBLE);
        }
    }

    /**
     * The index argument is a view id, not a position; an id outside the four tabs leaves tabIndex
     * at currentTab, so nothing changes. For example, clicking tab_v3 while tab 0 is current and
     * tab 3 is open unselects tab 0, selects tab 2 and tells the presenter to select player 2.
     * This method always returns false.
     */
    @Override
    public boolean onTabClick(int index) {
        int tabIndex = currentTab;
        switch (index) {
            case R.id.tab_v1:
                tabIndex = 0;
                break;
            case R.id.tab_v2:
                tabIndex = 1;
                break;
            case R.id.tab_v3:
                tabIndex = 2;
                break;
            case R.id.tab_v4:
                tabIndex = 3;
                break;
        }

        // switch only to an open tab other than the current one
        if (tabViews[tabIndex].isOpen() && tabIndex != currentTab) {
            Analytics.getInstance().getMessage(this, null, "2012.10.08.1");
            Analytics.getInstance().getMessage(this, null, "2012.10.09");
            tabViews[currentTab].unselect();
            currentTab = tabIndex;
            tabViews[currentTab].select();
            ((RecordPlayersPresenter) presenter).selectPlayer(currentTab);
        }
        return false;
    }

    @Override
    public boolean onTabCancel(int index) {

        // The view id is mapped to a position here. tab_v1, tab_v2 and any unknown id all map to
        // 1, tab_v3 to 2 and tab_v4 to 3.
        int tabIndex;
        switch (index) {
            case R.id.tab_v1:
            case R.id.tab_v2:
            default:
                tabIndex = 1;
                break;
            case R.id.tab_v3:
                tabIndex = 2;
                break;
            case R.id.tab_v4:
                tabIndex = 3;
                break;
        }

        // a cancelled current tab falls back to the first one
        if (currentTab == tabIndex) {
            currentTab = 0;
            tabViews[currentTab].select();
            ((RecordPlayersPresenter) presenter).selectPlayer(currentTab);
        }
        // The presenter is told to cancel the player even when the cancelled tab was not the
        // current one.
        Analytics.getInstance().getMessage(this, null, "2012.10.08.2");
        ((RecordPlayersPresenter) presenter).cancelPlayer(tabIndex);
        return false;
    }

    /**
     * The old tab is unselected before currentTab is replaced, because that line still reads the
     * previous index. Switching also unlocks the buttons.
     */
    @Override
    public void onTabChanged(int index) {
        tabViews[currentTab].unselect();
        tabViews[index].select();
        ((RecordPlayersPresenter) presenter).selectPlayer(index);
        currentTab = index;
        setButtonListeners(this);
    }

    @Override
    public void showTable(List<TableCellBean> beans) {

    }

    @Override
    public void onScrollingStarted(MyWheelView wheel) {

    }

    /**
     * The total wheel is zero-based, so item 0 means one stroke. The rule kept here is that putts
     * plus penalties must be less than the total; when a scroll breaks it, only the wheels named
     * in each case are moved.
     */
    @Override
    public void onScrollingFinished(MyWheelView wheel) {
        final int total = totalWheel.getCurrentItem() + 1;
        int push = pushWheel.getCurrentItem();
        int punish = punishWheel.getCurrentItem();

        switch (wheel.getId()) {
            case R.id.wheel_playball_total:
                // A new total that is too small resets both putts and penalties to 0. For example,
                // with total item 2 (3 strokes), 2 putts and 1 penalty, the sum 3 ≥ 3 triggers the
                // reset.
                if (push + punish >= total) {
                    pushWheel.setCurrentItem(0);
                    punishWheel.setCurrentItem(0);
                }
                break;
            case R.id.wheel_playball_push:
                if (push + punish >= total) {
                    // The putting wheel is clamped to the largest value that still fits. For
                    // example, with total 4 and 1 penalty, putts of 3 give 4 ≥ 4, so i = 4 - 1 - 1
                    // = 2.
                    int i = total - punish - 1;
                    if (i >= 0) {
                        wheel.setCurrentItem(i);
                    } else {
                        // When the penalties alone already reach the total, i is negative. For
                        // total 2 with 2 or 3 penalties this gives 0 putts and 1 penalty; for
                        // total 3 with 3 penalties it gives 0 putts and 2 penalties; total 1
                        // resets both wheels.
                        switch (total) {
                            case 1:
                                pushWheel.setCurrentItem(0);
                                punishWheel.setCurrentItem(0);
                                break;
                            case 2:
                                switch (punish) {
                                    case 2:
                                    case 3:
                                        pushWheel.setCurrentItem(0);
                                        punishWheel.setCurrentItem(1);

                                        break;
                                }
                                break;
                            case 3:
                                if (punish == 3) {
                                    pushWheel.setCurrentItem(0);
                                    punishWheel.setCurrentItem(2);
                                }
                                break;
                        }
                    }
                }
                break;
            case R.id.wheel_playball_punish:
                if (punish + push >= total) {
                    // This mirrors the putting case: the penalty wheel is clamped to total minus
                    // putts minus one. For example, with total 3 and 1 putt, penalties of 2 become
                    // 1.
                    int i = total - push - 1;
                    if (i >= 0) {
                        wheel.setCurrentItem(i);
                    } else {
                        // When the putts alone reach the total, the penalties go to 0 and the
                        // putts are cut back. For example, total 2 with 2 putts gives 1 putt, and
                        // total 3 with 3 putts gives 2 putts.
                        switch (total) {
                            case 1:
                                pushWheel.setCurrentItem(0);
                                punishWheel.setCurrentItem(0);
                                break;
                            case 2:
                                if (push > 0) {
                                    pushWheel.setCurrentItem(1);
                                    punishWheel.setCurrentItem(0);
                                }
                                break;
                            case 3:
                                if (push > 1) {
                                    pushWheel.setCurrentItem(2);
                                    punishWheel.setCurrentItem(0);
                                }
                                break;
                        }
                    }
                }
                break;
        }
    }
}
