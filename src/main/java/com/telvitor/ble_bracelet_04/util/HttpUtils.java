package com.telvitor.ble_bracelet_04.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.telvitor.ble_bracelet_04.R;
import com.telvitor.ble_bracelet_04.constant.Constants;
import com.telvitor.ble_bracelet_04.db.SleepDB;
import com.telvitor.ble_bracelet_04.db.StepDB;
import com.telvitor.ble_bracelet_04.info.HttpInfo;
import com.telvitor.ble_bracelet_04.info.SleepInfo;
import com.telvitor.ble_bracelet_04.info.StepInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Calls to the app's server. Every call is a form POST to Constants.HTTP_URL_MAIN plus the
 * call's "g=Api&m=User&a=..." and blocks until the reply, so it runs off the main thread. The
 * reply text is returned as it is, or Constants.HTTP_WRONG_CALL_BACK ("-1") when the call
 * fails and Constants.HTTP_TIME_OUT ("-2") when the server cannot be reached; never null.
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	/**
	 * In milliseconds: up to 5 s to connect and 10 s for each wait on a read.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 10000;

	/**
	 * matches() needs the whole text to fit, so a leading "+" or a country code fails.
	 */
	private static final Pattern PHONE_NUMBER = Pattern.compile("1\\d{10}");

	/**
	 * A mobile number: 11 digits starting with 1.
	 */
	public static boolean isPhoneNumber(String phone) {
		return phone != null && PHONE_NUMBER.matcher(phone).matches();
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text; the sign is md5("smartphone" + sign key).
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// A null text throws NullPointerException here.
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Two lower-case digits per byte give 32 characters in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must support MD5 and UTF-8, so these catches are not expected to
			// run.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Toasts the text for a server status other than 0. The numbers follow the order of the
	 * http_error_* texts.
	 */
	public static void showErrorCause(Context context, int status) {
		int resId;
		// Status 0 means success and falls to default like any unknown status: it is logged and
		// nothing is shown.
		switch (status) {
		case 1:
			resId = R.string.http_error_product_key_wrong;
			break;
		case 2:
			resId = R.string.http_error_sign_wrong_toast;
			break;
		case 3:
			resId = R.string.http_error_user_id_wrong;
			break;
		case 4:
			resId = R.string.http_error_phone_registed;
			break;
		case 5:
			resId = R.string.http_error_identify_code_wrong;
			break;
		case 6:
			resId = R.string.http_error_identify_code_overdue;
			break;
		case 7:
			resId = R.string.http_error_phone_not_register;
			break;
		case 8:
			resId = R.string.http_error_password_wrong;
			break;
		case 9:
			resId = R.string.http_error_old_password_wrong;
			break;
		case 10:
			resId = R.string.http_error_get_identify_wrong;
			break;
		case 11:
			resId = R.string.http_error_no_data_by_this_month;
			break;
		default:
			Log.e(TAG, "unknown status " + status);
			return;
		}
		// This must run on the main thread, as ToastNoRepeatUtil requires.
		ToastNoRepeatUtil.show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static String postLoginMessage(String phone, String password) {
		Map<String, String> params = newParams();
		params.put("phone", phone);
		params.put("password", password);
		return post(Constants.HTTP_URL_LOGIN, params);
	}

	/**
	 * Asks the server to send an SMS code; type "1" for register, "2" for a password reset.
	 */
	public static String postGetIdentifyCodeMessage(String phone, String type) {
		Map<String, String> params = newParams();
		params.put("phone", phone);
		params.put("type", type);
		return post(Constants.HTTP_URL_GET_IDENTIFY_CODE, params);
	}

	/**
	 * born_date is "yyyy-MM-dd".
	 */
	public static String postRegisterMessage(String name, String phone, String code, String password,
			String sex, String height, String weight, String born_date) {
		Map<String, String> params = newParams();
		params.put("name", name);
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", password);
		params.put("sex", sex);
		params.put("height", height);
		params.put("weight", weight);
		// The form key is "birthday", not "born_date".
		params.put("birthday", born_date);
		return post(Constants.HTTP_URL_REGISTER, params);
	}

	public static String postResetPasswordMessage(String phone, String code, String password) {
		Map<String, String> params = newParams();
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", password);
		return post(Constants.HTTP_URL_RESET_PASSWORD, params);
	}

	public static String postChangePasswordMessage(String user_id, String sign, String old_password,
			String new_password) {
		Map<String, String> params = newParams();
		params.put("user_id", user_id);
		params.put("sign", sign);
		params.put("old_password", old_password);
		params.put("new_password", new_password);
		return post(Constants.HTTP_URL_CHANGE_PASSWORD, params);
	}

	/**
	 * born_date is "yyyyMMdd".
	 */
	public static String postPersonalMessage(String user_id, String sign, int height, int weight, int sex,
			String born_date) {
		Map<String, String> params = newParams();
		params.put("user_id", user_id);
		params.put("sign", sign);
		params.put("height", String.valueOf(height));
		params.put("weight", String.valueOf(weight));
		params.put("sex", String.valueOf(sex));
		params.put("birthday", born_date);
		return post(Constants.HTTP_URL_CHANGE_BASEINFO, params);
	}

	/**
	 * The stored sleep days of a month, given as "yyyyMM".
	 */
	public static String postGetSleepMessage(String user_id, String sign, String month) {
		Map<String, String> params = newParams();
		params.put("user_id", user_id);
		params.put("sign", sign);
		params.put("month", month);
		return post(Constants.HTTP_URL_GET_SLEEP, params);
	}

	/**
	 * The stored step days of a month, given as "yyyyMM".
	 */
	public static String postGetSportMessage(String user_id, String sign, String month) {
		Map<String, String> params = newParams();
		params.put("user_id", user_id);
		params.put("sign", sign);
		params.put("month", month);
		return post(Constants.HTTP_URL_GET_SPORT, params);
	}

	/**
	 * The newest release of the app with this package name.
	 */
	public static String postGetAppUpdate(String packageName) {
		Map<String, String> params = newParams();
		params.put("package", packageName);
		return post(Constants.HTTP_URL_APP_VERSION, params);
	}

	/**
	 * Uploads, on its own thread, the sleep days before date ("yyyy-MM-dd") that are not uploaded
	 * yet, one request a day, and marks each day the server accepted.
	 */
	public static void uploadSleep(final Context context, final String date, final SharedPreferenceUtil sp) {
		// post() blocks, so the upload runs on its own thread. The caller returns at once and gets
		// no result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SleepDB db = new SleepDB(context);
				List<SleepInfo> list = db.selectSleepByNotUpload(date);
				for (SleepInfo info : list) {
					Map<String, String> params = newParams();
					params.put("user_id", sp.getUserId());
					params.put("sign", md5(Constants.HTTP_SIGN_HEAD + sp.getSignKey()));
					params.put("mac", sp.getBoundMac());
					params.put("date", info.getDate());
					params.put("deep_sleep", String.valueOf(info.getDeep_minute()));
					params.put("light_sleep", String.valueOf(info.getLight_minute()));
					params.put("quality", String.valueOf(info.getQuality()));
					// A day the server did not accept keeps its mark unset and is sent again on a
					// later call; the loop goes on with the next day.
					if (isSuccess(post(Constants.HTTP_URL_POST_SLEEP, params))) {
						db.updateUploadTimes(info.getDate(), 1);
					}
				}
				db.close();
			}
		}).start();
	}

	/**
	 * Uploads, on its own thread, the step days before date ("yyyy-MM-dd") that are not uploaded
	 * yet, one request a day, and marks each day the server accepted.
	 */
	public static void uploadSport(final Context context, final String date, final SharedPreferenceUtil sp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StepDB db = new StepDB(context);
				List<StepInfo> list = db.selectStepByNotUpload(date);
				for (StepInfo info : list) {
					Map<String, String> params = newParams();
					params.put("user_id", sp.getUserId());
					params.put("sign", md5(Constants.HTTP_SIGN_HEAD + sp.getSignKey()));
					params.put("mac", sp.getBoundMac());
					params.put("date", info.getDate());
					params.put("step_walk", String.valueOf(info.getWalk_step()));
					params.put("mileage_walk", String.valueOf(info.getWalk_mileage()));
					params.put("calorie_walk", String.valueOf(info.getWalk_calorie()));
					params.put("step_run", String.valueOf(info.getRun_step()));
					params.put("mileage_run", String.valueOf(info.getRun_mileage()));
					params.put("calorie_run", String.valueOf(info.getRun_calorie()));
					// A day the server did not accept keeps its mark unset and is sent again on a
					// later call.
					if (isSuccess(post(Constants.HTTP_URL_POST_SPORT, params))) {
						db.updateUploadTimes(info.getDate(), 1);
					}
				}
				db.close();
			}
		}).start();
	}

	/**
	 * Posts the parameters form-encoded in the given encoding and returns the reply text, "-1"
	 * when the call fails or "-2" when the server cannot be reached. A null value is sent empty.
	 */
	public static String submitPostData(String url, Map<String, String> params, String encoding) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				// URLEncoder turns a space into "+" and "&" into "%26", so "a b&c" goes out as
				// "a+b%26c" and cannot split the form.
				body.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(value, encoding));
			}
			// The byte length is taken after encoding because fixed-length streaming needs the
			// exact count.
			byte[] data = body.toString().getBytes(encoding);

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The bytes written must match this count exactly, or the request fails with an
			// IOException.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out;
			try {
				// The connection opens here. A failure at this point (no network, refused, connect
				// timeout) is reported as unreachable ("-2"), not as "-1".
				out = conn.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "cannot reach " + url + ": " + e);
				return Constants.HTTP_TIME_OUT;
			}
			out.write(data);
			out.close();

			// Any other status, even another 2xx, counts as a failed call.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, url + " answered " + conn.getResponseCode());
				return Constants.HTTP_WRONG_CALL_BACK;
			}
			return readText(conn.getInputStream(), encoding);
		} catch (SocketTimeoutException e) {
			Log.e(TAG, url + " timed out: " + e);
			return Constants.HTTP_TIME_OUT;
		} catch (IOException e) {
			Log.e(TAG, url + " failed: " + e);
			return Constants.HTTP_WRONG_CALL_BACK;
		} finally {
			// Runs on every return, including the early "-2" above.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Every call to the app's server carries the product key.
	 */
	private static Map<String, String> newParams() {
		// A HashMap gives no fixed parameter order in the body.
		Map<String, String> params = new HashMap<String, String>();
		params.put("product_key", Constants.HTTP_PRODUCT_KEY);
		return params;
	}

	private static String post(String call, Map<String, String> params) {
		// The call text is appended as it is; no "?" or "&" is added between the two parts.
		return submitPostData(Constants.HTTP_URL_MAIN + call, params, "utf-8");
	}

	private static boolean isSuccess(String reply) {
		// Failure codes ("-1", "-2") and non-JSON replies are rejected before parsing; post()
		// never returns null.
		if (!reply.startsWith("{") || !reply.endsWith("}")) {
			return false;
		}
		HttpInfo info = JsonUtil.parseHttpCallBack(reply);
		return info != null && info.getStatus() == 0;
	}

	private static String readText(InputStream in, String encoding) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		// Decoding once after all bytes are in keeps a multi-byte character split across two
		// 1024-byte reads intact.
		return bytes.toString(encoding);
	}
}
