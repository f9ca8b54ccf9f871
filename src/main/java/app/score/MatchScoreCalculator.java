/*
 * Computes scorecard statistics from HoleScore lists whose fields are strings. Each numeric field
 * is parsed with Integer.parseInt and stays 0 when null or unparsable. In the rate methods a hole
 * counts as played only when its Score parses to non-zero. Rates are ratios rounded to two
 * decimals by roundToTwoDecimals, then multiplied by 100 to give a percentage. filterAlteredScores
 * resets and recounts scoredCount, so getScoredCount reflects only its last call.
 */
package app.score;

import com.caldelio.Smarthelper.career.bean.HoleScore;
import com.caldelio.Smarthelper.career.bean.MatchScore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 类的功能：比赛信息计算处理类（方法：可以接收外来数据调用接口使用）
 */
public class MatchScoreCalculator implements ScoreCalculator {
    /**
     * Stays 0 until filterAlteredScores runs.
     */
    public int scoredCount = 0;  //已录入成绩的球洞数

    // calculate the fairway rate of score card
    @Override
    public double calcFairwayRate(List<HoleScore> scoreCardList) {
        double   dAs;
        dAs = 0;
        String dA;
        double hit = 0;
        for (int j = 0; j < scoreCardList.size(); j++) {
            HoleScore currHole = scoreCardList.get(j);
            int par = 0;
            try {
                par = Integer.parseInt(currHole.Par);
            } catch (Exception e) {
            }

            int stroke = 0;
            try {
                stroke = Integer.parseInt(currHole.Score);
            } catch (Exception e) {
            }

            // The denominator counts played holes with par above 3. hit counts those same holes
            // whose DA is "1". Example: 10 such holes with 6 hits gives 0.6, then 0.60, then 60.0.
            if (par > 3
                    &&
                    stroke != 0
                    ) {
                dAs++;
            }
            if (stroke != 0 && par > 3) {
                dA = currHole.DA;
                if(dA != null && dA.equals("1")){
                    hit++;
                }
            }

        }

        // With no qualifying holes, 0.0/0.0 is NaN. roundToTwoDecimals then returns 0, so the rate
        // is 0.
        return roundToTwoDecimals(hit/ dAs) * 100;
    }

    // get the number of scored holes;
    @Override
    public int getScoredCount() {
        return scoredCount;
    }

