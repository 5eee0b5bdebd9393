/*
 * Parses one placement entry: the ad source id, placement type, third-party placement id and class
 * name. It reads them with opt getters, so missing keys give 0 or empty strings.
 */
package com.obridor.ads.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位具体信息
 */
public final class PlacementInfo {

	//投放渠道id
	private int adSource;
	//投放渠道placementId
	private String thirdPlacementId;
	//广告状态
	private PlacementStatus status;
	//广告类型
	private int placementType;
	private String className;

	public final int getAdSource(){
		return adSource;
	}

	public final void parse(String content){
		try {
			if (TextUtils.isEmpty(content)) return;
			JSONObject jsonObject = new JSONObject(content);
			adSource = jsonObject.optInt("ad_source");
			// Status is replaced on each parse; getStatus also creates one lazily, so it never
			// returns null.
			status = new PlacementStatus();

			placementType = jsonObject.optInt("placement_type");
			thirdPlacementId = jsonObject.optString("third_placement_id");
			className = jsonObject.optString("class_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inner class with no state of its own: both checks read the enclosing info's adSource.
	 */
	public final class PlacementStatus{

		public final boolean isReady(){
			return adSource == 5;
		}

		public final boolean isExpired(){
			return adSource == 6;
		}
	}

	public final PlacementStatus getStatus() {
		if(status == null) return status = new PlacementStatus();
		return status;
	}

	public final int getPlacementType() {
		return placementType;
	}

	public final String getThirdPlacementId() {
		return thirdPlacementId;
	}

	public final String getClassName() {
		return className;
	}
}
