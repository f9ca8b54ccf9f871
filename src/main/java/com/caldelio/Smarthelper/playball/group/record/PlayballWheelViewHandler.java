/*
 * Shows a bottom dialog of wheels for entering one shot: a mark wheel, club type, club number and
 * a fourth wheel filled from the presenter. setUpWheelView must run first to inflate the layout,
 * build the dialog and wire the listeners; showWheel then fills the header and selects the wheels
 * for a given shot. The OK button passes the selections to the presenter's doScore and then
 * refreshes the manager's current score. Every other way of closing asks the presenter to remove
 * the tag, but only when not editing. release dismisses the dialog and drops it, after which
 * showWheel does nothing until setup runs again.
 */
package com.caldelio.Smarthelper.playball.group.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.components.MyWheelView;
import com.caldelio.Smarthelper.playball.group.Releasable;
import com.caldelio.common.utils.DialogFactory;

import app.track.view.MarkAdapter;
import app.util.ClubUtils;

import com.caldelio.Smarthelper.playball.StringWheelAdapter;
import wheel.ClubWheelAdapter;
import wheel.WheelScrollListener;

public class PlayballWheelViewHandler implements Releasable {
    private static final String TAG = "PlayballV2.Wheel";

    private final Activity activity;
    private final PlayballRecordManagerV2 recordManager;

    private View popup;
    private Dialog trackWheelDialog;
    private TextView mwRecord;
    private TextView mwHole;
    private TextView mwPar;
    private ImageButton mwOk;
    private ImageButton mwCancel;
    private MyWheelView wheelGanType;
    private MyWheelView wheelGanXh;
    private MyWheelView wheelPy;
    private MyWheelView wheelFagan;
    private TextView labelPy;
    private TextView labelGanXh;
    /**
     * Mark index sent to doScore; it changes only in showWheel when the mark wheel is visible and
     * when a scroll of that wheel ends, so a hidden wheel leaves the previous value in place.
     */
    private int pyIndex;
    /**
     * Passed to doScore; when true, closing the dialog without OK leaves the tag in place.
     */
    private boolean isEdit;

