/*
 * Base fragment that fetches a course's hole list from the server and then opens the screen chosen
 * by goToType. getHoleListFromServer shows the progress dialog if asked and starts the hole-list
 * action with the listener built once in onCreate. When the result arrives, the listener dismisses
 * the dialog, writes any returned holes and clubs to the branch cache, and switches on goToType,
 * with customGo as the hook for values it does not handle. isHoleOutToday uses the same cache to
 * decide whether a course's data must be fetched again. ConfigFragment's onCreate must run first,
 * because the dialog and context come from it.
 */
package com.caldelio.Smarthelper.config;

import android.content.Intent;
import android.os.Bundle;

import app.account.PlayerStore;
import app.callback2.LoadingOverListener;
import app.util.ActionRegistry;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.tracerecord.CareerMTraceRecordA;
import com.caldelio.Smarthelper.home.HomePlayballF;
import com.caldelio.Smarthelper.playball.PlayballMSimpleMeasureA;
import com.caldelio.Smarthelper.playball.Scorecard.PlayBallMScorecardA;
import com.caldelio.helper.match.BranchCacheHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseFragment extends ConfigFragment {


    /**
     * Created once in createListener and reused for every request, so it reads goToType as it is
     * when each result arrives.
     */
    private LoadingOverListener getHoleListener;
    /** Screen to open once the hole data has been loaded */
    public int goToType = -1;
    public int mMapType = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createListener();
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-reads the stored player on every resume; if that throws, the previous player is
            // kept.
            mPlayer = PlayerStore.loadFrom(mVooCache);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the course name, then makes the same request as the three-argument form.
     */
    public void getHoleListFromServer(String CourseId, String DeviceSerialNumber, String cacheCourseName, boolean showProgress) {
        this.cacheCourseName = cacheCourseName;
        getHoleListFromServer(CourseId, DeviceSerialNumber, showProgress);
    }

    public void getHoleListFromServer(String CourseId, String DeviceSerialNumber, boolean showProgress) {
        if (showProgress) {
            mProgressDialog.setMessage(getResources().getString(R.string.waiting_msg_site));
            mProgressDialog.show();
        }

        String[] params = new String[]{CourseId, DeviceSerialNumber};
        ActionRegistry.getHoleListAction().getMessage(mContext, getHoleListener, params);
    }

    private String cacheCourseName;

    private void createListener() {
        if (getHoleListener == null) {
            getHoleListener = new LoadingOverListener() {
                @Override
                public void loadingOver(Object result) {
                    // The dialog is dismissed before the null check, so an empty result still
                    // clears it.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // A null result ends here, with nothing cached and no screen opened.
                    ResultBranchList branchHoleList = (ResultBranchList) result;
                    if (branchHoleList == null) {
                        return;
                    }
                    if (branchHoleList.Holes != null) {
                        // Only Result and Holes are copied into the cached record; the clubs are
                        // stored separately as a list.
                        ResultBranchList data = new ResultBranchList();
                        data.Result = branchHoleList.Result;
                        data.Holes = branchHoleList.Holes;
                        // Clubs is expected to be non-null whenever Holes is present.
                        ArrayList<Clubs> clubsList = new ArrayList<>(branchHoleList.Clubs.size());
                        clubsList.addAll(branchHoleList.Clubs);

                        BranchCacheHelper.newInstance().writeLocalBranch(data, clubsList, branchHoleList.courseId);
                        // Example: goToType 7 opens CareerMTraceRecordA with FROM set to "goOn";
                        // the initial -1 and any unlisted value go to customGo.
                        switch (goToType) {
                            case 1:
                                Intent intent1 = new Intent(mContext, PlayballMSimpleMeasureA.class);
                                startActivity(intent1);
                                break;
                            case 2:
                                // Works only when this fragment is a HomePlayballF; otherwise the
                                // cast throws and the exception is only printed.
                                try {
                                    ((HomePlayballF) BaseFragment.this).startMatchWithBluetooth();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 6:
                            case 9:
                                Intent intent = new Intent(mContext, PlayBallMScorecardA.class);
                                intent.putExtra("FromType", 1);
                                startActivity(intent);
                                break;
                            case 7:
                                Intent intent2 = new Intent(mContext, CareerMTraceRecordA.class);
                                intent2.putExtra("FROM", "goOn");
                                startActivity(intent2);
                                break;

                            default:
                                customGo();
                                break;
                        }
                    } else{
                        // With no holes in the response, navigation happens only if an earlier
                        // copy of this course is cached. Cases 1 and 2 are not listed here, so
                        // they fall to customGo.
                        if(BranchCacheHelper.newInstance().getLocalBranch(branchHoleList.courseId) != null) {
                            switch (goToType) {
                                case 6:
                                case 9:
                                    Intent intent = new Intent(mContext, PlayBallMScorecardA.class);
                                    intent.putExtra("FromType", 1);
                                    startActivity(intent);
                                    break;
                                case 7:
                                    Intent intent2 = new Intent(mContext, CareerMTraceRecordA.class);
                                    intent2.putExtra("FROM", "goOn");
                                    startActivity(intent2);
                                    break;
                                default:
                                    customGo();
                                    break;
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Empty hook for subclasses, called for goToType values the listener does not handle.
     */
    public void customGo() {

    }


    /**
     * Returns true when the cached data must be refreshed: no clubs, an empty id list on the first
     * club, no cached branch, or a modifyDay that differs from today's date.
     */
    public boolean isHoleOutToday(String myBranchId) {
        List<Clubs> localClubs = BranchCacheHelper.newInstance().getLocalClubsList(myBranchId);
        try {
            // A null list, an empty list or a null id throws here, and the catch treats that as
            // stale.
            if (localClubs.get(0).id.size() == 0) {
                return true;
            }
        } catch (Exception e) {
            return true;
        }


        ResultBranchList resultBranchList = BranchCacheHelper.newInstance().getLocalBranch(myBranchId);
        if (resultBranchList != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String currentDate = format.format(new Date());
            String dbDate = resultBranchList.modifyDay;
            // Both dates are compared as yyyy-MM-dd text. Data modified earlier the same day
            // counts as current; anything from a previous day does not.
            if (currentDate.equals(dbDate)) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }


}
