/*
 * Sorts a stream of position points into the holes of a loaded course, using tee, cup and green
 * geometry to decide which hole each point belongs to. A point enters through processPoint:
 * classifyTerrain sets its terrain code and candidate holes, then computePoint either assigns it
 * at once, makes it follow the last confirmed point, or stores it as ambiguous under every
 * candidate hole. Ambiguous points are settled later by confirmIntersections,
 * confirmFromIntersection and confirmByLastIndex as newer points get confirmed, and finishCompute
 * settles whatever is left. All state lives in one GeoContainer, which holds mSeedPoints in
 * arrival order plus one record list per hole in mHoles; it is written to the cache after most
 * changes and shared through a static singleton. Holes must be loaded before the container,
 * because a new container is sized from the hole count.
 */
package app.geo;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.beans.CupPos;
import com.caldelio.Smarthelper.beans.Hole;
import com.caldelio.Smarthelper.beans.TeeInfo;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GreenBezier;
import com.caldelio.Smarthelper.career.tracerecord.trackrebuild.GreenGeometry;
import com.caldelio.Smarthelper.config.HoleDataSource;
import com.caldelio.Smarthelper.config.TeeInfoLoader;
import com.caldelio.Smarthelper.playball.NFC.bean.FigureOutHole;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoComputeListener;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoContainer;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoPoint;
import com.caldelio.Smarthelper.playball.NFC.bean.GeoUpdateListener;
import com.caldelio.Smarthelper.playball.NFC.bean.IntersectionResult;
import com.caldelio.Smarthelper.playball.NFC.bean.IntersectionResultHolder;
import com.caldelio.common.utils.VooCache;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.ArcTransform;

/**
 * 算法代码
 */
public class GeoTracker {
    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String TAG = "a";
    /**
     * Static singleton set by getOrCreate and cleared by release; getInstance returns it as is, so
     * it is null before the first getOrCreate and after release.
     */
    public static GeoTracker instance;
    /**
     * Hole data source; loadHoles creates a HoleDataSource only while this is still null, and
     * seedFirstPoint asks it for a hole's tee.
     */
    public TeeInfoLoader holeConfig;
    /**
     * Zero-based hole list; the same index is the hole number stored in mSeedHoles and the index
     * into container.mHoles. Log messages add 1 for display.
     */
    public List<Hole> holes;
    /**
     * Zero-based selected hole, or -1 when none is selected. seedFirstPoint falls back to hole 0
     * when it is -1, and listener notifications fire only for this hole.
     */
    public int selectedHoleIndex = -1;
    /**
     * Receives the selected hole's FigureOutHole whenever that hole's record list gains or changes
     * a point; null turns notifications off.
     */
    public GeoUpdateListener updateListener;
    /**
     * Called once at the end of finishCompute, unless that method returns early.
     */
    public GeoComputeListener computeListener;
    /**
     * Working state shared by every method: mSeedPoints holds each processed point in arrival
     * order and mHoles holds one FigureOutHole record list per hole. Stored in the cache under
     * cacheKey plus the simple class name.
     */
    public GeoContainer container;
    public Context context;
    public String courseId, teeSetId, groupId;
    /**
     * Prefix of the cache key; saveContainer, loadContainer and getContainer all append
     * GeoContainer's simple name to it.
     */
    public String cacheKey;

    /**
     * 加载球洞信息和缓存的容器
     */
    public GeoTracker(Context context, String cacheKey, String courseId, String teeSetId, String groupId) {
        this.cacheKey = cacheKey;
        this.context = context;
        this.courseId = courseId;
        this.teeSetId = teeSetId;
        this.groupId = groupId;
        // Holes are loaded first because loadContainer sizes a new container from holes.size();
        // with the calls swapped, that call would hit a null list whenever no cached container
        // exists.
        loadHoles();
        loadContainer();
    }

    /**
     * GeoTracker 单例实例
     */
    public synchronized static GeoTracker getOrCreate(Context context,
                                                      String cacheKey,
                                                      String courseId,
                                                      String teeSetId,
                                                      String groupId) {
        // The arguments are used only when no tracker exists yet; later calls return the existing
        // tracker unchanged, even if the cache key or course differ. Call release to get a tracker
        // built from other arguments.
        if (instance == null) {
            synchronized (GeoTracker.class) {
                if (instance == null) {
                    instance = new GeoTracker(context, cacheKey, courseId, teeSetId, groupId);

                }
            }
        }
        return instance;
    }

    /**
     * GeoTracker 单例实例
     */
    public synchronized static GeoTracker getInstance() {
        // Creates nothing; returns null until getOrCreate has run, and again after release.
        return instance;
    }

    /**
     * 如果是第一次传过来的点，把它放在选中的洞（没有选中时为第 1 洞）的发球台上；
     * 否则按上一个点处理
     */
    public final void seedFirstPoint(GeoContainer geoContainer, GeoPoint geoPoint) {
        // Only an empty mSeedPoints marks the first point. Example: with no seed points and
        // selectedHoleIndex 2, the point is put on hole 2's tee with terrain 3 and candidates [2];
        // with no selection, hole 0 is used instead. Otherwise the point copies the last seed
        // point through confirmWithLastPoint.
        if (geoContainer.mSeedPoints.size() == 0) {
            {
                TeeInfo teeInfo;
                // holes.get throws IndexOutOfBoundsException if the hole list is empty or the
                // selected index is past its end.
                if (selectedHoleIndex != -1) {
                    Hole hole = holes.get(selectedHoleIndex);
                    teeInfo = holeConfig.getTeeInfo(hole);
                } else {
                    Hole hole = holes.get(0);
                    teeInfo = holeConfig.getTeeInfo(hole);
                }
                // With no tee data the point keeps its own position and terrain but is still
                // assigned below. A non-numeric tee coordinate makes Double.parseDouble throw
                // NumberFormatException out of this method.
                if (teeInfo != null) {
                    geoPoint.terrian = 3;//发球台15码距离内
                    geoPoint.lat = Double.parseDouble(teeInfo.latitude);
                    geoPoint.lon = Double.parseDouble(teeInfo.longitude);
                }
                // The index is added before assignHole because assignHole walks the candidates it
                // finds: with candidates [2], updateHoleRecords(2, 2) finds no record and appends
                // a copy to hole 2's list. Any candidates the point already held are walked too,
                // and their records are marked deleted if found.
                if (selectedHoleIndex != -1) {
                    geoPoint.mSeedHoles.add(selectedHoleIndex);
                    assignHole(geoContainer, geoPoint, selectedHoleIndex, true);
                } else {
                    geoPoint.mSeedHoles.add(0);
                    assignHole(geoContainer, geoPoint, 0, true);
                }
                // Appended after assignHole, so the point becomes the first seed point.
                geoContainer.mSeedPoints.add(geoPoint);
                Logger.error(TAG, "the point " + geoPoint.originalSerial + "\t" +
                        "is outOfCourse or pos is zero so we confirm the point at the 1 hole");
            }
        } else {
//        there are seed points already, so the point follows the last one
            confirmWithLastPoint(geoPoint);
            Logger.error(TAG, "the point is outOfCourse");
        }

    }

    /**
     * the point takes the position, terrain and seed holes of the last seed point
     */
    public synchronized void confirmWithLastPoint(GeoPoint geoPoint) {
        // The new point takes the last seed point's terrain, position and candidate holes. One
        // candidate assigns it outright; several make it ambiguous through addConfirmedPoint,
        // which records it under every candidate and then tries confirmIntersections. Works on the
        // tracker's own container field.
        int seedSize = container.mSeedPoints.size();
        int lastPoint = seedSize - 1;
        if (lastPoint != -1) {
            GeoPoint pointLast = container.mSeedPoints.get(lastPoint);
            /**
             * Terrain
             * 0,(not yet classified)
             * 1,(inside the hole's AB rect)
             * 2,(on the green)
             * 3,(Tee 15yds range)
             * 4,(inside the hole's image rect)
             * 5,(cup 15yds range)
             */
            geoPoint.terrian = pointLast.terrian;
            geoPoint.lat = pointLast.lat;
            geoPoint.lon = pointLast.lon;
            // The point takes a copy of the last seed point's candidates.
            geoPoint.mSeedHoles = new ArrayList<>(pointLast.mSeedHoles);
            // Example: the last point was confirmed on hole 4, so candidates [4] go straight to
            // assignHole, which appends a record to hole 4; with candidates [4, 5] the point is
            // instead recorded in both holes and left ambiguous.
            if (pointLast.mSeedHoles.size() == 1) {
//                The point will be not computed
                assignHole(container, geoPoint, geoPoint.mSeedHoles.get(0), true);
                container.mSeedPoints.add(geoPoint);
                Logger.error(TAG, "the point\t" + geoPoint.originalSerial + "\t" +
                        " serial is confirmed at\t" + geoPoint.mSeedHoles.get(0) + "1Hole");
            } else {
//                The point will be resolved in the follow steps
                addConfirmedPoint(container, geoPoint);
                Logger.error(TAG, "the point\t" + geoPoint.originalSerial + "\t" +
                        " serial is not confirmed same as last point");
            }
        } else {
            // With no seed points, seedFirstPoint takes its first-point branch and puts the point
            // on a tee, so it does not call back into this method.
            seedFirstPoint(container, geoPoint);
        }
        // Saved on every path, the seedFirstPoint one included.
        saveContainer(context, container);
    }

