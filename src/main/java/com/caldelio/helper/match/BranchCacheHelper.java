/*
 * Keeps per-course hole and club data on the device for the scoring screens. One shared instance,
 * made when the holder class loads, writes to a VooCache and SharedPreferences, both named
 * "BranchCache". Entries are keyed by courseId plus a class simple name, such as courseId +
 * "ResultBranchList". A "_measure" variant holds a day-stamped hole list that readers accept only
 * on the same calendar day, falling back to the base entry otherwise.
 */
package com.caldelio.helper.match;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.caldelio.Smarthelper.beans.Branch;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.career.bean.ResultBranchList;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.VooCache;
import com.caldelio.helper.play.ClubsBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BranchCacheHelper {
	private final VooCache mVooCache;
	private final SharedPreferences mSp;

	/**
	 * Despite its name, it returns the one shared instance and does not build a new one on each
	 * call.
	 */
	public static BranchCacheHelper newInstance() {
		return InstanceHolder.instance;
	}

	private BranchCacheHelper() {
		mVooCache = VooCache.get(SmartHelperApplication.getAppContext(), "BranchCache");
		mSp = SmartHelperApplication.getAppContext().getSharedPreferences("BranchCache", Activity.MODE_PRIVATE);
	}

	public static class InstanceHolder {
		public static BranchCacheHelper instance = new BranchCacheHelper();
	}

	/**
	 * 将球场站台信息缓存到本地
	 * @param result 要缓存的列表信息
	 * @param list 要缓存的俱乐部列表信息
	 * @param courseId 球场ID
	 */
	public void writeLocalBranch(ResultBranchList result, ArrayList<Clubs> list, String courseId) {
		// Stamps the list with today's date as yyyy-MM-dd, the same format getLocalBranchGreen
		// compares against.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String curDay = format.format(new Date());
		result.modifyDay = curDay;
		mVooCache.put(courseId + ResultBranchList.class.getSimpleName(), result);
		mVooCache.put(courseId + Clubs.class.getSimpleName(), list);
	}

    /**
     * Reads through getLocalBranchGreen, so the first write of a day starts from the base entry
     * and saves it under the "_measure" key with the new holes. If neither entry exists, nothing
     * is written.
     */
    public void writeLocalBranchByGreen(String courseId, List<Branch> branchList) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String curDay = format.format(new Date());
        ResultBranchList branchCache = getLocalBranchGreen(courseId);
        if (branchCache != null) {
            branchCache.modifyDay = curDay;
            branchCache.Holes = branchList;
            mVooCache.put(courseId + "_measure" + ResultBranchList.class.getSimpleName(), branchCache);
        }
    }

	/**
	 * 从本地缓存获取球场站台信息
	 * @param courseId 球场ID
	 * @return 球场站台信息
	 */
	public ResultBranchList getLocalBranch(String courseId) {
		return (ResultBranchList) mVooCache.getAsObject(courseId + ResultBranchList.class.getSimpleName());
	}

    /**
     * Returns the "_measure" entry only if its modifyDay equals today's date; an entry stamped on
     * any earlier day, or no entry at all, falls back to the base entry, which may be null.
     */
    public ResultBranchList getLocalBranchGreen(String courseId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String curDay = format.format(new Date());
        ResultBranchList branchCache = (ResultBranchList) mVooCache.getAsObject(courseId + "_measure" +
                ResultBranchList.class.getSimpleName());
        if (branchCache != null) {
            Logger.error("BranchCacheHelper", "curDay=" + curDay + "modifyDay= " + branchCache.modifyDay);
            if (TextUtils.equals(curDay, branchCache.modifyDay)) {
                return branchCache;
            }
        }
        return getLocalBranch(courseId);
    }

	public List<Clubs> getLocalClubsList(String courseId) {
		return (List<Clubs>) mVooCache.getAsObject(courseId + Clubs.class.getSimpleName());
	}

	/**
	 * Flattens each Clubs into one bean per index, pairing id[i] with name[i] and repeating its
	 * type. For example, type 1 with ids [10, 11] and names [a, b] gives two beans of type "1".
	 * Returns null when nothing is cached.
	 */
	public List<ClubsBean> getClubList(String courseId) {
		List<Clubs> clubsList = getLocalClubsList(courseId);
		if (clubsList != null) {
			List<ClubsBean> list = new ArrayList<>();
			for (Clubs clubs : clubsList) {
				List<ClubsBean> clubBeans = new ArrayList<>();
				for (int i = 0; i < clubs.id.size(); i++) {
					ClubsBean bean = new ClubsBean();
					bean.type = String.valueOf(clubs.type);
					bean.id = String.valueOf(clubs.id.get(i));
					bean.name = clubs.name.get(i);
					clubBeans.add(bean);
				}
				list.addAll(clubBeans);
			}
			return list;
		}
		return null;
	}

	/**
	 * 根据球洞起始id在本地球场缓存中选择球洞
	 */
	public ArrayList<Branch> getSelectBranchList(String courseId, String startId, String endId) {
		ResultBranchList result = getLocalBranch(courseId);
		if (result == null) {
			return null;
		}
		List<Branch> branchList = result.Holes;
		if (branchList == null || branchList.size() == 0) {
			return null;
		}

		ArrayList<Branch> branches = new ArrayList<>();

		for (int i = 0; i < branchList.size(); i++) {
			Branch branch = branchList.get(i);
			if (branch.BranchId.equals(startId)) {
				branches.add(branch);
				break;
			}
		}
		for (int i = 0; i < branchList.size(); i++) {
			Branch branch = branchList.get(i);
			if (branch.BranchId.equals(endId)) {
				branches.add(branch);
				break;
			}
		}
		return branches;
	}

	/**
	 * Each value is its own apply, keyed as courseId + "relation" and courseId + "interval".
	 */
	public void putPressureConfig(String courseId, int relation, int interval) {
		mSp.edit().putInt(courseId + "relation", relation).apply();
		mSp.edit().putInt(courseId + "interval", interval).apply();
	}

	/**
	 * Returns [relation, interval], each 0 when never stored for this course.
	 */
	public int[] getPressureConfig(String courseId) {
		int[] ints = new int[2];
		ints[0] = mSp.getInt(courseId + "relation", 0);
		ints[1] = mSp.getInt(courseId + "interval", 0);
		return ints;
	}
}
