package app.score;

import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;

import java.util.List;

/**
 * 类的功能：成绩计算器
 */
public interface ScoreCalculator {
    //计算前后九洞及全场的统计值
    double[]calcStatistics(List<HoleScore>front,List<HoleScore>back);
    //计算球洞Green值
    void setGreenInRegulation(int stroke, int putts, int penalty, int par, HoleScore holeScore);
    // calculate the gir rate of score card
    double calcGirRate(List<HoleScore> scoreList);
    // calculate the dA rate of score card
    double calcFairwayRate(List<HoleScore> scoreCardList);

    /**
     * filter the scores that input by manual correction.
     *
     * @return the scores that input manually.
     */
    MatchScore filterAlteredScores(MatchScore matchScore, List<HoleScore> front, List<HoleScore> back);

    /**
     * get the number of scored holes;
     */
    int getScoredCount();

    /**
     * judge whether a scored hole is changed
     */
    boolean isScoreChanged(HoleScore old, int stroke, int putts, int penalty, String dA);

}
