package com.caldelio.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * build a request json string, convert vo(value object) to json format
 * 
 */
public class JsonRequestBuilder {

	/**
	 * Shared map that every buildRequest call clears and refills.
	 */
	public static HashMap<String, String> params = new HashMap<String, String>();

	/***
	 * build request
	 * 
	 * @param args
	 * @param values
	 * @param type
	 * @return
	 */
	public static String buildRequest(String[] args, String[] values,
			String type) {
		// Example: args {"a","b"}, values {"1","2"}, type "t" give {"t":{"a":"1","b":"2"}}. values
		// needs at least args.length items, or the exception is caught and null returned. A
		// repeated key appears twice, both times with its last value.
		try {
			if (params.size() != 0) {
				params.clear();
			}
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < args.length; i++) {
				params.put(args[i], values[i]);
			}
			sb.append(formatParamsEntry(args, type));
			return wrapInBraces(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * convert value object to json,field using "expose" annotation,if a data field without "expose" annotation,it be ignored
	 * @param target
	 * @param type
	 * @return
	 */
	public static String toExposedJson(Object target, String type){
		// Output has the shape {"type": object}, with only @Expose fields.
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put(type, target);
		return gson.toJson(map);
	}

	/***
	 * to json,all fields included
	 * 
	 * @param target model object
	 * @param type
	 * @return
	 */
	public static String toJson(Object target, String type) {
		Gson gson = new Gson();
		Map<String, Object> map = new HashMap<String, Object>();
		// Output has the shape {"type": object}, with every field.
		map.put(type, target);
		return gson.toJson(map);
	}

	/** "key":{value}, followed by a comma unless it is the last entry */
	public static String formatObjectEntry(String key, String value,
			boolean isOver) {
		StringBuffer sb = new StringBuffer();
		sb.append('"');
		sb.append(key);
		sb.append('"');
		sb.append(":");
		sb.append("{");
		sb.append(value);
		sb.append("}");

		if (!isOver) {
			sb.append(',');
		}
		return sb.toString();
	}

	public static String formatParamsEntry(String[] Params, String type) {
		StringBuffer sb = new StringBuffer();
		sb.append(joinParamEntries(Params, params));
		// isOver is always true, so the single object entry gets no trailing comma.
		return formatObjectEntry(type, sb.toString(), true);
	}

	public static String wrapInBraces(String entries) {
		StringBuffer sb = new StringBuffer();
		sb.append("{").append(entries).append("}");
		return sb.toString();
	}

	public static String joinParamEntries(String[] Params,
			HashMap<String, String> params) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < Params.length; i++) {
			boolean isOver = false;
			// Every entry but the last gets a comma; an empty array yields an empty object body.
			isOver = i == Params.length - 1 ? true : false;
			String key = Params[i];
			String value = params.get(key);
			sb.append(formatStringEntry(key, value, isOver));
		}
		return sb.toString();
	}

	/** "key":"value", followed by a comma unless it is the last entry */
	public static String formatStringEntry(String key, String value,
			boolean isOver) {
		StringBuffer sb = new StringBuffer();
		sb.append('"');
		sb.append(escapeJson(key));
		sb.append('"');
		sb.append(":");
		sb.append('"');
		// Key and value are escaped for JSON; a key missing from the map gives the quoted text
		// "null".
		sb.append(escapeJson(value));
		sb.append('"');

		if (!isOver) {
			sb.append(',');
		}
		return sb.toString();
	}

	private static String escapeJson(String s) {
		String str = String.valueOf(s);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '"': out.append("\\\""); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

}