    /**
     * filter the scores that input by manual correction.
     *
     * @return the scores that input manually.
     */
    @Override
    public MatchScore filterAlteredScores(MatchScore matchScore, List<HoleScore> front, List<HoleScore> back) {
        MatchScore tMatchScore = new MatchScore();
        List<HoleScore> fHoleScores = new ArrayList<>();
        List<HoleScore> holeScoresList = new ArrayList<>();
        // Front holes come first, then back holes.
        holeScoresList.addAll(front);
        holeScoresList.addAll(back);
        scoredCount = 0;
        // get the number of input
        for (int i = 0; i < holeScoresList.size(); i++) {
            HoleScore holeScoreTemp = holeScoresList.get(i);
            String temp = holeScoreTemp.Score;
            // This count checks the Score text only: null, empty and "0" are excluded. Unlike the
            // parse-based counts, non-numeric text counts here.
            if (temp != null && !temp.equals("") && !"0".equals(holeScoreTemp.Score)) {
                scoredCount++;
            }
            // The skip comes after counting, so a hole with null Oper still counts as scored but
            // never enters the altered list.
            if (holeScoreTemp.Oper == null) {
                continue;
            }
            if (holeScoreTemp.isAlter) {
                fHoleScores.add(holeScoreTemp);
            }
        }
        // The result holds a new list but the same HoleScore objects and the same Match object as
        // the inputs.
        tMatchScore.ScorecardList = fHoleScores;
        tMatchScore.Match = matchScore.Match;
        return tMatchScore;
    }
    //计算前后九洞及全场的统计值
    @Override
    public double[]calcStatistics(List<HoleScore>front,List<HoleScore>back){
        // Array layout: 0–2 are front stroke, putt and penalty sums, and 3–5 the same for the
        // back. 6 and 7 are fairway percentages front and back, and 8 and 9 GIR percentages front
        // and back. 10 and 11 are the overall fairway and GIR percentages.
        double[] avgvalue = new double[12];

        //计算前9洞值
        int frontgir = 0;
        int frontfairway = 0;
        int frontholeNum = 0;
        int frontholeNumDA = 0;
        double frontstroke = 0;
        double frontputts = 0;
        double frontpenality = 0;
        for (int i = 0; i < front.size(); i++) {
            HoleScore currentScore = front.get(i);
            int par = 0;
            int stroke = 0;
            int putts = 0;
            int pene =0;
            try {
                par = Integer.parseInt(currentScore.Par);
            } catch (Exception e) {
            }
            try {
                stroke = Integer.parseInt(currentScore.Score);
            } catch (Exception e) {

            }
            try {
                putts = Integer.parseInt(currentScore.Putting);
            } catch (Exception e) {

            }
            try {
                pene = Integer.parseInt(currentScore.Penalty);
            } catch (Exception e) {

            }

            String dA;
            String Gir;
            // Gir "1" is counted whether or not the hole has a stroke. setGreenInRegulation writes
            // "0" for a zero stroke, which keeps this count consistent when Gir comes from there.
            Gir = currentScore.Gir;
            if ( Gir != null){
                if(Gir.equals("1")){
                    frontgir ++;
                }
            }

            dA = currentScore.DA;
            if (dA != null) {
                // On the front half a fairway counts when DA is "1" and the Par text is not "3".
                // The matching denominator needs a parsed par above 3 and a non-zero stroke.
                if(dA.equals("1") && !currentScore.Par.equals("3")){
                  frontfairway ++;
                }
            }
            if(stroke != 0){
                frontholeNum ++;
            }
            if(par > 3){
                if(stroke != 0){
                    frontholeNumDA++;
                }
            }
            frontstroke += stroke;
            frontputts += putts;
            frontpenality += pene;
        }

        //计算后9洞值
        int backgir = 0;
        int backfairway = 0;
        int backholeNum = 0;
        int backholeNumDA = 0;
        double backputts = 0;
        double backstroke = 0;
        double backpenality = 0;
        for (int i = 0; i < back.size(); i++) {
            HoleScore currentScore = back.get(i);
            int par = 0;
            int stroke = 0;
            int putts = 0;
            int pene = 0;

            try {
                par = Integer.parseInt(currentScore.Par);
            } catch (Exception e) {
            }

            try {
                stroke = Integer.parseInt(currentScore.Score);
            } catch (Exception e) {

            }

            try {
                putts = Integer.parseInt(currentScore.Putting);
            } catch (Exception e) {

            }

            try {
                pene = Integer.parseInt(currentScore.Penalty);
            } catch (Exception e) {

            }
            String dA;
            String Gir;

            Gir = currentScore.Gir;
            if ( Gir != null){
                if(Gir.equals("1")){
                    backgir ++;
                }
            }

            dA = currentScore.DA;
            if (dA != null) {
                // On the back half a fairway counts when DA is "1" and the parsed par is above 3,
                // regardless of stroke.
                if(dA.equals("1") && par > 3){
                    backfairway ++;
                }
            }
            if(stroke != 0){
                backholeNum ++;
            }
            if(stroke != 0){
                if (par > 3) {
                    backholeNumDA++;
                }
            }
            backstroke += stroke;
            backputts += putts;
            backpenality += pene;
        }
        double avgfairwayfront = 0;

        // The half-rate guards leave 0 when a half has no qualifying holes. Example: 4 holes with
        // 3 fairways gives 75.0.
        if (frontholeNumDA != 0){
            avgfairwayfront = roundToTwoDecimals(frontfairway*1.0/frontholeNumDA) * 100;
        }
        double avgfairwayback = 0;
        if(backholeNumDA != 0){
            avgfairwayback = roundToTwoDecimals(backfairway*1.0/backholeNumDA) * 100;
        }
        // This has no guard. If both halves are empty, 0.0/0 is NaN, which roundToTwoDecimals
        // turns into 0.
        double avgfairway = roundToTwoDecimals((frontfairway+backfairway)*1.0/(frontholeNumDA+backholeNumDA)) * 100;

        double avggirfront = 0;
        if(frontholeNum != 0){
            avggirfront = roundToTwoDecimals(frontgir*1.0/frontholeNum) * 100;
        }
        double avggirback = 0;
        if(backholeNum != 0){
            avggirback = roundToTwoDecimals(backgir*1.0/backholeNum) * 100;
        }
        double avggirgeneral = roundToTwoDecimals((frontgir+backgir)*1.0/(frontholeNum+backholeNum)) * 100;

        avgvalue[0]= frontstroke;
        avgvalue[1]= frontputts;
        avgvalue[2]= frontpenality;
        avgvalue[3]= backstroke;
        avgvalue[4]= backputts;
        avgvalue[5]= backpenality;
        avgvalue[6]= avgfairwayfront;
        avgvalue[7]= avgfairwayback;
        avgvalue[8]= avggirfront;
        avgvalue[9]= avggirback;
        avgvalue[10]= avgfairway;
        avgvalue[11]= avggirgeneral;

        return avgvalue;
    }
    //计算已记分球洞的标准杆上果岭率
    @Override
    public double calcGirRate(List<HoleScore> scoreList) {
        // hole counts played holes, and hit counts played holes whose Gir is "1". An empty or
        // unplayed list gives NaN, which becomes 0.
        double hit = 0;
        double hole = 0;
        String gir;
        for (int j = 0; j < scoreList.size(); j++) {
            HoleScore currHole = scoreList.get(j);

            int stroke = 0;
            try {
                stroke = Integer.parseInt(currHole.Score);
            } catch (Exception e) {
            }

            if (stroke != 0) {
                hole++;
            }
            if(stroke != 0){
                gir = currHole.Gir;
                if (gir != null) {
                    if (gir.equals("1")) {
                        hit++;
                    }
                }
            }

        }

        return roundToTwoDecimals(hit / hole) * 100;
    }
    //设定球洞是否标准杆上果岭
    @Override
    public void setGreenInRegulation(int stroke, int putts, int penalty, int par, HoleScore holeScore) {
        // Strokes before putting are stroke - putts, and GIR needs at most par - 2. Example: par
        // 4, stroke 4, putts 2 gives 2 ≤ 2, so "1". Stroke 5 with putts 2 gives 3, so "0". A zero
        // stroke is always "0".
        if(stroke == 0 || ((stroke - putts) > (par - 2))){
            holeScore.Gir = "0";
        } else{
            holeScore.Gir = "1";
        }
    }
    // judge whether a scored hole is changed
    @Override
    public boolean isScoreChanged(HoleScore old, int score, int putt, int penalty, String dA) {
        // Old values that fail to parse count as 0. So an old empty Score compared with a new 0 is
        // not a change. DA uses Objects.equals, so two nulls are equal.
        int oldScore = 0, oldPutting = 0, oldPenalty = 0;
        try {
            oldScore = Integer.parseInt(old.Score);
        } catch (Exception e) {

        }
        try {
            oldPutting = Integer.parseInt(old.Putting);
        } catch (Exception e) {

        }
        try {
            oldPenalty = Integer.parseInt(old.Penalty);
        } catch (Exception e) {

        }
        if (score != oldScore||
                !Objects.equals(old.DA, dA) ||
                oldPutting != putt ||
                oldPenalty != penalty) {
            return true;
        } else {
            return false;
        }
    }

