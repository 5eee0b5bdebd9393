/*
 * Parses one entry of the config's datas array: the public bat_placement_id and its placements,
 * each parsed into a PlacementInfo in array order.
 */
package com.obridor.ads.config;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告位列表
 */
public final class PlacementGroup {
	//对外的广告位标识
	private String placementId;

	//广告位信息列表
	private List<PlacementInfo> placements;

	public final String getPlacementId() {
		return placementId;
	}

	public final void parse(String data){
		try {
			if (TextUtils.isEmpty(data)) return;
			JSONObject jsonObject = new JSONObject(data);
			placementId = jsonObject.optString("bat_placement_id");
			JSONArray placementArray = jsonObject.optJSONArray("placements");
			// A missing or empty placements array returns before the list is touched, so
			// getPlacements stays null on a fresh group. A JSONException in the loop keeps the
			// entries already added.
			if (placementArray == null || placementArray.length() <= 0) return;
			if (placements == null) {
				placements = new ArrayList<PlacementInfo>();
			} else {
				placements.clear();
			}
			for (int i = 0, size = placementArray.length(); i < size; i++) {
				String contentObject = placementArray.getString(i);
				PlacementInfo info = new PlacementInfo();
				info.parse(contentObject);
				placements.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public final List<PlacementInfo> getPlacements() {
		return placements;
	}
}
