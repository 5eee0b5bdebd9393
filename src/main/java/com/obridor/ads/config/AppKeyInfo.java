/*
 * Holds one ad source's app key entry from the SDK config: parse reads ad_source, third_appkey and
 * class_name from a JSON string, and SdkConfig builds one per appkeys element.
 */
package com.obridor.ads.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投放渠道配置
 */
public final class AppKeyInfo {

	//投放渠道
	private int adSource;
	//第三方key
	private String thirdAppkey;
	private String className;

	public final String getThirdAppkey() {
		return thirdAppkey;
	}

	/**
	 * Empty input returns before any field is set, so a fresh instance keeps 0 and null; missing
	 * keys give 0 and empty strings.
	 */
	public final void parse(String data){
		try {
			if (TextUtils.isEmpty(data)) return;
			JSONObject dataObject = new JSONObject(data);
			adSource = dataObject.optInt("ad_source");
			thirdAppkey = dataObject.optString("third_appkey");
			className = dataObject.optString("class_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final String getClassName() {
		return className;
	}

	@Override
	public final String toString() {
		return "ad_source = " + adSource + "; " + "third_appkey = " + thirdAppkey + "; " + "class_name = " + className;
	}
}
