package com.telvitor.ble_bracelet_04.util;

import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.info.HttpInfo;
import com.telvitor.ble_bracelet_04.info.PersonalInfo;
import com.telvitor.ble_bracelet_04.info.SleepInfo;
import com.telvitor.ble_bracelet_04.info.StepInfo;
import com.telvitor.ble_bracelet_04.info.VersionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads the server's replies: {"status":int,"message":string,"data":...}.
 */
public class JsonUtil {

	/**
	 * The reply envelope; data is kept as its raw JSON text (null when absent). null when the
	 * text is not such an object.
	 */
	public static HttpInfo parseHttpCallBack(String json) {
		try {
			JSONObject object = new JSONObject(json);
			HttpInfo info = new HttpInfo();
			// If status is missing or not a number, the whole reply parses to null. org.json also
			// accepts a numeric string such as "0".
			info.setStatus(object.getInt("status"));
			// optString gives "" when message is missing.
			info.setMessage(object.optString("message"));
			Object data = object.opt("data");
			// JSON null counts as absent. An object or array keeps its JSON text, and a string
			// keeps its plain text.
			info.setData(data == null || data == JSONObject.NULL ? null : data.toString());
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The login reply's data: the account and its profile.
	 */
	public static PersonalInfo parsePersonalMessage(String data) {
		try {
			JSONObject object = new JSONObject(data);
			PersonalInfo info = new PersonalInfo();
			// One missing or mistyped field makes the whole profile null rather than partly
			// filled.
			info.setUser_id(object.getString("user_id"));
			info.setSign_key(object.getString("sign_key"));
			info.setName(object.getString("name"));
			info.setSex(object.getInt("sex"));
			info.setHeight(object.getInt("height"));
			info.setWeight(object.getInt("weight"));
			info.setBorn_year(object.getInt("born_year"));
			info.setBorn_month(object.getInt("born_month"));
			info.setBorn_day(object.getInt("born_day"));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The newest app release: version_code and the download url.
	 */
	public static VersionInfo parseVersionUpdate(String data) {
		try {
			JSONObject object = new JSONObject(data);
			VersionInfo info = new VersionInfo();
			info.setVersion_code(object.getInt("version_code"));
			info.setVersion_url(object.getString("version_url"));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A month of sleep days. deep_minute and light_minute are whole minutes, the date is
	 * "yyyy-MM-dd" as the local table keeps it. Stops at the first bad item.
	 */
	public static List<SleepInfo> parseSleepMessage(String data) {
		List<SleepInfo> list = new ArrayList<SleepInfo>();
		try {
			JSONArray array = new JSONArray(data);
			// Items parsed before a bad one are still returned. Unparsable data text gives an
			// empty list, never null.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				SleepInfo info = new SleepInfo();
				info.setDate(toDate(object.getString("date")));
				info.setDeep_minute(object.getInt("deep_minute"));
				info.setLight_minute(object.getInt("light_minute"));
				info.setQuality(object.getInt("quality"));
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * A month of step days, the date as "yyyy-MM-dd". Stops at the first bad item.
	 */
	public static List<StepInfo> parseSportMessage(String data) {
		List<StepInfo> list = new ArrayList<StepInfo>();
		try {
			JSONArray array = new JSONArray(data);
			// Items parsed before a bad one are still returned. Unparsable data text gives an
			// empty list, never null.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				StepInfo info = new StepInfo();
				info.setDate(toDate(object.getString("date")));
				info.setWalk_step(object.getInt("walk_step"));
				// JSON numbers are narrowed from double to float.
				info.setWalk_mileage((float) object.getDouble("walk_mileage"));
				info.setWalk_calorie((float) object.getDouble("walk_calorie"));
				info.setRun_step(object.getInt("run_step"));
				info.setRun_mileage((float) object.getDouble("run_mileage"));
				info.setRun_calorie((float) object.getDouble("run_calorie"));
				list.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * "2015-5-3", "2015-05-03 00:00:00" or "20150503" gives "2015-05-03": the local tables match
	 * rows by this exact text.
	 */
	private static String toDate(String date) throws ParseException {
		// Only the presence of "-" picks the pattern. parse(String) ignores text after the
		// pattern, which is how a trailing time is dropped.
		String pattern = date.contains("-") ? Constants.DATE_FORMAT : "yyyyMMdd";
		// Parsing is lenient by default, so an out-of-range month or day rolls over instead of
		// failing. Locale.US keeps ASCII digits on any device.
		SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
		return new SimpleDateFormat(Constants.DATE_FORMAT, Locale.US).format(in.parse(date));
	}
}
