/*
 * Base for the stat list adapters. Its formatDate turns an eight-digit date such as "20150307"
 * into "2015/03/07", and returns empty text when parsing fails.
 */
package app.dallania;

import android.widget.BaseAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class StatBaseAdapter extends BaseAdapter {

	public SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMdd");
	public SimpleDateFormat displayFormat = new SimpleDateFormat(
			"yyyy/MM/dd");

	public String formatDate(String original) {
		try {
			Date date = parseFormat.parse(original);
			return displayFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
