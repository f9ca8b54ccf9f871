package com.caldelio.Smarthelper.team.watchscore.beans;

import java.io.Serializable;

/**
 * One hole of the landscape card: par, strokes, putts, penalties, green hit and tee-shot
 * direction.
 */
public class LandScapeScoresBean implements Serializable {

	public static final int NONE = 0;//正中
	
	public static final int FARIWAY = 1;//过道

	public static final int LEFT = -1;//左边

	public static final int RIGHT = -2;//右边
	
	public String holeSerial;// 球道码
	
	public int holePar;// 球道par数

	public int scores;// 成绩

	public int puts;//推杆次数

	public int pleantys;//罚杆数

	public boolean gir;//是否果岭： false->非果岭 true->果岭
	
	public int recordType;// 0,1-> Par; 规定: 推杆<par：从0到4. 推杆=par: 5   推杆>par: 6， 特殊处理用于区别:6/0，而非球道码
	
	/**
	 * Takes one of the constants above: NONE, FARIWAY, LEFT or RIGHT.
	 */
	public int hitDirection;//球击中的方向: 0 -> 正中， 1 -> 过道， -1 -> 左边， -2 -> 右边
	
	//过道(1)  数字为0(正中):  (eg:6/0)
	//左右需要区分     左 （-1）   右 （-2）
}
