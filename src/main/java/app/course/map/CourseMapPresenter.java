/*
 * Loads a course's holes from the local branch cache using the activity's "courseId" intent extra,
 * flattens every branch's holes into one list and drives a CourseMapView through hole selection
 * and map drawing. Selecting a hole copies its A/B reference pixels, A/B east/north values, tee
 * and cup coordinates and optional green curve data into fields, then starts an asynchronous image
 * load. When loadingListener reports completion it calls drawMap, which scales the bitmap so the
 * A–B box fits the screen, computes offsets, maps the green points into screen space and hands
 * everything to the view. The constructor runs init, which must measure the screen and create the
 * loaders before loadCourse, because loadCourse selects hole 0 at once.
 */
package app.course.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.career.tracerecord.bean.ConnectPoint;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GreenBezier;
import com.caldelio.common.utils.ToastUtils;
import com.caldelio.helper.config.AppConfig;
import com.caldelio.helper.match.BranchCacheHelper;

import java.util.ArrayList;
import java.util.List;

import app.util.ArcTransform;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CourseMapPresenter {
    public CourseMapView view;
    public ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;
    public ImageLoadingListener loadingListener;        // 加载完成后绘制地图

    public ImageLoadingListener mapLoadListener;        // 加载完成后交给视图显示

    public Activity activity;

    public Hole currentHole;
    public String courseId;
    public String holeImageUrl;

    public int holeIndex;                      // 当前洞在列表中的下标

    /**
     * Screen-space center of the green's bounding box, written only by buildConnectPoints when
     * green data parsed; otherwise it keeps whatever value it held before.
     */
    public PointF centerPoint = new PointF();
    public Gson gson;
    public List<Branch> branchList;
    public ArrayList<Hole> holes;

    /**
     * Width and height of the icon bitmap measured at the end of initLoaders.
     */
    public int imageWidth, imageHeight;
    public int screenWidth, screenHeight;
    public ArrayList<ConnectPoint> connectPoints = new ArrayList<>();
    /**
     * Set by drawMap: an image-pixel coordinate p maps to screen coordinate p * scale - offset,
     * and buildConnectPoints relies on these being current.
     */
    public float scale;
    public float offsetX, offsetY;

    public double cupLongitude, cupLatitude;
    public double teeLongitude, teeLatitude;
    public List<TeeInfo> tees;

    public GreenBezier green;

    /**
     * East/north values of reference points A and B, copied from the current hole and passed to
     * ArcTransform and the view.
     */
    public double pointAEast, pointANorth;
    public double pointBEast, pointBNorth;
    /**
     * Pixel positions of A and B on the hole image; drawMap divides by bx - ax and ay - by, so
     * scale is positive only when bx > ax and ay > by.
     */
    public int ax, ay, bx, by;

    /**
     * The activity is taken from the view before init, because initScreenSize, initLoaders and
     * loadCourse all use it.
     */
    public CourseMapPresenter(CourseMapView view) {
        this.view = view;
        activity = view.getActivity();
        gson = new Gson();
        init();
    }

    public final void init() {
        initScreenSize();
        initLoaders();
        loadCourse();
    }

    /**
     * On a cache hit every branch's Hole list is appended in order; on a miss a toast is shown and
     * the activity finishes. At least one hole overall is needed, since selectHole(0) follows.
     */
    public final void loadCourse() {
        courseId = activity.getIntent().getStringExtra("courseId");
        ResultBranchList resultBranchList = BranchCacheHelper.newInstance().getLocalBranch(courseId);

        if (resultBranchList != null) {
            branchList = resultBranchList.Holes;
            holes = new ArrayList<>();
            for (int i = 0; i < resultBranchList.Holes.size(); i++) {
                holes.addAll(resultBranchList.Holes.get(i).Hole);
            }
            selectHole(0);
        } else {
            ToastUtils.showToastText(activity, "branchList为空");
            activity.finish();
        }
    }


    /**
     * The index must lie within holes; the view is told about the new hole before its data and
     * image start loading.
     */
    public void selectHole(int holeIndex) {
        this.holeIndex = holeIndex;
        currentHole = holes.get(holeIndex);
        view.showHole(currentHole, holeIndex);
        loadHoleData();
    }

    public void loadHoleData() {

        // Ae, An, Be and Bn must be non-null, because they are unboxed into the double fields
        // below.
        Double pae = currentHole.Ae;
        Double pan = currentHole.An;
        Double pbe = currentHole.Be;
        Double pbn = currentHole.Bn;
        String HoleJpg = currentHole.HoleJpg;
        int ax = currentHole.Ax;
        int ay = currentHole.Ay;
        int bx = currentHole.Bx;
        int by = currentHole.By;

        this.ax = ax;
        this.ay = ay;
        this.bx = bx;
        this.by = by;

        this.pointAEast = pae;
        this.pointANorth = pan;
        this.pointBEast = pbe;
        this.pointBNorth = pbn;

        // Tee and cup strings are parsed here, so malformed coordinates fail before the image URL
        // is built.
        setTeePosition(currentHole);
        setCupPosition(currentHole);
        // 画地图
        holeImageUrl = AppConfig.getOssUrl(courseId) + HoleJpg;

        String greenString = currentHole.Green;
        green = null;
        if (greenString != null) {
            try {
                // Backslashes are stripped before parsing; any parse exception leaves green null,
                // and buildConnectPoints then produces no green points for this hole.
                green = gson.fromJson(greenString.replace("\\", ""), GreenBezier.class);
            } catch (Exception e) {
                green = null;
            }
        }


        // The load is asynchronous; drawMap runs later from loadingListener with the decoded
        // bitmap.
        if (imageLoader != null) {
            imageLoader.loadImage(holeImageUrl, displayOptions, loadingListener);
        }

    }

    /**
     * Reloads the current hole's image, for example after setLoadFailed(true); needs initLoaders
     * to have run.
     */
    public void refreshImage() {
        imageLoader.loadImage(holeImageUrl, displayOptions, loadingListener);
    }

    /**
     * Wraps around: with 18 holes, index 17 moves to 0.
     */
    public void nextHole() {
        if (holeIndex == holes.size() - 1) {
            this.holeIndex = 0;
        } else {
            this.holeIndex++;
        }
        selectHole(this.holeIndex);
    }

    /**
     * Wraps around the other way: with 18 holes, index 0 moves to 17.
     */
    public void previousHole() {
        if (this.holeIndex == 0) {
            this.holeIndex = holes.size() - 1;
        } else {
            this.holeIndex--;
        }
        selectHole(this.holeIndex);

    }

    // GETTER
    @Nullable
    public Hole getCurrentHole() {
        return currentHole;
    }


    public PointF getCenterPoint() {
        return centerPoint;
    }

    /**
     * Only the first Pos entry is used, so the list must be non-empty; Double.valueOf throws
     * NumberFormatException on text that isn't a number.
     */
    public final void setCupPosition(Hole hole) {
        List<CupPos> positions = hole.Pos;
        CupPos pos = positions.get(0);
        cupLongitude = Double.valueOf(pos.longitude);
        cupLatitude = Double.valueOf(pos.latitude);
    }

    /**
     * Picks the first tee whose type is "3"; if none matches, the first tee in the list is used.
     * The list must be non-empty and every type checked must be non-null.
     */
    public final void setTeePosition(Hole hole) {
        tees = hole.Tee;
        Double latitude = null, longitude = null;
        for (int i = 0; i < tees.size(); i++) {
            TeeInfo t = tees.get(i);
            String type = t.type;
            // 优先使用类型为 3 的发球台
            if (type.equals("3")) {
                latitude = Double.valueOf(t.latitude);
                longitude = Double.valueOf(t.longitude);
                break;
            }
        }
        if (latitude == null || longitude == null) {
            TeeInfo t = tees.get(0);
            latitude = Double.valueOf(t.latitude);
            longitude = Double.valueOf(t.longitude);
        }
        teeLongitude = longitude;
        teeLatitude = latitude;
    }

    /**
     * Example: a 1080x1920 screen with ax=100, bx=600, ay=900, by=100 gives scaleX=1080/500=2.16
     * and scaleY=1920/800=2.4, so scale=2.16*0.8=1.728. offsetX=0.5*1.728*700-540=64.8 and
     * offsetY=0.5*1.728*1000-960=-96, which puts the A–B box center (350,500) at screen (540,960),
     * the screen center.
     */
    public final void drawMap(Bitmap loadedBitmap) {
        int originWidth = loadedBitmap.getWidth();
        int originHeight = loadedBitmap.getHeight();
        int ay = this.ay;
        int by = this.by;
        int bx = this.bx;
        int ax = this.ax;
        float scaleX = screenWidth / (float) (bx - ax);
        float scaleY = screenHeight / (float) (ay - by);
        scale = Math.min(scaleX, scaleY) * 0.8f;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap bitmap = Bitmap.createBitmap(loadedBitmap, 0, 0, originWidth, originHeight,
            matrix, true);
        offsetX = 0.5f * scale * (ax + bx) - screenWidth * 0.5f;
        offsetY = 0.5f * scale * (ay + by) - screenHeight * 0.5f;

        // Must run after scale and the offsets are set above, because it maps green points with
        // them.
        buildConnectPoints();

        // Screen corner (0, screenHeight) converted back to image coordinates with (screen +
        // offset) / scale, then passed with the hole size and A/B references to ArcTransform.
        float topScaleX = (offsetX) / scale;
        float topScaleY = (offsetY + screenHeight) / scale;
        PointF topPoint = ArcTransform.arcEndpoint(currentHole.Width, currentHole.Height, topScaleX, topScaleY, pointANorth, pointAEast, pointBNorth, pointBEast);
        // Same conversion for the opposite screen corner (screenWidth, 0).
        float bottomScaleX = (screenWidth + offsetX) / scale;
        float bottomScaleY = (offsetY) / scale;
        PointF bottomPoint = ArcTransform.arcEndpoint(currentHole.Width, currentHole.Height, bottomScaleX, bottomScaleY, pointANorth, pointAEast, pointBNorth, pointBEast);

        view.showMap(bitmap, pointAEast, pointANorth, pointBEast, pointBNorth, cupLongitude, cupLatitude, teeLongitude, teeLatitude, connectPoints, topPoint, bottomPoint);
    }

    public void initLoaders() {
        // Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
        // pixel instead of 4 for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

        imageLoader = ImageLoader.getInstance();

        // Every callback updates the loading indicator; completion also clears the failed state
        // and draws the map, and failure sets the failed state.
        loadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                CourseMapPresenter.this.view.setLoading(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedBitmap) {
                CourseMapPresenter.this.view.setLoading(false);
                CourseMapPresenter.this.view.setLoadFailed(false);

                drawMap(loadedBitmap);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                CourseMapPresenter.this.view.setLoading(false);
                CourseMapPresenter.this.view.setLoadFailed(true);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                CourseMapPresenter.this.view.setLoading(true);
            }
        };

        // Unlike loadingListener, completion passes the bitmap straight to view.onLoadView without
        // any scaling or green mapping.
        mapLoadListener = new ImageLoadingListener() {
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                CourseMapPresenter.this.view.setLoading(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedBitmap) {
                CourseMapPresenter.this.view.setLoading(false);
                CourseMapPresenter.this.view.onLoadView(loadedBitmap);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                CourseMapPresenter.this.view.setLoading(false);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                CourseMapPresenter.this.view.setLoading(true);
            }
        };

        Bitmap bitmap = com.caldelio.Smarthelper.playball.ResourceIconBitmap.create(
            activity, 4).bitmap;
        imageHeight = bitmap.getHeight();
        imageWidth = bitmap.getWidth();
    }


    /**
     * Uses the default display's metrics in pixels; these sizes drive the fit in drawMap.
     */
    public final void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels + 0;
    }


    /**
     * Each G1 list holds flat pairs: even indexes are x and odd indexes are y. Example:
     * [10,20,30,40] with scale 2 and offsets (5,-10) becomes [15,50,55,90]. The bounding box is
     * gathered over all lists in image coordinates.
     */
    public void buildConnectPoints() {
        // Cleared first so a hole without green data shows none of the previous hole's points.
        connectPoints.clear();
        if (green != null) {
            float maxX = 0, maxY = 0;
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
            for (List<Float> list : green.G1) {
                List<Float> pointList = new ArrayList<>();
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    float p = list.get(i);
                    if (i % 2 == 0) {
                        if (minX > p) minX = p;
                        if (maxX < p) maxX = p;

                        pointList.add(p * scale - offsetX);
                    } else {
                        if (minY > p) minY = p;
                        if (maxY < p) maxY = p;

                        pointList.add(p * scale - offsetY);
                    }
                }
                connectPoints.add(ConnectPoint.fromPoints(pointList));
            }


            // The midpoint of the bounding box is mapped to the screen with the same scale and
            // offsets as the points.
            centerPoint.x = (minX + (maxX - minX) * 0.5f) * scale - offsetX;
            centerPoint.y = (minY + (maxY - minY) * 0.5f) * scale - offsetY;
        }
    }

}
