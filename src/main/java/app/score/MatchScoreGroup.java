/*
 * Pairs a title with a list of MatchScoreInfo. The constructor stores both references as given,
 * and the getters return them unchanged. getTitle is marked nullable because the constructor
 * accepts any title without checks.
 */
package app.score;

import android.support.annotation.Nullable;

import com.caldelio.Smarthelper.career.bean.MatchScoreInfo;

import java.util.List;

/**
 * 类的功能：封装好的比赛成绩列表
 */
public class MatchScoreGroup {
    public String title;   //标题
    public List<MatchScoreInfo>   matchScoreInfos;    //比赛成绩列表


    public MatchScoreGroup(String title, List<MatchScoreInfo> matchScoreInfos){
        this.matchScoreInfos = matchScoreInfos;
        this.title=title;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public List<MatchScoreInfo> getMatchScoreInfos() {
        return matchScoreInfos;
    }
}