    // round a double value to two decimals
    public final double roundToTwoDecimals(double value) {
        // new BigDecimal(value) takes the exact binary value, then rounds HALF_UP to 2 places. For
        // example, 2/3 becomes 0.67. NaN or infinity makes the constructor throw
        // NumberFormatException, which is caught and yields 0.
        double tiepBandwidth = 0;
        try {
            BigDecimal b = new BigDecimal(value);
            tiepBandwidth = b.setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (Exception e) {
        }

        return tiepBandwidth;

    }

    /**
     * Keeps altered holes with a valid Score. Unlike filterAlteredScores, Oper is not checked and
     * scoredCount is untouched.
     */
    public MatchScore filterScoredAlters(MatchScore orgMatchScore) {
        // get the hole scores that input manually.
        MatchScore fMatchScore = new MatchScore();
        List<HoleScore> fHoleScores = new ArrayList<>();
        for (int index = 0; index < orgMatchScore.ScorecardList.size(); index++) {
            HoleScore holeScoreTemp = orgMatchScore.ScorecardList.get(index);
            if (holeScoreTemp.isAlter) {
                if (isValidScore(holeScoreTemp.Score)) {
                    fHoleScores.add(holeScoreTemp);
                }
            }
        }
        fMatchScore.Match = orgMatchScore.Match;
        fMatchScore.ScorecardList = fHoleScores;
        return fMatchScore;
    }

    /**
     * Rejects only null, "" and "0". Any other text, such as "00" or letters, is accepted.
     */
    public boolean isValidScore(String score) {
        if (score == null || score.equals("")) {
            return false;
        }
        if (score.equals("0")) {
            return false;
        } else {
            return true;
        }
    }


}