    public PlayballWheelViewHandler(Activity activity, PlayballRecordManagerV2 recordManager) {
        this.activity = activity;
        this.recordManager = recordManager;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    @Override
    public void release() {
        if (trackWheelDialog != null && trackWheelDialog.isShowing()) {
            trackWheelDialog.dismiss();
        }
        trackWheelDialog = null;
    }

    public void setUpWheelView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        popup = inflater.inflate(R.layout.m_wheel_main, null);
        RelativeLayout parent = (RelativeLayout) popup.findViewById(R.id.wheel_popLayout);
        // A tap on the outer layout closes the dialog like the cancel button does, removing the
        // tag first when not editing.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEdit) {
                    if (recordManager.getPresenter() != null) {
                        recordManager.getPresenter().doRemoveTag();
                    }
                }
                // dismiss does not fire the cancel listener below, so each closing path removes
                // the tag on its own.
                trackWheelDialog.dismiss();
            }
        });

        trackWheelDialog = DialogFactory.createDialog(activity, popup, Gravity.BOTTOM, 1.0, 0.0);
        // Covers closing by cancel, such as the back key, which none of the click listeners see.
        trackWheelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!isEdit) {
                    if (recordManager.getPresenter() != null) {
                        recordManager.getPresenter().doRemoveTag();
                    }
                }
            }
        });
        final Window window = trackWheelDialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.AnimBottom);
        }

        mwRecord = (TextView) popup.findViewById(R.id.track_wheel_record);
        mwHole = (TextView) popup.findViewById(R.id.track_wheel_hole);
        mwPar = (TextView) popup.findViewById(R.id.track_wheel_par);
        mwOk = (ImageButton) popup.findViewById(R.id.wheel_btnOk);
        mwCancel = (ImageButton) popup.findViewById(R.id.wheel_btnCancel);

        mwOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordManager.getPresenter() != null) {
                    // The mark comes from pyIndex, while the other three values are read from the
                    // wheels at the moment OK is pressed.
                    recordManager.getPresenter().doScore(isEdit,
                            pyIndex,
                            wheelGanType.getCurrentItem(),
                            wheelGanXh.getCurrentItem(),
                            wheelFagan.getCurrentItem());
                    // Runs only after doScore has recorded the shot, and is skipped together with
                    // it when there is no presenter.
                    recordManager.setCurrentScore();
                }
                trackWheelDialog.dismiss();
            }
        });

        mwCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEdit) {
                    if (recordManager.getPresenter() != null) {
                        recordManager.getPresenter().doRemoveTag();
                    }
                }
                trackWheelDialog.dismiss();
            }
        });

        wheelGanType = (MyWheelView) popup.findViewById(R.id.wheel_ganType);
        wheelGanXh = (MyWheelView) popup.findViewById(R.id.wheel_ganNo);
        wheelPy = (MyWheelView) popup.findViewById(R.id.wheel_pyType);
        labelPy = (TextView) popup.findViewById(R.id.label_py);
        labelGanXh = (TextView) popup.findViewById(R.id.label_gan_xh);
        wheelFagan = (MyWheelView) popup.findViewById(R.id.wheel_fagan);

        wheelGanType.setIndicatorStyle(1, R.drawable.h_player_date_item_view);
        wheelGanXh.setIndicatorStyle(1, R.drawable.h_player_date_item_view);
        wheelFagan.setIndicatorStyle(1, R.drawable.h_player_date_item_view);
        wheelPy.setIndicatorStyle(1, R.drawable.h_player_date_item_view);

        wheelPy.setViewAdapter(new MarkAdapter(activity));

        // pyIndex is set when the wheel is shown and when a scroll of this wheel finishes, and
        // doScore reads pyIndex rather than the wheel's current item.
        wheelPy.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(MyWheelView wheel) {
            }

            @Override
            public void onScrollingFinished(MyWheelView wheel) {
                pyIndex = wheelPy.getCurrentItem();
            }
        });

        // This wheel gets its adapter only if a presenter exists when setup runs; it is not filled
        // again later.
        if (recordManager.getPresenter() != null) {
            wheelFagan.setViewAdapter(new StringWheelAdapter(activity, recordManager.getPresenter().getFagan()));
        }
        wheelGanType.setViewAdapter(new ClubWheelAdapter(activity, ClubUtils.clubs));
        // Starts the number wheel on the first club's names, so ClubUtils.clubs must not be empty.
        wheelGanXh.setViewAdapter(new StringWheelAdapter(activity, ClubUtils.clubs.get(0).name));
        wheelGanType.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(MyWheelView wheel) {
            }

            @Override
            public void onScrollingFinished(MyWheelView wheel) {
                // The type wheel's index is used directly as an index into ClubUtils.clubs, so
                // both must list the clubs in the same order.
                int index = wheelGanType.getCurrentItem();
                Clubs item = ClubUtils.clubs.get(index);
                // The number wheel is rebuilt from the chosen club's names, so its old position
                // may not fit the new list and is reset below.
                wheelGanXh.setViewAdapter(new StringWheelAdapter(activity, item.name));
                // For example, stopping on a club whose type is 3 switches the label to the tips
                // text and selects the second entry; any other type selects the first.
                if (item.type == 3) {
                    labelGanXh.setText(R.string.tips);
                    wheelGanXh.setCurrentItem(1);
                } else {
                    labelGanXh.setText(R.string.track_wheel_clubID);
                    wheelGanXh.setCurrentItem(0);
                }
            }
        });
    }

    public void showWheel(int py, int ganType, int ganXh, int fagan, int showPy, int record) {
        // Returns quietly when setup has not run or release has cleared the dialog.
        if (trackWheelDialog == null) {
            return;
        }

        if (!trackWheelDialog.isShowing()) {
            trackWheelDialog.show();
        }
        // Hole and par are copied from the activity's own views when it has them; otherwise the
        // labels keep their earlier text.
        TextView parView = (TextView) activity.findViewById(R.id.player_item_tv_par);
        TextView holeView = (TextView) activity.findViewById(R.id.player_item_tv_hole);
        if (parView != null) {
            mwPar.setText(parView.getText());
        }
        if (holeView != null) {
            mwHole.setText(holeView.getText());
        }

        mwRecord.setText(String.valueOf(record));//--当前成绩

        // A club type of -1 means no club is chosen yet, so both the club and its number fall back
        // to the first entries.
        if (ganType == -1) {
            ganType = 0;
            ganXh = 0;
        }
        // The number list is built for the selected club before ganXh is applied, so the index
        // points into that club's names.
        wheelGanXh.setViewAdapter(new StringWheelAdapter(activity, ClubUtils.clubs.get(ganType).name));
        wheelGanType.setCurrentItem(ganType);

        wheelGanXh.setCurrentItem(ganXh);

        // showPy goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
        labelPy.setVisibility(showPy);
        wheelPy.setVisibility(showPy);
        if (showPy == View.VISIBLE) {
            wheelPy.setCurrentItem(py);
            pyIndex = py;
        }

        wheelFagan.setCurrentItem(fagan);

        // Unlike the scroll listener, this checks the wheel index itself, not the club's type.
        if (ganType == 4) {
            labelGanXh.setText(R.string.tips);
        } else {
            labelGanXh.setText(R.string.track_wheel_clubID);
        }

        new StringBuilder().append("Wheel shown: py=").append(py).append(", ganType=").append(ganType);
    }
}
