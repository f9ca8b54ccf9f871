/*
 * Holds one MatchScore reference, set at construction and returned unchanged by getMatchScore.
 */
package app.score;

import com.caldelio.Smarthelper.career.bean.MatchScore;

/**
 * 类的功能：比赛成绩数据（MatchScore）封装处理类
 */
public class MatchScoreHolder {

    public MatchScore matchScore;  //比赛成绩


    public MatchScoreHolder(MatchScore matchScore) {
        this.matchScore = matchScore;
    }

    public MatchScore getMatchScore() {
        return matchScore;
    }
}
