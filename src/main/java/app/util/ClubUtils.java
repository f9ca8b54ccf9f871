/*
 * Converts golf club codes into result codes and display names. Club type numbers map to localized
 * category names, and a club's name is found by its type plus model id in the static clubs list,
 * which must be filled before lookups. Numeric text arguments are parsed with Integer.parseInt, so
 * non-numeric input throws.
 */
package app.util;

import com.caldelio.Smarthelper.R;
import com.caldelio.Smarthelper.beans.Clubs;
import com.caldelio.Smarthelper.config.SmartHelperApplication;

import java.util.List;

public class ClubUtils {
	/**
	 * Shared list of club groups; findClubName reads it without a null check, so it must be set
	 * first.
	 */
	public static List<Clubs> clubs;

	/**
	 * 获取球的结果代码
	 */
	public static int parseResultCode(String result) {
		// "-2" gives 2, "-1" gives 0, and every other number gives 1.
		int temp = 1;
		int res = Integer.parseInt(result);
		switch (res) {
			case -2: {
				temp = 2;
				break;
			}
			case -1: {
				temp = 0;
				break;
			}
		}
		return temp;
	}

	/**
	 * 获取球的描述
	 */
	public static String getStatusText(int status) {
		// Types 1 to 5 map to wood, iron, putter, wedge and hybrid; any other value yields an
		// empty string.
		String resultNum = "";
		switch (status) {

			case 1: {
				resultNum = SmartHelperApplication.getAppContext().getString(R.string.club_type_wood);
				break;
			}
			case 2: {
				resultNum = SmartHelperApplication.getAppContext().getString(R.string.club_type_iron);
				break;
			}
			case 3: {
				resultNum = SmartHelperApplication.getAppContext().getString(R.string.club_type_putter);
				break;
			}
			case 4: {
				resultNum = SmartHelperApplication.getAppContext().getString(R.string.club_type_wedge);
				break;
			}
			case 5: {
				resultNum = SmartHelperApplication.getAppContext().getString(R.string.club_type_hybrid);
				break;
			}
		}
		return resultNum;
	}

	/**
	 * 获取club的名字
	 */
	public static String findClubName(int type, int id) {
		// Uses the first group whose type matches, pairing names and ids by position; e.g. ids [3,
		// 5] with names ["A", "B"] return "B" for id 5. No match returns "".
		for (int i = 0; i < clubs.size(); i++) {
			if (clubs.get(i).type == type) {
				List<String> nameList = clubs.get(i).name;
				List<Integer> idList = clubs.get(i).id;
				for (int j = 0; j < nameList.size(); j++) {
					if (idList.get(j) == id) {
						return nameList.get(j);
					}
				}
			}
		}
		return "";
	}

	/**
	 * 根据类型和型号ID获取球杆名称
	 */
	public static String findClubNameByText(String type, String id) {
		return findClubName(Integer.parseInt(type), Integer.parseInt(id));
	}



}
