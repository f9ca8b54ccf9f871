/*
 * Full-screen screen that shows a course map image for the current hole together with its name,
 * par and tee list, driven by a CourseMapPresenter through the CourseMapView callbacks. The
 * presenter pushes data in through showHole, showMap, setLoading and setLoadFailed. Retry,
 * previous-hole, next-hole and hole-selection clicks call back into the presenter, and the back
 * icon finishes the activity. Hole selection opens a bottom sheet with a five-column grid, backed
 * by BranchHoleAdapter and spaced by SpaceItemDecoration; the chosen global hole index goes to the
 * presenter's selectHole.
 */
package com.caldelio.helper.courseInfo.detail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.playball.TeeAdapter;
import com.caldelio.helper.config.BaseA;
import com.caldelio.common.utils.CommonUtils;

import java.util.ArrayList;

import app.course.map.CourseMapPresenter;
import app.course.map.CourseMapView;

import app.util.ActionRegistry;

public class MeasureActivity extends BaseA implements CourseMapView {
    @BindView(R.id.imageview_main)
    ImageView imageviewMain;
    @BindView(R.id.iv_again_read)
    ImageView ivAgainRead;
    @BindView(R.id.tv_record_hole)
    TextView tvRecordHole;
    @BindView(R.id.tv_record_par)
    TextView tvRecordPar;
    @BindView(R.id.iv_playball_left)
    ImageView ivPlayballLeft;
    @BindView(R.id.iv_record_menu)
    ImageView ivRecordMenu;
    @BindView(R.id.iv_gpsStateIcon)
    ImageView ivGpsStateIcon;

    @BindView(R.id.sand_hole_last)
    protected Button sandHoleLast;
    @BindView(R.id.sand_hole_next)
    protected Button sandHoleNext;
    @BindView(R.id.tv_group_num)
    TextView tvGroupNum;
    @BindView(R.id.tv_group_dis)
    TextView tvGroupDis;
    @BindView(R.id.lv_tee)
    ListView lvTee;
    @BindView(R.id.measure_view_layout)
    protected RelativeLayout measureViewLayout;
    public CourseMapPresenter mPresenter;

    /**
     * Created here and handed to teeAdapter; refreshTees edits this same list in place and then
     * notifies the adapter instead of replacing it.
     */
    public ArrayList<TeeInfo> tees;