    /**
     * 从缓存加载容器，没有缓存则新建并保存
     */
    public void loadContainer() {
        // A cached container is reused as is; its hole count is not checked against the freshly
        // loaded holes.
        container = (GeoContainer) VooCache.get(context).getAsObject(cacheKey + GeoContainer.class.getSimpleName());
        if (container == null) {
            container = new GeoContainer(cacheKey);
            // One FigureOutHole per loaded hole, so container.mHoles.get(i) is valid for every
            // hole index i.
            container.setUpFigureOutHoles(holes.size());
            saveContainer(context, container);
        }
    }

    /**
     * 加载球洞信息到内存里
     */
    public void loadHoles() {
        // An existing holeConfig is kept; the hole list itself is reloaded on every call.
        if (holeConfig == null)
            holeConfig = new HoleDataSource();
        holes = holeConfig.loadHoles(context, courseId, teeSetId, groupId);
    }

    /**
     * returns false if a seed point with the same original serial was added before
     */
    public boolean isNotDuplicate(GeoContainer geoContainer, GeoPoint geoPoint) {
        // Linear scan comparing originalSerial only, so a point whose serial is already in
        // mSeedPoints is rejected whatever its position. Points kept only in hole records, such as
        // recordType 1 points, are not seen here.
        for (int outerLoop = 0; outerLoop < geoContainer.mSeedPoints.size(); outerLoop++) {
            GeoPoint seedPoint = geoContainer.mSeedPoints.get(outerLoop);
            if (geoPoint.originalSerial == seedPoint.originalSerial) {
                Logger.error(TAG, "the point --->" + (geoPoint.originalSerial + 1) +
                        "has been added,so just stop to add it to the container");
                return false;
            }
        }
        return true;
    }

    /**
     * 保存一下
     */
    public synchronized void saveContainer(Context ctx, GeoContainer container) {
        // Writes the whole container under the same key that loadContainer and getContainer read,
        // replacing any earlier entry.
        VooCache.get(ctx).put(cacheKey + GeoContainer.class.getSimpleName(), container);
    }

    public void removeCachedContainer(Context ctx, String key) {
        // Takes its key from the argument rather than from cacheKey, and leaves the in-memory
        // container untouched.
        VooCache.get(ctx).remove(key + GeoContainer.class.getSimpleName());
    }

    public void clearUpdateListener() {
        // After this, no geoUpdated calls are made until setUpdateListener is called again.
        this.updateListener = null;
    }


    /**
     * 删除点
     * 只能经过GeoContainer
     */
    public synchronized void deletePoint(int holeNumber, int serial) {
        // Removes the first seed point with this originalSerial and marks its hole records deleted
        // rather than removing them. The second pass is needed because records are usually
        // separate GeoPoint copies made by addConfirmedPoint or updateHoleRecords, so they don't
        // carry the seed point's flag. holeNumber only picks the hole that is logged; an
        // out-of-range value throws after the save.
        GeoPoint rmPoint = null;
//      find the point need to be deleted and mark the isDel = true
        for (int outerLoop = 0; outerLoop < container.mSeedPoints.size(); outerLoop++) {
            GeoPoint seedPoint = container.mSeedPoints.get(outerLoop);
            if (seedPoint.originalSerial == serial) {
                rmPoint = seedPoint;
                rmPoint.isDel = true;
                break;
            }
        }
//      mark the point recorded in its holes
        if (rmPoint != null) {
            // The point's candidates at deletion time decide which hole lists are searched; for a
            // confirmed point that is one hole. Only the first matching record in each hole is
            // marked.
            int seedSize = rmPoint.mSeedHoles.size();
            for (int innerLoop = 0; innerLoop < seedSize; innerLoop++) {
//                find the hole first
                FigureOutHole holeItem = container.mHoles.get(rmPoint.mSeedHoles.get(innerLoop));
                for (GeoPoint holePoint : holeItem.mRecordPoints) {
                    if (holePoint.originalSerial == serial) {
                        holePoint.isDel = true;
                        break;
                    }
                }
            }
            //remove the point from the container
            container.mSeedPoints.remove(rmPoint);
        }
        // hasValidPoints mirrors whether any seed point is left, so deleting the last one clears
        // it.
        if (container.mSeedPoints.size() >= 1) {
//            update the has valid points instance-->true
            container.setHasValidPoints(true);
        } else {
//            update the has valid points instance-->false
            container.setHasValidPoints(false);
        }
        saveContainer(context, container);
        Gson gson = new Gson();
        String rmResult = gson.toJson(container.mHoles.get(holeNumber));
        Logger.error(TAG, "---->rmResult-->" + rmResult);
    }

    /**
     * 设置选中的洞
     */
    public void setSelectedHole(int holeNumber) {
        // No range check: the index is later used directly with holes.get and to filter
        // notifications.
        this.selectedHoleIndex = holeNumber;
    }

    public void release() {
        // Clears only the static reference; the cached container stays, so the next getOrCreate
        // with the same cache key picks it up again.
        if (instance != null) {
            instance = null;
        }
    }

    public void setComputeListener(GeoComputeListener computeListener) {
        this.computeListener = computeListener;
    }

