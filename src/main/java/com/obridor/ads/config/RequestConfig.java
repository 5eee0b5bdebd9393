/*
 * Holds request tuning values from the config's info object: request amount, a default timeout and
 * per-source timeouts, concurrency time and count, and cache lifetime. parse fills them, and
 * getTimeout picks the timeout for an ad source.
 */
package com.obridor.ads.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置相关的参数
 */
public final class RequestConfig {
	/**
	 * 请求数量，默认1
	 */
	private int reqAmount = 1;
	/**
	 * Per-source timeouts are numbered by ad source; there is no field for source 4.
	 */
	private int reqTimeout;
	private int reqTimeout1;
	private int reqTimeout2;
	private int reqTimeout3;
	private int reqTimeout5;
	private int reqTimeout6;
	private int reqTimeout7;

	private int concTime;
	private int concCount;

	/**
	 * 请求配置缓存过期时间
	 */
	private int cacheTime = 1*60*60*1000;

	public final int getReqAmount() {
		return reqAmount;
	}

	public final void parse(String str){
		try {
			// Empty input leaves the defaults: amount 1, cache time 3,600,000 ms, everything else
			// 0.
			if (TextUtils.isEmpty(str)) return;
			JSONObject jsonObject = new JSONObject(str);
			this.reqAmount = jsonObject.optInt("req_amount", 1);
			this.reqTimeout = jsonObject.optInt("req_timeout");
			this.reqTimeout1 = jsonObject.optInt("req_timeout_1");
			this.reqTimeout2 = jsonObject.optInt("req_timeout_2");
			this.reqTimeout3 = jsonObject.optInt("req_timeout_3");
			this.reqTimeout5 = jsonObject.optInt("req_timeout_5");
			this.reqTimeout6 = jsonObject.optInt("req_timeout_6");
			this.reqTimeout7 = jsonObject.optInt("req_timeout_7");
			// A missing cfg_cache_time falls back to the same one-hour value as the field
			// initializer, so an info object without it keeps 3,600,000.
			this.cacheTime = jsonObject.optInt("cfg_cache_time",1000 * 60 * 60);
			this.concTime = jsonObject.optInt("conc_time", 0);
			this.concCount = jsonObject.optInt("conc_count", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final int getReqTimeout() {
		return reqTimeout;
	}

	public final int getReqTimeout1() {
		return reqTimeout1;
	}

	public final int getReqTimeout2() {
		return reqTimeout2;
	}

	public final int getReqTimeout3() {
		return reqTimeout3;
	}

	public final int getReqTimeout5() {
		return reqTimeout5;
	}

	public final int getReqTimeout6() {
		return reqTimeout6;
	}

	public final int getReqTimeout7() {
		return reqTimeout7;
	}

	/**
	 * Load timeout in ms for an ad source: req_timeout_<source> when set, else req_timeout; 0 is none.
	 */
	public final int getTimeout(int adSource) {
		// Index i holds req_timeout_i, and indexes 0 and 4 have no key. Example: with req_timeout
		// 5000 and req_timeout_3 2000, source 3 gets 2000. Source 4, source 9 or an unset
		// req_timeout_3 gets 5000.
		int[] bySource = {0, reqTimeout1, reqTimeout2, reqTimeout3, 0, reqTimeout5, reqTimeout6, reqTimeout7};
		int timeout = adSource > 0 && adSource < bySource.length ? bySource[adSource] : 0;
		return timeout > 0 ? timeout : reqTimeout;
	}

	public final int getCacheTime() {
		return cacheTime;
	}

	public final int getConcCount() {
		return concCount;
	}

	public final int getConcTime() {
		return concTime;
	}

	@Override
	public final String toString() {
		return "req_amount = "+reqAmount +"; "+"req_timeout = "+reqTimeout+" conc_time = "+concTime+" conc_count = "+concCount;
	}
}