    public TeeAdapter teeAdapter;
    /**
     * Index passed with the last showHole call; showHoleSelector preselects it in the grid.
     */
    public int holeIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_measure, false);
        // Views must be bound before initTeeView sets the adapter on lvTee, and tees must exist
        // before the presenter can deliver a hole to refreshTees.
        ButterKnife.bind(this);

        initTeeView();

        mPresenter = createPresenter();
    }

    public void initTeeView(){
        tees = new ArrayList<>();
        teeAdapter = new TeeAdapter(tees,this);
        lvTee.setAdapter(teeAdapter);
    }

    public void refreshTees(Hole hole){
        tees.clear();
        tees.addAll(hole.Tee);
        teeAdapter.notifyDataSetChanged();
    }
    @Override
    public void onGpsSetting() {


    }

    @Override
    public void onGpsOn() {


    }

    @Override
    public void onLoadView(Bitmap bitmap) {
    }

    @Override
    public void setLoadFailed(Boolean isFailed) {
        // The retry icon and the map image are shown alternately, so a failed load swaps the map
        // for the retry control.
        ivAgainRead.setVisibility(isFailed ? View.VISIBLE : View.INVISIBLE);
        imageviewMain.setVisibility(isFailed ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setLoading(Boolean isLoading) {
        if (isLoading) {
            showProgressDialog(R.string.loading);
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onGpsStatusView(boolean b) {

    }
    @Override
    public void showLocation(Location location) {

    }

    @Override
    public void showHole(Hole hole, int index) {
        // A par of 4 is shown as PAR4, with no space.
        String pars = "PAR" + hole.HolePar;
        setHoleInfo(hole.HoleName, pars);
        holeIndex = index;
        refreshTees(hole);
    }

    @Override
    public void showMap(Bitmap image, Double lat1, Double lng1, Double lat2, Double lng2
            , Double lat3, Double lng3, Double lat4, Double lng4, ArrayList<ConnectPoint> connectPoints
            , PointF center, PointF holeCenter) {
        // Only the bitmap is displayed; the corner coordinates, connect points and center points
        // are not used here.
        imageviewMain.setImageBitmap(image);
    }

    @OnClick({R.id.iv_again_read, R.id.iv_playball_left, R.id.sand_hole_last
            , R.id.sand_hole_next,R.id.btn_hole_select})
    public void onViewClicked(View view) {
        // The three hole-navigation clicks log an event through ActionRegistry before acting;
        // retry and back log nothing.
        switch (view.getId()) {
            case R.id.iv_again_read:
                mPresenter.refreshImage();
                break;
            case R.id.iv_playball_left:
                finish();
                break;
            case R.id.sand_hole_last:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2030.03.1.1");
                mPresenter.previousHole();
                break;
            case R.id.sand_hole_next:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2030.03.1.2");
                mPresenter.nextHole();
                break;
            case R.id.btn_hole_select:
                ActionRegistry.getEventLogAction().getMessage(null, null, "2030.03.1.3");
                showHoleSelector();
                break;
        }
    }

    public CourseMapPresenter createPresenter() {
        return new CourseMapPresenter(this);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 获取当前洞数据
     */
    @Nullable
    public Hole getCurrentHole() {
        return mPresenter.getCurrentHole();
    }

    public void setHoleInfo(String no, String par) {
        tvRecordHole.setText(no);
        tvRecordPar.setText(par);

    }

    public void showHoleSelector() {
        final RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setBackgroundResource(R.color.color_gray_bg);
        // The span count 5 is repeated in the span lookup and in SpaceItemDecoration, and all
        // three must match, or headers would not fill a row and column offsets would be computed
        // against the wrong width.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        final BranchHoleAdapter adapter = new BranchHoleAdapter(mPresenter.branchList);
        // Headers span all five columns, so each branch's holes start at column 0 on a new row,
        // which SpaceItemDecoration relies on.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isBranchHeader(position) ? 5 : 1;
            }
        });
        recyclerView.addItemDecoration(new SpaceItemDecoration(5, CommonUtils.dpToPx(2.0F), false));
        recyclerView.setAdapter(adapter);
        adapter.setSelected(holeIndex);
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(recyclerView);
        dialog.show();
        // The listener closes over dialog, so a tap forwards the adapter's global hole index to
        // the presenter and then dismisses the sheet.
        adapter.setListener(new BranchHoleAdapter.OnHoleClickListener() {
            @Override
            public void onHoleClick(int holeIndex) {
                ActionRegistry.getEventLogAction().getMessage(null, null, "2030.03.1.4");
                mPresenter.selectHole(holeIndex);
                dialog.dismiss();
            }
        });
    }

    /**
     * Gives grid cells equal gaps by splitting spacing between neighboring columns, and adds space
     * above every header except the first. It works only with BranchHoleAdapter, because
     * getItemOffsets casts the parent's adapter to that type.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spanCount;
        public int spacing;
        public boolean includeEdge;

        public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state
        ) {
            int position = parent.getChildAdapterPosition(view);

            final BranchHoleAdapter adapter = (BranchHoleAdapter) parent.getAdapter();
            // Headers span the full row, so they get no side offsets.
            if (adapter.isBranchHeader(position)) {
                if (position != 0) {
                    outRect.top = spacing;
                }
                return;
            }
            // The column comes from the index within the branch, which is valid because every
            // branch starts on a new row.
            int column = adapter.getHoleIndex(position) % spanCount;
            if (includeEdge) {
                // With edges, the outer sides also get the full spacing: for spacing 6 and 5
                // columns, column 0 gets left 6 and right 1, and column 1 gets left 5, so the gap
                // between them is 6.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                // Without edges, the outer sides get nothing and inner gaps still total spacing:
                // for spacing 6 and 5 columns, column 0 gets left 0 and right 5, and column 1 gets
                // left 1 and right 4; integer division rounds each share down.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                outRect.top = spacing;
            }
        }
    }
}
