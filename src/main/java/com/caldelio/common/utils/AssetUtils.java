/*
 * Reads a whole asset text file line by line, giving each line, the last included, a trailing
 * \r\n; on any failure it prints the trace and returns an empty string.
 */
package com.caldelio.common.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AssetUtils {

	public static String readAssetText(String fileName,Context context) {
		try (InputStreamReader inputReader = new InputStreamReader(context
																	.getResources().getAssets()
																	.open(fileName));
				BufferedReader bufReader = new BufferedReader(inputReader)) {
		String line = "";
		String Result = "";
		// readLine drops the original line endings, so lines "a" and "b" become "a\r\nb\r\n".
		while ((line = bufReader.readLine()) != null)
			Result = Result + line +"\r\n";
		return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