    public void setUpdateListener(GeoUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * update the holeNumber hole with the given geopoint data
     */
    public void updatePoint(Context context, int holeNumber, GeoPoint updatePoint) {
//        update the geocontainer container
        if (updatePoint != null) {
            // The match key is updatePoint.originalSerial, held in holeIndex.
            int holeIndex = updatePoint.originalSerial;
            int targetIndex = -1;
            for (int outerLoop = 0; outerLoop < container.mSeedPoints.size(); outerLoop++) {
                GeoPoint geoPoint = container.mSeedPoints.get(outerLoop);
                if (geoPoint.originalSerial == holeIndex) {
                    targetIndex = outerLoop;
                    break;
                }
            }
            if (targetIndex != -1) {
                Logger.error(TAG, "the point originalSerial = " + updatePoint.originalSerial + "is updated");
                // The seed entry is replaced by updatePoint itself, and so is the matching record
                // in hole holeNumber below, so both lists then hold the same object and a later
                // change through one shows in the other.
                container.mSeedPoints.set(targetIndex, updatePoint);
            }
            //update the geocontainer container hole instance
            FigureOutHole mFigureOutHole = container.mHoles.get(holeNumber);
            // Only hole holeNumber is searched; records of the same point in other holes keep
            // their old values, and if no record matches nothing is added.
            for (int innerLoop = 0; innerLoop < mFigureOutHole.mRecordPoints.size(); innerLoop++) {
                GeoPoint geoPoint = mFigureOutHole.mRecordPoints.get(innerLoop);
                if (geoPoint.originalSerial == holeIndex) {
                    mFigureOutHole.mRecordPoints.set(innerLoop, updatePoint);
                    break;
                }
            }
        }
        // Saved and logged even when updatePoint is null; an out-of-range holeNumber throws at the
        // log step.
        saveContainer(this.context, container);
        Gson gson = new Gson();
        String updateResult = gson.toJson(container.mHoles.get(holeNumber));
        Logger.error(TAG, "---->updateResult-->" + updateResult);
    }

    /**
     * 更新洞之间流动剩余点
     */
    public synchronized void updateHoleRecords(GeoContainer geoContainer, GeoPoint geoPoint, int oldHole, int newHole, boolean needNotify) {
        // Brings one hole's record of a point in line with the decision that the point belongs to
        // newHole. If oldHole holds a record with the same originalSerial, that record is revived
        // and moved to the point's position when oldHole equals newHole, or marked deleted
        // otherwise; either way its candidates become [newHole]. If there is no record and the
        // holes are equal, a copy is appended. Saves the container every time.
        boolean isFound = false;
        try {
            // Only the search is guarded: an out-of-range oldHole is caught and logged here, but
            // the append below is outside the try and throws for the same index.
            List<GeoPoint> geoPoints = geoContainer.mHoles.get(oldHole).mRecordPoints;
            for (int outerLoop = 0; outerLoop < geoPoints.size(); outerLoop++) {
                GeoPoint geoItem = geoPoints.get(outerLoop);
                if (geoItem.originalSerial == geoPoint.originalSerial) {
                    isFound = true;
                    if (oldHole == newHole) {
                        geoItem.isDel = false;
                        geoItem.lon = geoPoint.lon;
                        geoItem.lat = geoPoint.lat;
                    } else {
                        geoItem.isDel = true;
                    }
                    //any condition has the same effect
                    geoItem.mSeedHoles.clear();
                    // Clearing and then adding leaves the record with exactly one candidate hole.
                    geoItem.mSeedHoles.add(newHole);
                    // Listeners hear only about the selected hole, and only when it is oldHole.
                    if (needNotify && selectedHoleIndex != -1) {
                        if (updateListener != null && selectedHoleIndex == oldHole) {
                            updateListener.geoUpdated(geoContainer.mHoles.get(selectedHoleIndex));
                            Gson gson = new Gson();
                            String foundPoint = gson.toJson(geoContainer.mHoles.get(selectedHoleIndex));
                            Logger.error(TAG, "-->on notify hole--->" + foundPoint);
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Logger.errorLong(TAG, "update hole index coming error" + e);
        }

        //the point isn't recorded in the hole yet, so a copy of it is added
        if (!isFound && oldHole == newHole) {
            // The serial is the 1-based position in this hole's list, counting deleted records: a
            // hole with 3 records gives 4. It is written into the caller's point as well as into
            // the copy.
            geoPoint.serial = geoContainer.mHoles.get(oldHole).mRecordPoints.size() + 1;
            geoContainer.mHoles.get(oldHole).mRecordPoints.add(new GeoPoint
                    (geoPoint.lon, geoPoint.lat, geoPoint.clubType, geoPoint.serial, geoPoint.originalSerial,
                            geoPoint.mSeedHoles, geoPoint.recordType, geoPoint.direction, geoPoint.terrian,
                            geoPoint.isRecord, geoPoint.isDel));
            if (needNotify && updateListener != null && oldHole == selectedHoleIndex) {
                updateListener.geoUpdated(geoContainer.mHoles.get(selectedHoleIndex));
                Gson gson = new Gson();
                String foundPoint = gson.toJson(geoContainer.mHoles.get(selectedHoleIndex));
                Logger.error(TAG, "-->on notify hole--->" + foundPoint);
            }
            Logger.error(TAG, "the point [on updateHoleRecords] added to --" + (oldHole + 1) + "--hole");
        }
        saveContainer(context, geoContainer);
    }

    /**
     * 接受点 同时开始处理
     */
    public synchronized void processPoint(GeoPoint geoPoint) {
        // recordType 1 skips the duplicate check, classification and mSeedPoints: the point object
        // itself goes to the end of its first candidate hole's records, so its candidates must be
        // non-empty and name a loaded hole. Such points take no part in intersection matching.
        if (geoPoint.recordType == 1) {
            // the point is added straight to the records of its first seed hole,
            // the serial only make sense between 1 hole
            geoPoint.serial = container.
                    mHoles.get(
                    geoPoint.mSeedHoles.get(0)).mRecordPoints.size() + 1;
            container.mHoles.get(geoPoint.mSeedHoles.get(0)).mRecordPoints.add(geoPoint);
            saveContainer(context, container);
        } else if (isNotDuplicate(container, geoPoint)) {
            Logger.error(TAG, "on compute geo start");
            // lat and lon are zero and it isn't the point with original serial 1
            if ((geoPoint.lat == 0 && geoPoint.lon == 0) && geoPoint.originalSerial != 1) {
                // A position of exactly 0, 0 counts as missing unless originalSerial is 1; the
                // point then copies the last seed point, or goes to a tee if there is none. A
                // first point at 0, 0 is classified normally, and if it matches nothing,
                // computePoint hands it to seedFirstPoint.
                confirmWithLastPoint(geoPoint);
                Logger.error(TAG, "the point pos is zero");
            } else {//position is known
                // classifyTerrain fills terrain and candidates before computePoint reads them, and
                // computePoint both adds the point to mSeedPoints and notifies.
                // confirmWithLastPoint saves on its own, so only this branch saves here;
                // duplicates skip both branches and are dropped without a save.
                classifyTerrain(geoPoint);
                computePoint(container, geoPoint, true, true);
                saveContainer(context, container);
            }
            Logger.error(TAG, "on compute geo end");
        }
    }


    /**
     * 把点加到它所有候选洞的记录里，再尝试确认交叉点
     */
    public synchronized void addConfirmedPoint(GeoContainer geoContainer,
                                               GeoPoint geoPoint) {
        //add the point to the geoContainer.mHoles instance
        for (int outerLoop = 0; outerLoop < geoPoint.mSeedHoles.size(); outerLoop++) {
            // Adds a record of the point to every candidate hole, each with its own serial of that
            // hole's size plus one. Example: candidates [3, 4] give one record in hole 3 and one
            // in hole 4; a later assignHole to 4 marks the hole 3 record deleted.
            int holeNumber = geoPoint.mSeedHoles.get(outerLoop);
            int serial = geoContainer.mHoles.get(holeNumber).mRecordPoints.size() + 1;
            geoContainer.mHoles.get(holeNumber).mRecordPoints.add(
                    new GeoPoint
                            (geoPoint.lon, geoPoint.lat, geoPoint.clubType,
                                    serial,
                                    geoPoint.originalSerial,
                                    geoPoint.mSeedHoles,
                                    geoPoint.recordType,
                                    geoPoint.direction,
                                    geoPoint.terrian,
                                    geoPoint.isRecord, geoPoint.isDel));
            // Fires at most once, when the selected hole is among the candidates.
            if (selectedHoleIndex != -1 && updateListener != null && selectedHoleIndex == holeNumber) {
                updateListener.geoUpdated(geoContainer.mHoles.get(selectedHoleIndex));
                Gson gson = new Gson();
                String foundPoint = gson.toJson(geoContainer.mHoles.get(selectedHoleIndex));
                Logger.error(TAG, "-->on notify hole--->" + foundPoint);
            }
        }
        // Appended after the records so confirmIntersections already sees it as an ambiguous seed
        // point.
        geoContainer.mSeedPoints.add(geoPoint);
        confirmIntersections(geoContainer);
    }

    /**
     * check the point is in fair terrain<p>
     */
    public void markFairwayHoles(GeoPoint geoPoint) {
        try {
            // Every hole is tested, so a point may become a candidate of several holes, and its
            // terrain ends as the code of the last hole that matched, 1 or 4. Example: inside hole
            // 2's AB rect and only hole 5's image rect gives candidates [2, 5] and terrain 4.
            for (int outerLoop = 0; outerLoop < holes.size(); outerLoop++) {
                Hole hole = holes.get(outerLoop);
                // Both rects start at the origin of the hole image: imgRect spans the image size
                // and realRect spans the offset from A to B. RectF.contains is half-open and false
                // for an empty rect, so if B lies left of or above A no point is ever inside AB.
                RectF imgRect = new RectF(0, 0, hole.Width, hole.Height);
                RectF realRect = new RectF(0, 0, hole.Bx - hole.Ax, hole.By - hole.Ay);
                // arcCenter maps latitude and longitude into hole image coordinates from the image
                // size and the hole's An, Ae, Bn and Be values.
                PointF mark = ArcTransform.arcCenter(hole.Width, hole.Height,
                        geoPoint.lat, geoPoint.lon,
                        hole.An, hole.Ae, hole.Bn, hole.Be);
                // AB is tested first, so a point inside both rects gets terrain 1.
                if (realRect.contains(mark.x, mark.y)) {//in AB
                    geoPoint.terrian = 1;
                    geoPoint.mSeedHoles.add(outerLoop);
                    Logger.error(TAG, "the point --->" + (geoPoint.originalSerial + 1) + "originalSerial" +
                            "is in hole" + (outerLoop + 1) + "red AB Rect");
                } else if (imgRect.contains(mark.x, mark.y)) {//not in AB
                    // didn't meet any terrain near this point
                    geoPoint.terrian = 4;
                    geoPoint.mSeedHoles.add(outerLoop);
                    Logger.error(TAG, "the point --->" + (geoPoint.originalSerial + 1) + "originalSerial" +
                            "is in hole" + (outerLoop + 1) + "AB Rect");
                }
            }
        } catch (Exception e) {
            // An exception ends the scan; holes matched before it keep their candidate entries.
            Logger.errorLong(TAG, "compute in fairway comes error---->" + e);
        }
    }

    /**
     * whether the point is on the {@param holeNumber} Hole's green <p>
     * the position is mapped onto the hole image and tested against the green outline
     */
    public boolean isOnGreen(final double lon, final double lat, final int holeNumber) {
        // Maps the position into hole image coordinates and tests it against the G1 outline from
        // the hole's Green data. Missing green data, or data that fails to parse, gives false,
        // while an invalid holeNumber throws before the try.
        Hole hole = holes.get(holeNumber);
        // Only hole index 8 gets its full data logged.
        if (holeNumber == 8) {
            Gson gson1 = new Gson();
            String holeJson = gson1.toJson(hole);
            Logger.error(TAG, "hole 9 green json--->" + holeJson);
        }
        PointF mark = ArcTransform.arcCenter(hole.Width, hole.Height,
                lat, lon,
                hole.An, hole.Ae, hole.Bn, hole.Be);
        try {
            if (hole.Green != null) {
                Gson gson = new Gson();
                // Backslashes are stripped before Gson parses the green JSON.
                GreenBezier greenBezier = gson.fromJson(hole.Green.replace("\\", ""), GreenBezier.class);
                boolean inGreen = GreenGeometry.isPointInside(new HoleDataSource().toConnectPoints(greenBezier.G1), mark);
                return inGreen;
            }

        } catch (Exception e) {
            // green data that can't be parsed counts as not on the green
        }
        return false;
    }


    /**
     * check the point is  near <code>Green</code> 15 yds<p>
     * status[0] is 1 if it is within 15yds of a cup, else 0 <p>
     * status[1] is the nearest such distance (16 if none)
     */
    public double[] checkGreenProximity(final double lon, final double lat, final int holeNumber) {
        // Checks every cup position of the hole. Example: cups 20, 12 and 9 yards away give {1,
        // 9}; none within 15 gives {0, 16}. If Pos is null or a coordinate fails to parse, the
        // exception ends the loop and the result keeps whatever was found before it.
        double[] status = new double[2];
        List<CupPos> pos = holes.get(holeNumber).Pos;
        // 16 is one above the 15-yard limit, so any qualifying cup replaces it, and a final 16
        // means none was found.
        double dis = 16;
        try {
            for (int outerLoop = 0; outerLoop < pos.size(); outerLoop++) {
                CupPos cupPos = pos.get(outerLoop);
                double distance = CommonUtils.getDistanceInYards(lat, lon,
                        Double.parseDouble(cupPos.latitude),
                        Double.parseDouble(cupPos.longitude));
                if (distance <= 15) {
                    status[0] = 1;
                    if (dis > distance)
                        dis = distance;
                    Logger.error(TAG, "the point is int" + (holeNumber + 1) + "hole near Green 15yds");
                }
            }

        } catch (Exception e) {
            // stop at the first cup that can't be read
        }
        status[1] = dis;
        return status;
    }

    /**
     * check the point is  near <code>tee</code> 15 yds<p>
     * status[0] is 1 if it is within 15yds of a tee, else 0 <p>
     * status[1] is the nearest such distance
     */
    public double[] checkTeeProximity(final double lon, final double lat, final int holeNumber) {
        // Same scheme as checkGreenProximity over the hole's tees; here the hole lookup is inside
        // the try, so an invalid holeNumber also yields {0, 16} instead of throwing.
        double[] status = new double[2];
        double dis = 16;
        try {
            List<TeeInfo> tees = holes.get(holeNumber).Tee;
            for (int outerLoop = 0; outerLoop < tees.size(); outerLoop++) {
                TeeInfo teeInfo = tees.get(outerLoop);
                double distance = CommonUtils.getDistanceInYards(lat, lon,
                        Double.parseDouble(teeInfo.latitude),
                        Double.parseDouble(teeInfo.longitude));
                if (distance <= 15) {
                    status[0] = 1;
                    if (dis > distance)
                        dis = distance;
                    Logger.error(TAG, "the point is int" + (holeNumber + 1) + "hole near tee 15yds");
                }
            }
        } catch (Exception e) {
            // tee data that can't be read is treated as not near
        }
        status[1] = dis;
        return status;
    }

    /**
     * 找到最终的交叉点(除去只存在于一个洞里面的点)
     * 返回结果是当前 交叉点,交叉的洞
     */
    public IntersectionResult findIntersection(GeoContainer container) {
        // Collects the ambiguous seed points, those with more than one candidate, in arrival
        // order, then for each one builds a chain of later ambiguous points whose candidates keep
        // a hole in common. The holders are sorted by IntersectionResultHolder's own ordering, and
        // the last one with at least one hole becomes the result. Returns null when there are no
        // ambiguous points or no chain shares a hole.
        List<GeoPoint> seedPoints = container.mSeedPoints;
        List<GeoPoint> seedIntersectionPoints = new ArrayList<>();
        List<GeoPoint> seedIntersectionPointsCopy = new ArrayList<>();
        List<List<Integer>> seedIntersectionHoles = new ArrayList<>();
        List<IntersectionResultHolder> resultSList = new ArrayList<>();
        for (int outloop = 0; outloop < seedPoints.size(); outloop++) {
            GeoPoint geoPoint = seedPoints.get(outloop);
            int seedHoleSize = geoPoint.mSeedHoles.size();
            if (seedHoleSize > 1) {
                // These are the points' own candidate lists, not copies; buildIntersectionHolder
                // narrows only its own copy, so they stay unchanged.
                seedIntersectionHoles.add(geoPoint.mSeedHoles);
                seedIntersectionPoints.add(geoPoint);
            }
        }
        seedIntersectionPointsCopy.addAll(seedIntersectionPoints);
        Gson gson = new Gson();
        Logger.error(TAG, "---->seedIntersectionPoints---->" + gson.toJson(seedIntersectionPointsCopy));
        Logger.error(TAG, "-----------split line-----------");
        Logger.error(TAG, "---->seedIntersectionHoles----->" + gson.toJson(seedIntersectionHoles));
        // find the max seed
        List<List<Integer>> seedIntersectionHolesCopy = new ArrayList<>();
        seedIntersectionHolesCopy.addAll(seedIntersectionHoles);
        for (int outloop = 0; outloop < seedIntersectionHoles.size(); outloop++) {
            List<Integer> holeMergeSeeds = seedIntersectionHoles.get(outloop);
            // Dropping the head before each build leaves the candidate lists of the points after
            // the current one. Example: with ambiguous points P0, P1 and P2, round 0 compares P0
            // with P1 and P2 (offset 1), round 1 compares P1 with P2 (offset 2), and round 2
            // compares P2 with nothing.
            seedIntersectionHolesCopy.remove(0);

            IntersectionResultHolder resultHolder = buildIntersectionHolder(seedIntersectionPointsCopy,
                    seedIntersectionHolesCopy, holeMergeSeeds, outloop + 1);
            resultSList.add(resultHolder);
        }
        Collections.sort(resultSList);
        Gson gsonN = new Gson();
        Logger.error(TAG, "---->sorted intersections---->" + gsonN.toJson(resultSList));
        // The scan runs from the end of the sorted list, so the holder sorted last wins whenever
        // it has any holes.
        for (int outLoop = resultSList.size() - 1; outLoop >= 0; outLoop--) {
            IntersectionResultHolder result = resultSList.get(outLoop);
            if (result.intersectionHoles.size() >= 1) {
                return new IntersectionResult(result.affectPoints, result.intersectionHoles);
            }
        }
        return null;
    }

    /**
     * To create <code>IntersectionResultHolder</code> instance
     * a intersection case consists of at least two points whose seed holes share a hole
     */
    public IntersectionResultHolder buildIntersectionHolder(final List<GeoPoint> seedIntersectionPointsCopy,
                                                            final List<List<Integer>> seedIntersectionHolesCopy,
                                                            final List<Integer> holeMergeSeeds,
                                                            final int offset) {
        // Starting from the base point at offset - 1 in the full ambiguous list, intersects its
        // candidates with each later list in turn; the later list at innerLoop belongs to the
        // point at offset + innerLoop. While matches continue, the common set keeps narrowing and
        // resultHoles holds the latest non-empty set. Example: base [3, 4] with later lists [3, 4,
        // 5] and [4] gives sameSize 2, holes [4] and points base, P1, P2.
        List<Integer> sameSeedHoles = new ArrayList<>();
        List<Integer> preSameSeedHoles = new ArrayList<>();
        List<Integer> resultHoles = new ArrayList<>();
        List<GeoPoint> resultPoints = new ArrayList<>();
        sameSeedHoles.addAll(holeMergeSeeds);
        preSameSeedHoles.addAll(holeMergeSeeds);
        int sameSize = 0;
        // Together with isMergedNewCollection, marks that the next match starts a new chain after
        // a miss.
        boolean isFirstMerged = true;// the point is form a new merged plain
        boolean isMergedNewCollection = false;

        for (int innerLoop = 0; innerLoop < seedIntersectionHolesCopy.size(); innerLoop++) {
            List<Integer> seedHoles = seedIntersectionHolesCopy.get(innerLoop);//the merge target
            // retainAll narrows the running common set, which carries over from one consecutive
            // match to the next.
            sameSeedHoles.retainAll(seedHoles);
            if (sameSeedHoles.size() >= 1) {
                // A match after a miss drops the last point added, and the count for it, before
                // the new chain starts.
                if (sameSize > 0) {
                    if (isMergedNewCollection) {
                        sameSize--;
                        resultPoints.remove(resultPoints.size() - 1);// remove the last one
                    }
                }
                // The base point is added on the first match of a chain.
                if (isFirstMerged) {
                    resultPoints.add(seedIntersectionPointsCopy.get(offset - 1));//note: offset 5 index -->5 in fact is 4
                    isFirstMerged = false;
                }
                sameSize++;
                resultHoles.clear();
                resultHoles.addAll(sameSeedHoles);
                resultPoints.add(seedIntersectionPointsCopy.get(offset + innerLoop));
                isMergedNewCollection = false;
            } else {
                // A miss on the very first later list leaves the flags alone; any miss resets the
                // common set to the base point's full candidates.
                if (innerLoop != 0) {
                    isFirstMerged = true;
                    isMergedNewCollection = true;
                }
                sameSeedHoles.clear();
                sameSeedHoles.addAll(preSameSeedHoles);
            }
        }
        return new IntersectionResultHolder(sameSize, resultHoles, resultPoints);
    }

    /**
     * 返回第 offset 个种子点确认的洞和它的地形
     *
     * @return if the return index = -1 it should not be handle
     */
    public int[] lastConfirmedHole(int offset) {
        // Returns {hole, terrain} of the seed point at offset when it has exactly one candidate,
        // else {-1, 0}. offset -1 returns {-1, 0} without indexing the list.
        int[] confirmedHole = new int[2];
        confirmedHole[0] = -1;
        List<GeoPoint> seedPoints = getContainer(context).mSeedPoints;
        if (offset == -1) return confirmedHole;
        GeoPoint lastSeedPoint = seedPoints.get(offset);
        if (lastSeedPoint.mSeedHoles.size() == 1) {
            confirmedHole[0] = lastSeedPoint.mSeedHoles.get(0);
            confirmedHole[1] = lastSeedPoint.terrian;
        }
        return confirmedHole;
    }

    /**
     * 获取上一个已经确定了洞的点（洞和点的下标）
     */
    public int[] previousConfirmedHole(int offset) {
        // Walks back from offset to index 0 for the nearest seed point with exactly one candidate
        // and returns {hole, index}; if none is found, or offset is -1, it returns {-1, 0}, so
        // callers must test element 0 before trusting the index. Example: candidates [2], [2, 3],
        // [3, 4] with offset 2 give {2, 0}.
        int[] confirmedHole = new int[2];
        confirmedHole[0] = -1;
        List<GeoPoint> seedPoints = getContainer(context).mSeedPoints;
        for (int outerLoop = offset; outerLoop > -1; outerLoop--) {
            if (seedPoints.get(outerLoop).mSeedHoles.size() == 1) {
                confirmedHole[1] = outerLoop;
                confirmedHole[0] = seedPoints.get(outerLoop).mSeedHoles.get(0);
                break;
            }
        }
        return confirmedHole;
    }

    /**
     * 大概模式是 ,分类--根据分类做处理
     */
    public void classifyTerrain(GeoPoint geoPoint) {
        // holes.size() + 1 lies outside every hole index and marks that no tee or cup was found;
        // the distances start at 16 so that only a hit within 15 yards replaces them.
        int teeNearHoleNum = holes.size() + 1;
        int greenNearHoleNum = holes.size() + 1;
        double dis15tee = 16;
        double dis15green = 16;
        double[] teeNearResult;
        double[] greenNearResult;
        // Greens are tested hole by hole, and the first hit wins with terrain 2 and a single
        // candidate. Until then, while terrain is still 0, each hole's nearest tee and cup are
        // compared and the overall nearest hole for each is kept. A point that arrives with a
        // non-zero terrain skips the proximity checks.
        for (int outerLoop = 0; outerLoop < holes.size(); outerLoop++) {
            if (isOnGreen(geoPoint.lon, geoPoint.lat, outerLoop)) {
                geoPoint.terrian = 2;// 落点于Green
                geoPoint.mSeedHoles.add(outerLoop);
                Logger.error(TAG, geoPoint.originalSerial + "point is in" + (outerLoop + 1) + "hole green");
                break;
            } else if (geoPoint.terrian == 0) {
                //    1.Means it is closest with Tee 15 yds
                teeNearResult = checkTeeProximity(geoPoint.lon, geoPoint.lat, outerLoop);
                //    2.Means it is closest with green 15 yds
                greenNearResult = checkGreenProximity(geoPoint.lon, geoPoint.lat, outerLoop);
//              find the closest tee and green hole num
                if (teeNearResult[0] == 1) {
                    // Strict comparison keeps the lower hole index when distances are equal.
                    if (dis15tee > teeNearResult[1]) {
                        //find the close hole
                        dis15tee = teeNearResult[1];
                        teeNearHoleNum = outerLoop;
                    }
                }
                if (greenNearResult[0] == 1) {
                    if (dis15green > greenNearResult[1]) {
                        //find the close hole
                        dis15green = greenNearResult[1];
                        greenNearHoleNum = outerLoop;
                    }
                }
            }
        }
        // A cup wins over a tee only when it is strictly closer; ties go to the tee. Example: a
        // tee of hole 1 at 10 yards and a cup of hole 0 at 12 yards give terrain 3 and candidate
        // 1. If neither is found, terrain stays 0 and the fairway rects are tried next; candidates
        // are only ever appended here, never cleared.
        if (geoPoint.terrian == 0) {
            // didn't meet any terrain near this point
            if (dis15green < dis15tee && greenNearHoleNum != (holes.size() + 1)) {
                geoPoint.terrian = 5;//果岭杯15码内
                geoPoint.mSeedHoles.add(greenNearHoleNum);
                Logger.error(TAG, "the point --->" + (geoPoint.originalSerial + 1) +
                        "originalSerial is in hole" + (greenNearHoleNum + 1) + "by the green yds");
            } else if (teeNearHoleNum != (holes.size() + 1)) {
                geoPoint.terrian = 3;// Tee 15yds range
                geoPoint.mSeedHoles.add(teeNearHoleNum);
                Logger.error(TAG, "the point --->" + (geoPoint.originalSerial + 1) +
                        "originalSerial is in hole" + (teeNearHoleNum + 1) + "by the tee yds");
            }
        }
        // didn't meet any terrain near this point
        if (geoPoint.terrian == 0) {
            // check if  it is in fair ways
            markFairwayHoles(geoPoint);
        }
    }


    /**
     * 修改点
     */
    public void updatePointPosition(Context context, int serial, int holeIndex, double lon, double lat) {
        // Moves a seed point to a new position and forces it onto holeIndex. Terrain is worked out
        // against that hole alone, with green ahead of tee, tee ahead of cup, and anything else
        // becoming 4, unlike classifyTerrain's nearest-distance rule. context is not used; the
        // container is saved inside updateHoleRecords.
        for (int outerLoop = 0; outerLoop < container.mSeedPoints.size(); outerLoop++) {
            GeoPoint seedPoint = container.mSeedPoints.get(outerLoop);
            if (serial == seedPoint.originalSerial) {
                seedPoint.lon = lon;
                seedPoint.lat = lat;
                // The old candidates are copied before clearing so that their records can be
                // marked deleted afterwards.
                List<Integer> oldHoles = new ArrayList<>(seedPoint.mSeedHoles);
                seedPoint.mSeedHoles.clear();
                seedPoint.mSeedHoles.add(holeIndex);
                if (isOnGreen(lon, lat, holeIndex)) {
                    //in the green
                    seedPoint.terrian = 2;
                } else if (checkTeeProximity(lon, lat, holeIndex)[0] == 1) {
                    //near the Tee
                    seedPoint.terrian = 3;
                } else if (checkGreenProximity(lon, lat, holeIndex)[0] == 1) {
                    //near the green
                    seedPoint.terrian = 5;
                } else {
                    //only in AB
                    seedPoint.terrian = 4;
                }
                // Not re-added and not notified: assignHole revives or appends the record in
                // holeIndex, and earlier ambiguous points may then be resolved against this point.
                computePoint(container, seedPoint, false, false);
                // Records left in the other old holes are marked deleted, with notification for
                // the selected hole.
                for (int oldHole : oldHoles) {
                    if (oldHole != holeIndex) {
                        updateHoleRecords(container, seedPoint, oldHole, holeIndex, true);
                    }
                }
                break;
            }
        }
    }

    /**
     * point assign a hole
     */
    public synchronized void assignHole(GeoContainer container, GeoPoint seedPoint, int holeNumber, boolean needNotify) {
        // The old candidates are copied before the list is cleared, because each one is visited
        // below.
        List<Integer> pointCopy = new ArrayList<>();
        pointCopy.addAll(seedPoint.mSeedHoles);
        seedPoint.mSeedHoles.clear();
        seedPoint.mSeedHoles.add(holeNumber);
        if (!container.isHasValidPoints())
            container.setHasValidPoints(true);
        // Each old candidate is reconciled: the one equal to holeNumber is revived or appended,
        // and all others are marked deleted. Example: candidates [3, 4] assigned to 4 mark hole
        // 3's record deleted and refresh hole 4's. A record is created in holeNumber only when it
        // was one of the old candidates, because that is the only call with oldHole equal to
        // newHole.
        for (int outLoop = 0; outLoop < pointCopy.size(); outLoop++) {
            updateHoleRecords(container, seedPoint, pointCopy.get(outLoop), holeNumber, needNotify);
        }
        // replace it in the seed point list
        for (int innerLoop = 0; innerLoop < container.mSeedPoints.size(); innerLoop++) {
            // Only an existing entry with the same originalSerial is replaced; a point not yet in
            // mSeedPoints is not added here.
            GeoPoint geoPoint = container.mSeedPoints.get(innerLoop);
            if (geoPoint.originalSerial == seedPoint.originalSerial) {
                container.mSeedPoints.set(innerLoop, seedPoint);
                Logger.error(TAG, "the point---" + (innerLoop + 1) + "--- is updated in container geoPoints");
                break;
            }
        }
    }

    /**
     * 确定交叉点所在的洞
     */
    public void confirmFromIntersection(GeoContainer container,
                                        IntersectionResult result,
                                        int endHoleIndex,
                                        GeoPoint point,
                                        int offset) {
        // Chooses one hole for every point in the intersection, given the hole of the point just
        // confirmed (endHoleIndex) and the nearest confirmed point at or before offset (the
        // start). A single intersection hole is taken unless it equals the start hole and the
        // start point was on or near the green, in which case nothing is assigned. With several
        // holes and a start, the last listed hole after the start and up to the end is chosen, or
        // strictly before the end when the new point is near a tee.
        int confirmStartHoleIndex;
        int confirmEndHoleIndex = endHoleIndex;
        //last confirmed hole and the index of its point
        int[] last = previousConfirmedHole(offset);
        confirmStartHoleIndex = last[0]; // start hole index
        int startComputePointIndex = last[1];
        int endComputePointIndex = offset;
        int resultHole = -1;
        Logger.error(TAG, "startComputePointIndex--->" + (endComputePointIndex + 1));
        Logger.error(TAG, "confirmStartHoleIndex--->" + (confirmStartHoleIndex + 1));
        Logger.error(TAG, "endComputePointIndex--->" + (startComputePointIndex + 1));
        Logger.error(TAG, "confirmEndHoleIndex--->" + (confirmEndHoleIndex + 1));
        if (result.intersectionHoleIndex.size() == 1) {
            resultHole = result.intersectionHoleIndex.get(0);
            if (confirmStartHoleIndex != -1) {
                if (confirmStartHoleIndex == resultHole) {
                    int testerTerrain = this.container.mSeedPoints.get(startComputePointIndex).terrian;
                    if (testerTerrain == 2 || testerTerrain == 5) {
                        resultHole = -1;
                    }
                }
            }
        } else {
            if (confirmStartHoleIndex != -1) {
                int kickStartTerrain = this.container.mSeedPoints.get(startComputePointIndex).terrian;
                // Every start terrain from 1 to 5 shares the same rule, so only the new point's
                // terrain changes the window; start terrain 0 or any other value skips the scan
                // and uses the fallback. Example: start hole 2, end hole 5, intersection [3, 5]: a
                // point with terrain 3 gets 3, since 5 is not below 5, while terrain 1 gets 5.
                switch (kickStartTerrain) {
                    case 0:
                        break;
                    case 1:
                    case 5:
                    case 2:
                        int kickPointTerrain = point.terrian;
                        switch (kickPointTerrain) {
                            case 1:
                            case 2:
                                for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                    int holeNum = result.intersectionHoleIndex.get(outLoop);
                                    if (holeNum > confirmStartHoleIndex && holeNum <= confirmEndHoleIndex) {
                                        resultHole = holeNum;
                                        break;
                                    }
                                }
                                break;
                            case 3:
                                for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                    int holeNum = result.intersectionHoleIndex.get(outLoop);
                                    if (holeNum > confirmStartHoleIndex && holeNum < confirmEndHoleIndex) {
                                        resultHole = holeNum;
                                        break;
                                    }
                                }
                                break;
                            case 4:
                            case 5:
                            default:
                                for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                    int holeNum = result.intersectionHoleIndex.get(outLoop);
                                    if (holeNum > confirmStartHoleIndex && holeNum <= confirmEndHoleIndex) {
                                        resultHole = holeNum;
                                        break;
                                    }
                                }
                                break;
                        }
                        break;
                    case 3:
                        int testTerrain = point.terrian;
                        switch (testTerrain) {
                            case 1:
                            case 2:
                                for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                    int holeNum = result.intersectionHoleIndex.get(outLoop);
                                    if (holeNum > confirmStartHoleIndex && holeNum <= confirmEndHoleIndex) {
                                        resultHole = holeNum;
                                        break;
                                    }
                                }
                                break;
                            case 3:
                                for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                    int holeNum = result.intersectionHoleIndex.get(outLoop);
                                    if (holeNum > confirmStartHoleIndex && holeNum < confirmEndHoleIndex) {
                                        resultHole = holeNum;
                                        break;
                                    }
                                }
                                break;
                            case 4:
                            case 5:
                            default:
                                for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                    int holeNum = result.intersectionHoleIndex.get(outLoop);
                                    if (holeNum > confirmStartHoleIndex && holeNum <= confirmEndHoleIndex) {
                                        resultHole = holeNum;
                                        break;
                                    }
                                }
                                break;
                        }
                        break;
                    case 4:
                        int testPoint = point.terrian;
                        switch (testPoint) {
                            case 1:
                            case 2:
                                for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                    int holeNum = result.intersectionHoleIndex.get(outLoop);
                                    if (holeNum > confirmStartHoleIndex && holeNum <= confirmEndHoleIndex) {
                                        resultHole = holeNum;
                                        break;
                                    }
                                }
                                break;
                            case 3:
                                for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                    int holeNum = result.intersectionHoleIndex.get(outLoop);
                                    if (holeNum > confirmStartHoleIndex && holeNum < confirmEndHoleIndex) {
                                        resultHole = holeNum;
                                        break;
                                    }
                                }
                                break;
                            case 4:
                            case 5:
                            default:
                                for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                    int holeNum = result.intersectionHoleIndex.get(outLoop);
                                    if (holeNum > confirmStartHoleIndex && holeNum <= confirmEndHoleIndex) {
                                        resultHole = holeNum;
                                        break;
                                    }
                                }
                                break;
                        }
                        break;
                }
                // nothing matched: fall back to the last intersection hole
                if (resultHole == -1) {
                    resultHole = result.intersectionHoleIndex.get(result.intersectionHoleIndex.size() - 1);
                }
            } else {
                // No earlier confirmed point: green or cup picks the last listed hole up to the
                // end, tee the last one strictly before it, AB or image rect the last one strictly
                // after it, and terrain 0 picks nothing before the fallback.
                int testerTerrain = point.terrian;
                switch (testerTerrain) {
                    case 0:
                        break;
                    case 2:
                    case 5:
                        for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                            int holeNum = result.intersectionHoleIndex.get(outLoop);
                            if (holeNum <= confirmEndHoleIndex) {
                                resultHole = holeNum;
                                break;
                            }
                        }
                        break;
                    case 3:
                        for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                            int holeNum = result.intersectionHoleIndex.get(outLoop);
                            if (holeNum < confirmEndHoleIndex) {
                                resultHole = holeNum;
                                break;
                            }
                        }
                        break;
                    case 1:
                    case 4:
                        for (int outLoop = result.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                            int holeNum = result.intersectionHoleIndex.get(outLoop);
                            if (holeNum > confirmEndHoleIndex) {
                                resultHole = holeNum;
                                break;
                            }
                        }
                        break;
                }
                if (resultHole == -1) {
                    resultHole = result.intersectionHoleIndex.get(result.intersectionHoleIndex.size() - 1);
                }
            }
        }
        Logger.error(TAG, "confirmed from intersection is \t" + (resultHole + 1));
        // Each intersection point is assigned with notification; a result of -1 leaves them all
        // ambiguous.
        List<GeoPoint> kickPoints = new ArrayList<>(result.intersectionPoints);
        if (resultHole != -1) {
            for (int n = 0; n < kickPoints.size(); n++) {
                GeoPoint point1 = kickPoints.get(n);
                assignHole(container, point1, resultHole, true);
            }
        }
        Gson gson2 = new Gson();
        Logger.error(TAG, "-->ConfirmedResult-->" + gson2.toJson(container.mHoles));
    }


    /**
     * 结束处理<p>
     * 确定剩下的交叉点和模糊点，保存后通知监听
     */
    public void finishCompute() {
        // Settles everything still open: one last intersection pass, then every remaining
        // ambiguous point goes to its last listed candidate. Intersection points are assigned
        // without notification and the remaining ones with it. The container is saved and
        // computeListener told, except on the path that returns early.
        IntersectionResult resultEnd = findIntersection(container);
        if (resultEnd != null) {
            // The start is the nearest confirmed point searching back from the last seed point.
            int[] lastConfirmedHoleResult = previousConfirmedHole(container.mSeedPoints.size() - 1);
            int startHoleIndex = lastConfirmedHoleResult[0];
            int startHolePointIndex = lastConfirmedHoleResult[1];
            int resultHole = -1;
            // A single intersection hole is taken with no green check, unlike in
            // confirmIntersections.
            if (resultEnd.intersectionHoleIndex.size() == 1) {
                resultHole = resultEnd.intersectionHoleIndex.get(0);
            } else {
                if (startHoleIndex != -1) {
                    int kickStartTerrain = container.mSeedPoints.get(startHolePointIndex).terrian;
                    // For start terrains 1 to 5 the rule is the same, the last listed hole after
                    // the start hole, while terrain 0 or any other value goes straight to the
                    // fallback. Example: start hole 3 and intersection [3, 4] give 4.
                    switch (kickStartTerrain) {
                        case 0:
                            break;
                        case 5:
                        case 1:
                        case 2:
                            for (int outLoop = resultEnd.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                int holeNum = resultEnd.intersectionHoleIndex.get(outLoop);
                                if (holeNum > startHoleIndex) {
                                    resultHole = holeNum;
                                    break;
                                }
                            }
                            break;
                        case 3:
                            for (int outLoop = resultEnd.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                int holeNum = resultEnd.intersectionHoleIndex.get(outLoop);
                                if (holeNum > startHoleIndex) {
                                    resultHole = holeNum;
                                    break;
                                }
                            }
                            break;
                        case 4:
                            for (int outLoop = resultEnd.intersectionHoleIndex.size() - 1; outLoop >= 0; outLoop--) {
                                int holeNum = resultEnd.intersectionHoleIndex.get(outLoop);
                                if (holeNum > startHoleIndex) {
                                    resultHole = holeNum;
                                    break;
                                }
                            }
                            break;
                    }
                    if (resultHole == -1) {
                        resultHole = resultEnd.intersectionHoleIndex.get(resultEnd.intersectionHoleIndex.size() - 1);
                    }
                } else {
                    // With no confirmed point the last listed hole is used; an empty list settles
                    // the remaining points and returns before the save and the listener call.
                    if (resultEnd.intersectionHoleIndex.size() > 0) {
                        resultHole = resultEnd.intersectionHoleIndex.get(resultEnd.intersectionHoleIndex.size() - 1);
                    } else {
                        confirmRemainingPoints(container);
                        return;
                    }
                }
            }
            List<GeoPoint> geoPointList = new ArrayList<>();
            geoPointList.addAll(resultEnd.intersectionPoints);
            Gson gson = new Gson();
            Logger.error(TAG, "--->Affect point--->" + gson.toJson(geoPointList));
            Logger.error(TAG, "--->geocontainer point--->" + gson.toJson(container.mSeedPoints));
            if (resultHole != -1) {
                for (int outLoop = 0; outLoop < geoPointList.size(); outLoop++) {
                    GeoPoint point = geoPointList.get(outLoop);
                    assignHole(container, point, resultHole, false);
                }
            }
            // Runs after the intersection assignment, so only points that are still ambiguous are
            // left for it.
            confirmRemainingPoints(container);
        } else {
            confirmRemainingPoints(container);
        }
        saveContainer(context, container);
        Gson gson1 = new Gson();
        Logger.error(TAG, "resultByEndMatch-->" + gson1.toJson(container.mHoles) + "\n\n");
        if (computeListener != null) {
            computeListener.onComputeOver();
        }
    }

    /**
     * every point still in more than one hole goes to its last seed hole
     */
    public final void confirmRemainingPoints(GeoContainer container) {
        // Every seed point with more than one candidate is assigned its last listed candidate,
        // with notification. Example: candidates [5, 6] go to 6.
        List<GeoPoint> geoPointList1 = new ArrayList<>();
        List<GeoPoint> geoPointList = collectAmbiguousPoints(container);
        if (geoPointList.size() >= 1) {
            geoPointList1.addAll(geoPointList);
            for (int outLoop = 0; outLoop < geoPointList1.size(); outLoop++) {
                GeoPoint point = geoPointList1.get(outLoop);
                assignHole(container, point, lastHoleIndex(point), true);
            }
        }
    }


    /**
     * 确定交叉点（当确定了最后一个点的时候 如果确定了最后一个点的洞，就拿最后的交点 和最后一个点依赖的洞做拓朴判断，得到一个结论）
     */
    public void confirmIntersections(GeoContainer container) {
        // Called after an ambiguous point is added. Only an intersection with exactly one hole is
        // acted on: its points are assigned to that hole unless it is the hole of the nearest
        // confirmed point and that point was on or near the green (terrain 2 or 5). Example: start
        // hole 4 with terrain 1 and intersection [4] assigns 4, while terrain 2 changes nothing.
        // Intersections with several holes are left to computePoint and finishCompute.
        IntersectionResult result = findIntersection(container);
        collectMultiHolePoints(container);
        if (result == null) {
            return;
        }
        List<GeoPoint> kickPoints = new ArrayList<>(result.intersectionPoints);
        int confirmStartHoleIndex;
        int resultHole = -1;
        //last confirmed hole and the index of its point
        int[] last = previousConfirmedHole(this.container.mSeedPoints.size() - 1);
        confirmStartHoleIndex = last[0]; // start hole index
        int startComputePointIndex = last[1];//start compute point index
        if (result.intersectionHoleIndex.size() == 1) {
            int holeIndex = result.intersectionHoleIndex.get(0);
            if (confirmStartHoleIndex != -1) {
                if (confirmStartHoleIndex == holeIndex) {
                    int testerTerrain = this.container.mSeedPoints.get(startComputePointIndex).terrian;
                    if (testerTerrain == 2 || testerTerrain == 5) {
                        resultHole = -1;
                    } else {
                        resultHole = holeIndex;
                    }
                } else {
                    resultHole = holeIndex;
                }
            } else {
                resultHole = holeIndex;
            }
            for (int outLoop = 0; outLoop < kickPoints.size(); outLoop++) {
                GeoPoint point = kickPoints.get(outLoop);
                // assign the hole while it is not -1, it will consider as found
                if (resultHole != -1)
                    assignHole(container, point, resultHole, true);
            }
        }
    }


    /**
     * 确定点和洞（根据最后一个点和前面几个点构成的洞依赖做确定）
     */
    public void confirmByLastIndex(GeoContainer geoContainer,
                                   GeoPoint tester,
                                   int lastConfirmedHoleIndex,
                                   List<GeoPoint> pointList,
                                   int offset) {
        // Resolves ambiguous points against the point just confirmed (tester) on
        // lastConfirmedHoleIndex. Points are walked from last to first, and each one's candidates
        // from last to first; the first candidate inside the window is assigned and the point is
        // dropped from the working copy, where removing by index stays correct because the walk
        // goes backwards. In computePoint, offset is the last seed index before the tester was
        // appended.
        List<GeoPoint> killer = new ArrayList<>();
        killer.addAll(pointList);
        int confirmStartHoleIndex;
        //last confirmed hole and the index of its point
        int[] last = previousConfirmedHole(offset);
        confirmStartHoleIndex = last[0]; // start hole index
        int startComputePointIndex = last[1];//start compute point index
        for (int outLoop = killer.size() - 1; outLoop >= 0; outLoop--) {
            GeoPoint point = killer.get(outLoop);
            holeLoop:
            for (int innerLoop = point.mSeedHoles.size() - 1; innerLoop >= 0; innerLoop--) {
                int confirmEndHoleIndex = point.mSeedHoles.get(innerLoop);
                // With no earlier confirmed point, tester terrain 1, 2, 4 or 5 accepts only the
                // tester's own hole, and terrain 3 accepts any hole below it.
                if (confirmStartHoleIndex == -1) {
                    switch (tester.terrian) {//kick tester terrian
                        case 1:
                        case 2:
                            if (confirmEndHoleIndex == lastConfirmedHoleIndex) {
                                assignHole(geoContainer, point, lastConfirmedHoleIndex, true);
                                killer.remove(outLoop);
                                Logger.error(TAG, "last point is confirmed by last point index same with the point");
                                break holeLoop;
                            }
                            break;
                        case 3:
                            if (confirmEndHoleIndex < lastConfirmedHoleIndex) {
                                assignHole(geoContainer, point, confirmEndHoleIndex, true);
                                killer.remove(outLoop);
                                break holeLoop;
                            }
                            break;
                        case 5:
                        case 4:
                            if (confirmEndHoleIndex == lastConfirmedHoleIndex) {
                                assignHole(geoContainer, point, lastConfirmedHoleIndex, true);
                                killer.remove(outLoop);
                                Logger.error(TAG, "last point is confirmed by last point index same with the point");
                                break holeLoop;
                            }
                            break;
                    }
                } else {
                    // With a start hole, a start terrain from 1 to 5 gives the window from the
                    // start hole up to the tester's hole inclusive, or excluding the tester's hole
                    // when the tester is near a tee; start and tester both on or near a green
                    // accept only a hole equal to both. Start terrain 0 accepts nothing. Example:
                    // start hole 2 terrain 1, tester hole 4 terrain 3, candidates [3, 4]: 4 is not
                    // below 4, so 3 is assigned.
                    int kickStartTerrain = this.container.mSeedPoints.get(startComputePointIndex).terrian;
                    switch (kickStartTerrain) {
                        case 2:
                        case 5:
                            switch (tester.terrian) {
                                case 1:
                                case 4:
                                    if (confirmEndHoleIndex >= confirmStartHoleIndex && confirmEndHoleIndex <= lastConfirmedHoleIndex) {
                                        assignHole(geoContainer, point, confirmEndHoleIndex, true);
                                        killer.remove(outLoop);
                                        break holeLoop;
                                    }
                                    break;
                                case 3:
                                    if (confirmEndHoleIndex >= confirmStartHoleIndex && confirmEndHoleIndex < lastConfirmedHoleIndex) {
                                        assignHole(geoContainer, point, confirmEndHoleIndex, true);
                                        killer.remove(outLoop);
                                        break holeLoop;
                                    }
                                    break;
                                case 2:
                                case 5:
                                    if (confirmEndHoleIndex == confirmStartHoleIndex && confirmEndHoleIndex == lastConfirmedHoleIndex) {
                                        assignHole(geoContainer, point, confirmEndHoleIndex, true);
                                        killer.remove(outLoop);
                                        break holeLoop;
                                    }
                                    break;
                            }
                            break;
                        case 3:
                            switch (tester.terrian) {
                                case 1:
                                case 2:
                                    if (confirmEndHoleIndex >= confirmStartHoleIndex && confirmEndHoleIndex <= lastConfirmedHoleIndex) {
                                        assignHole(geoContainer, point, confirmEndHoleIndex, true);
                                        killer.remove(outLoop);
                                        break holeLoop;
                                    }
                                    break;
                                case 3:
                                    if (confirmEndHoleIndex >= confirmStartHoleIndex && confirmEndHoleIndex < lastConfirmedHoleIndex) {
                                        assignHole(geoContainer, point, confirmEndHoleIndex, true);
                                        killer.remove(outLoop);
                                        break holeLoop;
                                    }
                                    break;
                                case 4:
                                case 5:
                                    if (confirmEndHoleIndex >= confirmStartHoleIndex && confirmEndHoleIndex <= lastConfirmedHoleIndex) {
                                        assignHole(geoContainer, point, confirmEndHoleIndex, true);
                                        killer.remove(outLoop);
                                        break holeLoop;
                                    }
                                    break;
                            }
                            break;
                        case 1:
                        case 4:
                            switch (tester.terrian) {
                                case 1:
                                case 2:
                                    if (confirmEndHoleIndex >= confirmStartHoleIndex && confirmEndHoleIndex <= lastConfirmedHoleIndex) {
                                        assignHole(geoContainer, point, confirmEndHoleIndex, true);
                                        killer.remove(outLoop);
                                        break holeLoop;
                                    }
                                    break;
                                case 3:
                                    if (confirmEndHoleIndex >= confirmStartHoleIndex && confirmEndHoleIndex < lastConfirmedHoleIndex) {
                                        assignHole(geoContainer, point, confirmEndHoleIndex, true);
                                        killer.remove(outLoop);
                                        break holeLoop;
                                    }
                                    break;
                                case 4:
                                case 5:
                                    if (confirmEndHoleIndex >= confirmStartHoleIndex && confirmEndHoleIndex <= lastConfirmedHoleIndex) {
                                        assignHole(geoContainer, point, confirmEndHoleIndex, true);
                                        killer.remove(outLoop);
                                        break holeLoop;
                                    }
                                    break;
                            }
                            break;
                    }
                }
            }
        }
    }


    /**
     * 确定点 指定所属洞
     */
    public synchronized void computePoint(GeoContainer geoContainer, GeoPoint geoPoint,
                                          boolean isNeedAddGeoContainer, boolean needNotify) {
        // Decides a classified point's hole. lastPoint is taken before any append, so -1 means
        // there is no earlier seed point. Terrain 0 goes to seedFirstPoint, which uses a tee for a
        // first point and otherwise copies the last seed point.
        int lastPoint = geoContainer.mSeedPoints.size() - 1;
        boolean isConfirmedLast = false;//is the point confirmed by the hole of the last point
        /**
         * Terrain
         * 0,(not yet classified)
         * 1,(inside the hole's AB rect)
         * 2,(on the green)
         * 3,(Tee 15yds range)
         * 4,(inside the hole's image rect)
         * 5,(cup 15yds range)
         */
        if (geoPoint.terrian != 0) {
            // A single candidate is final: the point is assigned, appended when
            // isNeedAddGeoContainer is true, and then earlier ambiguous points are resolved
            // against it, through confirmFromIntersection when an intersection exists and
            // confirmByLastIndex otherwise.
            if (geoPoint.mSeedHoles.size() == 1) {
                // assign now without any conditions
                assignHole(geoContainer, geoPoint, geoPoint.mSeedHoles.get(0), needNotify);
                if (isNeedAddGeoContainer) {
                    geoContainer.mSeedPoints.add(geoPoint);
                }
                // Searched after the append; the new point has one candidate, so only earlier
                // ambiguous points take part.
                IntersectionResult result = findIntersection(geoContainer);
                List<GeoPoint> killer = collectMultiHolePoints(geoContainer);
                if (lastPoint != -1) {
                    if (result != null) {
                        /**
                         * condition-1:confirm through intersection
                         */
                        Gson gson = new Gson();
                        Logger.error(TAG, "--->need confirm intersection" + gson.toJson(result));
                        confirmFromIntersection(geoContainer, result, geoPoint.mSeedHoles.get(0), geoPoint, lastPoint);
                    } else {
                        /**
                         * condition-2:confirm through last point index tester's hole
                         */
                        confirmByLastIndex(geoContainer, geoPoint, geoPoint.mSeedHoles.get(0), killer, lastPoint);
                    }
                }
            } else {
//                get the last point's confirmed hole and terrain
                int[] lastPreConfirmedHoleIndexResult = lastConfirmedHole(lastPoint);
                int lastPreConfirmedHoleIndex = lastPreConfirmedHoleIndexResult[0];
                int lastTerrian = lastPreConfirmedHoleIndexResult[1];
                // Several candidates: a first point is stored as ambiguous. Otherwise it follows
                // the previous seed point when that point has a single hole, its terrain is 1, 3
                // or 4, and that hole is among the new candidates; a previous point on or near a
                // green never pulls it along. Example: a previous point on hole 6 with terrain 1
                // and candidates [6, 7] give 6. In this branch the point is always appended to
                // mSeedPoints.
                if (lastPoint == -1) {
                    addConfirmedPoint(geoContainer, geoPoint);
                    Logger.error(TAG, "the point is not confirmed because of it is the first point");
                } else if (lastPreConfirmedHoleIndex != -1) {
                    if (lastTerrian == 1 || lastTerrian == 3 || lastTerrian == 4) {
                        int lastHole = lastPreConfirmedHoleIndex;
                        for (int outLoop = 0; outLoop < geoPoint.mSeedHoles.size(); outLoop++) {
                            int seedHole = geoPoint.mSeedHoles.get(outLoop);
                            if (lastHole == seedHole) {
                                assignHole(geoContainer, geoPoint, lastHole, true);
                                geoContainer.mSeedPoints.add(geoPoint);
                                Logger.error(TAG, "last point is confirmed by last point index same with the point");
                                isConfirmedLast = true;
                                break;
                            }
                        }
                    }
                    if (!isConfirmedLast) {
                        addConfirmedPoint(geoContainer, geoPoint);
                    }
                } else {
                    addConfirmedPoint(geoContainer, geoPoint);
                    Logger.error(TAG, "the point in AB but still cannot be confirmed");
                }
            }
        } else {
            // didn't meet any terrain near this point
            seedFirstPoint(geoContainer, geoPoint);
        }
    }

    /**
     * 获取 多于一个洞依赖的点
     */
    public List<GeoPoint> collectMultiHolePoints(GeoContainer geoContainer) {
        // Same selection as collectAmbiguousPoints: the live seed point objects with more than one
        // candidate, in arrival order.
        List<GeoPoint> seedPoints = geoContainer.mSeedPoints;
        List<GeoPoint> killer = new ArrayList<>();
        for (int outloop = 0; outloop < seedPoints.size(); outloop++) {
            GeoPoint geoPoint = seedPoints.get(outloop);
            int seedHoleSize = geoPoint.mSeedHoles.size();
            if (seedHoleSize > 1) {
                killer.add(geoPoint);
            }
        }
        return killer;
    }


    public String getCacheKey() {
        return cacheKey;
    }

    public synchronized GeoContainer getContainer(Context context) {
        // Reads the cache only while the field is null and, unlike loadContainer, creates nothing,
        // so the result can be null.
        if (container == null) {
            container = (GeoContainer) VooCache.get(context).getAsObject(cacheKey + GeoContainer.class.getSimpleName());
        }
        return container;
    }

    /**
     * 收集模糊的点（依赖多于一个洞的点）
     */
    public List<GeoPoint> collectAmbiguousPoints(GeoContainer geoContainer) {

        // Returns a new list holding the live seed points with more than one candidate, in arrival
        // order; changing this list does not change mSeedPoints.
        List<GeoPoint> killer = new ArrayList<>();
        for (int outloop = 0; outloop < geoContainer.mSeedPoints.size(); outloop++) {
            GeoPoint geoPoint = geoContainer.mSeedPoints.get(outloop);
            if (geoPoint.mSeedHoles.size() > 1) {
                killer.add(geoPoint);
            }
        }
        return killer;
    }

    /**
     * Last listed candidate; an empty candidate list throws. confirmRemainingPoints calls it only
     * for points with two or more candidates.
     */
    public int lastHoleIndex(GeoPoint geoPoint) {
        List<Integer> seedHoles = geoPoint.mSeedHoles;
        return seedHoles.get(seedHoles.size() - 1);
    }
}
