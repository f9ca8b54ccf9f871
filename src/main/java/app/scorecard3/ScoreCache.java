/*
 * Keeps scorecard state on the device in two stores. The SharedPreferences file "modifyFileName"
 * holds string pointers, such as the key of the current scorecard. VooCache holds serialized
 * objects keyed by string. Scorecards are saved under their specialKey, pending failed tasks sit
 * in a FailTaskListBean under "FailTaskKey", and a newest-first list of round summaries sits under
 * the TotalCacheList class name. initCaches must run before saveMatchScoreInfo, which reads that
 * list without a null check. saveCurrentRound links these stores: it reads the current scorecard
 * and inserts a summary of it into the list in date order.
 */
package app.scorecard3;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.caldelio.Smarthelper.career.bean.FailTaskBean;
import com.caldelio.Smarthelper.career.bean.FailTaskListBean;
import com.caldelio.Smarthelper.career.bean.MatchScore;
import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;
import com.caldelio.Smarthelper.career.bean.MatchScoreResult;
import com.caldelio.Smarthelper.career.bean.TotalCacheList;
import com.caldelio.Smarthelper.config.SmartHelperApplication;
import com.caldelio.common.utils.CommonUtils;
import com.caldelio.common.utils.Logger;
import com.caldelio.common.utils.VooCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScoreCache {
    public static ScoreCache instance;
    public final String tag = ScoreCache.class.getSimpleName();

    /**
     * Creates the shared instance lazily. The second null check inside the class lock stops two
     * threads that both saw null from each creating an instance.
     */
    public static ScoreCache getInstance() {
        if (instance == null) {
            synchronized (ScoreCache.class) {
                if (instance == null) {
                    instance = new ScoreCache();
                }
            }
        }
        return instance;
    }

    /**
     * Records a pending failed task unless an entry with the same specialKey, or the same
     * non-empty matchId, is already listed; the whole list is then written back. specialKey must
     * not be null, because equals is called on it. Example: with an entry ("", x, "k1") stored,
     * adding ("m5", y, "k1") is skipped by the specialKey match, while adding ("", y, "k2") is
     * appended because an empty matchId never counts as a match.
     */
    public void addFailTask(Context context, String matchId, String failType, String specialKey) {
        FailTaskListBean failTaskList = getFailTaskList(context, "FailTaskKey");
        if (failTaskList == null) {
            failTaskList = new FailTaskListBean(new ArrayList<FailTaskBean>());
        }

        if (failTaskList.failTasks.size() != 0) {
            boolean exists = false;
            for (int i = 0; i < failTaskList.failTasks.size(); i++) {
                FailTaskBean failTaskBean = failTaskList.failTasks.get(i);
                if ((specialKey.equals(failTaskBean.specialKey)) || (!matchId.equals("") && matchId.equals(failTaskBean.matchId))) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                failTaskList.failTasks.add(new FailTaskBean(matchId, failType, specialKey));
            }
        } else {
            failTaskList.failTasks.add(new FailTaskBean(matchId, failType, specialKey));
        }

        Logger.error(tag, "---->failTask--->" + new Gson().toJson(failTaskList));
        putCached(context, "FailTaskKey", failTaskList);
    }

    /**
     * Removes at most one entry. That is the first entry, in list order, whose specialKey equals a
     * non-empty specialKey or whose matchId equals a non-empty matchId. Breaking right after
     * remove also avoids stepping past the element that shifts into index i. The list is written
     * back even when nothing matched.
     */
    public void removeFailTask(Context context, String matchId, String specialKey) {
        FailTaskListBean failTaskList = getFailTaskList(context, "FailTaskKey");
        if (failTaskList == null) {
            return;
        }
        for (int i = 0; i < failTaskList.failTasks.size(); i++) {
            if (specialKey != null && !specialKey.equals("") && specialKey.equals(failTaskList.failTasks.get(i).specialKey)) {
                failTaskList.failTasks.remove(i);
                break;
            } else if (matchId != null && !matchId.equals("") && matchId.equals(failTaskList.failTasks.get(i).matchId)) {
                failTaskList.failTasks.remove(i);
                break;
            }
        }
        putCached(context, "FailTaskKey", failTaskList);

    }

    /**
     * Stores the scorecard under its specialKey and points the Scorecard, RoundMatch and
     * BadRoundKey preferences at that key. Because BadRoundKey then equals the Scorecard key,
     * saveCurrentRound adds nothing for this round until BadRoundKey holds a different value.
     */
    public void saveMatchScore(Context context, String specialKey, MatchScore matchScore) {
        if (context == null || specialKey == null || specialKey.isEmpty() || matchScore == null) {
            return;
        }
        putCached(context, specialKey, matchScore);
        putPreference(context, "Scorecard", specialKey);
        putPreference(context, "RoundMatch", specialKey);
        putPreference(context, "BadRoundKey", specialKey);
    }

    /**
     * Turns the current scorecard into a MatchScoreInfo summary and adds it to the round list. It
     * acts only when the scorecard has a Date and an Id, its key differs from BadRoundKey, and its
     * Score is neither empty nor "0".
     */
    public void saveCurrentRound(Context context) {
        MatchScoreInfo info = new MatchScoreInfo();
        String specialKey = getInstance().getPreferenceString(context, "Scorecard", "");
        final MatchScore content = getInstance().getMatchScore(context, specialKey);
        String badRoundKey = getInstance().getPreferenceString(context, "BadRoundKey", "");
        if (content != null && content.Match.Date != null && content.Match.Id != null) {
            if (!badRoundKey.equals(specialKey)) {
                if (content.Match.Score != null && !content.Match.Score.equals("") && !content.Match.Score.equals("0")) {
                    info.Id = content.Match.Id;
                    info.Name = content.Match.courseName;
                    // Month and day are padded to two digits so that the same date always gives
                    // the same Date string, which insertSorted compares with equals. For example,
                    // month "3" and day "7" give "03月07日".
                    if (content.Match.month.length() == 1) {
                        content.Match.month = "0" + content.Match.month;
                    }
                    if (content.Match.day.length() == 1) {
                        content.Match.day = "0" + content.Match.day;
                    }
                    info.DA = content.Match.DA;
                    info.Gir = content.Match.Gir;
                    info.MD5 = content.Match.MD5;
                    info.Flag = content.Match.Flag;
                    info.year = content.Match.year;
                    info.Score = content.Match.Score;
                    info.THole = content.Match.THole;
                    info.FHole = content.Match.Holes;
                    info.Date = content.Match.month + "月" + content.Match.day + "日";
                    info.OutName = content.Match.OutName == null ? "" : content.Match.OutName;
                    info.InName = content.Match.InName == null ? "" : content.Match.InName;
                    info.specialKey = content.Match.specialKey;
                    info.Type = 1;
                    info.CountryName = content.Match.CountryName;
                    info.CityName = content.Match.CityName;
                    info.ProvinceName = content.Match.ProvinceName;
                    // The year is passed separately and must parse as an integer, because
                    // saveMatchScoreInfo compares years numerically. After the list changes, the
                    // stored ScoreListMd5 value is set to "0".
                    saveMatchScoreInfo(context, info, content.Match.year);
                    putPreference(context, "ScoreListMd5", "0");
                }
            }
        }
    }

    public void removePreference(Context context, String key) {
        // commit writes the removal synchronously on the calling thread, in the same
        // "modifyFileName" file that the other preference methods use.
        context.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public void removeCached(Context context, String key) {
        VooCache mCache = VooCache.get(context);
        mCache.remove(key);
    }

    /**
     * Reads the current scorecard without a caller Context. It uses the application context and
     * the key held in the Scorecard preference.
     */
    public MatchScore getScorecard() {
        Context context = SmartHelperApplication.getAppContext();
        String specialKey = getPreferenceString(context, "Scorecard", "");
        VooCache mCache = VooCache.get(context);
        return (MatchScore) mCache.getAsObject(specialKey);
    }

    public MatchScore getMatchScore(Context context, String specialKey) {
        VooCache mCache = VooCache.get(context);
        return (MatchScore) mCache.getAsObject(specialKey);
    }

    public FailTaskListBean getFailTaskList(Context context, String key) {
        VooCache mCache = VooCache.get(context);
        return (FailTaskListBean) mCache.getAsObject(key);
    }

    public String getPreferenceString(Context context, String key, String defValue) {
        SharedPreferences preference = context.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE);
        return preference.getString(key, defValue);
    }

    public void putCached(Context context, String key, Serializable obj) {
        VooCache mCache = VooCache.get(context);
        mCache.put(key, obj);
    }

    public void putPreference(Context context, String key, String value) {
        context.getSharedPreferences("modifyFileName", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Returns CommonUtils.md5 applied to the Gson JSON text of obj, so two objects with identical
     * JSON give the same string.
     */
    public String encodeJson(Object obj) {
        return CommonUtils.md5(new Gson().toJson(obj));
    }

    /**
     * Creates an empty fail-task list and an empty round-summary list only where none is stored,
     * and leaves existing lists untouched.
     */
    public void initCaches(Context context) {
        FailTaskListBean failTaskList = getFailTaskList(context, "FailTaskKey");
        TotalCacheList totalCacheList = getTotalCacheList(context);
        if (failTaskList == null) {
            failTaskList = new FailTaskListBean(new ArrayList<FailTaskBean>());
            putCached(context, "FailTaskKey", failTaskList);
        }
        if (totalCacheList == null) {
            totalCacheList = new TotalCacheList(new ArrayList<MatchScoreInfo>());
            putCached(context, TotalCacheList.class.getSimpleName(), totalCacheList);
        }
    }

    public TotalCacheList getTotalCacheList(Context context) {
        // The list is stored under the simple class name, the same key that initCaches and
        // saveMatchScoreInfo write.
        return (TotalCacheList) VooCache.get(context).getAsObject(TotalCacheList.class.getSimpleName());
    }

    /**
     * Adds or replaces a round summary and keeps a per-year round count on the first entry of each
     * year. An existing entry with the same specialKey, or the same non-empty Id, is replaced in
     * place and inherits that entry's count.
     */
    public void saveMatchScoreInfo(Context context, MatchScoreInfo info, String year) {
        MatchScoreInfo oldMatch;
        int count = 1;
        TotalCacheList cache = getTotalCacheList(context);
        boolean isAddMatch = true;
        List<MatchScoreInfo> result = new ArrayList<>();
        List<MatchScoreInfo> cacheList = cache.totalCacheList;
        for (int i = 0; i < cacheList.size(); i++) {
            oldMatch = cacheList.get(i);
            boolean isChongF = false;
            boolean isLingF = false;
            if (oldMatch.specialKey != null && info.specialKey != null && oldMatch.specialKey.equals(info.specialKey)) {
                isChongF = true;
            }
            if (oldMatch.Id.equals(info.Id) && !"".equals(oldMatch.Id) && !"".equals(info.Id)) {
                isLingF = true;
            }
            if (isChongF || isLingF) {
                info.count = oldMatch.count;
                cacheList.set(i, info);
                cache.totalCacheList = cacheList;
                isAddMatch = false;
                break;
            }
        }
        if (isAddMatch) {
            if (cacheList.size() > 0) {
                // The list is kept newest-first, so index 0 holds the latest year and the last
                // index the earliest. Every year string must parse as an integer.
                int firstYear = Integer.parseInt(cacheList.get(0).year);
                int lastYear = Integer.parseInt(cacheList.get(cacheList.size() - 1).year);
                for (int i = 0; i < cacheList.size(); i++) {
                    oldMatch = cacheList.get(i);
                    //统计本年度轮数
                    if (year.equals(oldMatch.year)) {
                        count += 1;
                    }
                }
                // A year newer than every cached one goes to the front, and one older than every
                // cached one goes to the back; otherwise insertSorted places it by month and day.
                // With cached years [2024, 2024, 2023] and a new 2024 round, count becomes 3 and
                // insertSorted is used.
                if (Integer.parseInt(year) > firstYear) {
                    result.add(info);
                    result.addAll(cacheList);
                } else if (Integer.parseInt(year) < lastYear) {
                    result.addAll(cacheList);
                    result.add(info);
                } else {
                    result = insertSorted(cache.totalCacheList, info);
                }
                // The total is set on the first entry of that year in the new order, which may be
                // the new round or an older one. The other entries of that year keep their earlier
                // count values.
                for (int i = 0; i < result.size(); i++) {
                    oldMatch = result.get(i);
                    if (year.equals(oldMatch.year)) {
                        oldMatch.count = String.valueOf(count);
                        break;
                    }
                }
            } else {
                info.count = String.valueOf(1);
                result.add(info);
            }
            cache.totalCacheList = result;
        }

        // The cache object is written back in both the replace case and the add case.
        putCached(context, TotalCacheList.class.getSimpleName(), cache);
    }

    /**
     * Builds a new list from a newest-first cacheList, placing newData before the first entry that
     * is not later than it. Month and day come from splitting the "MM月DD日" Date on the month and
     * day characters. Example: with 05月01日 and 03月10日 cached in the same year, a new 04月02日 goes
     * after 05月01日, the loop breaks at index 1, and 03月10日 is copied after it.
     */
    public List<MatchScoreInfo> insertSorted(List<MatchScoreInfo> cacheList, MatchScoreInfo newData) {

        String newDataYear = newData.year;
        String newDataMonth = newData.Date.split("月")[0];
        String newDataDate = newData.Date.split("月")[1].split("日")[0];

        List<MatchScoreInfo> newlist = new ArrayList<>();

        int index = 0;
        // 遍历完整个列表时使用的位置：末项排在新数据之前时为列表长度，否则为 0
        int endIndex = 0;
        for (index = 0; index < cacheList.size(); index++) {
            MatchScoreInfo cacheData = cacheList.get(index);
            String cacheDataYear = cacheData.year;
            String cacheDataMonth = cacheData.Date.split("月")[0];
            String cacheDataDate = cacheData.Date.split("月")[1].split("日")[0];
            if (Integer.parseInt(cacheDataYear) > Integer.parseInt(newDataYear)) {
                newlist.add(cacheData);
                if (index == cacheList.size() - 1) {
                    endIndex = cacheList.size();
                }
            } else if (Integer.parseInt(cacheDataYear) < Integer.parseInt(newDataYear)) {
                newlist.add(newData);
                break;
            } else if (cacheData.Date.equals(newData.Date)) {
                newlist.add(newData);
                break;
            } else if (Integer.parseInt(cacheDataMonth) > Integer.parseInt(newDataMonth)) {
                newlist.add(cacheData);
                if (index == cacheList.size() - 1) {
                    endIndex = cacheList.size();
                }
            } else if (Integer.parseInt(cacheDataMonth) < Integer.parseInt(newDataMonth)) {
                newlist.add(newData);
                break;
            } else if (Integer.parseInt(cacheDataDate) > Integer.parseInt(newDataDate)) {
                newlist.add(cacheData);
                if (index == cacheList.size() - 1) {
                    endIndex = cacheList.size();
                }
            } else if (Integer.parseInt(cacheDataDate) < Integer.parseInt(newDataDate)) {
                newlist.add(newData);
                break;
            }
        }
        // If no break happened, every entry was later than newData, so endIndex equals the size
        // and newData is appended. An empty cacheList also reaches this point with index 0 and
        // returns just newData.
        if (index >= cacheList.size()) {
            index = endIndex;
        }

        if (index == cacheList.size()) {
            newlist.add(newData);
        } else {
            // After a break, index points at the first entry not later than newData, and every
            // entry from there on is copied after it.
            for (int i = index; i < cacheList.size(); i++) {
                newlist.add(cacheList.get(i));
            }
        }

        return newlist;
    }

    /**
     * Re-keys a cached scorecard once the server returns its id, and needs a scorecard already
     * stored under specialKey. The MatchId parsed from result becomes Match.Id. The scorecard is
     * then stored under that id and again under its own specialKey.
     */
    public void updateMatchId(String specialKey, Context context, String result) {
        MatchScore matchScore = getMatchScore(context, specialKey);
        String oldKey = specialKey;
        String newMatchId = new Gson().fromJson(result, MatchScoreResult.class).MatchId;
        String newKey = newMatchId;
        matchScore.Match.Id = newKey;
        putCached(context, newKey, matchScore);
        putCached(context, matchScore.Match.specialKey, matchScore);
        // removeFailTask checks the specialKey first, so an entry recorded under oldKey is cleared
        // even if its stored matchId was empty.
        removeFailTask(context, newMatchId, oldKey);
    }
}
