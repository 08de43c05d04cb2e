/*
 * Parses a JSON array string into maps, renaming each field from a server key to a list-item key,
 * and appends the maps to a list. Sizes taken before and after each getlistItems call let
 * numberofadd report how many items that call added, so numberofadd must follow it.
 */
package com.fentavia.tools;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:解析JSON，并添加到列表中
 * 
 * 传入json格式和数组列表项,自动放到一个MAp<String, Object>的listItems列表中
 * 
 */
public class JSONResolve {
	/** 调用getlistItems()前经行赋值 */
	private List<Map<String, Object>> listItems;
	// 获取的数据
	private String result;
	// 服务器中json的名字
	private String Resultname[];
	// listItem中的项目
	private String Itemname[];
	private int start;
	private int end;

	public JSONResolve(String result, String[] Resultname, String[] Itemname) {
		this.result = result;
		this.Resultname = Resultname;
		this.Itemname = Itemname;
		listItems = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Rows are appended to the caller's list in place, and that same list is returned.
	 */
	public JSONResolve(String result, String[] Resultname, String[] Itemname,
			List<Map<String, Object>> listItems) {
		this.result = result;
		this.listItems = listItems;
		this.Resultname = Resultname;
		this.Itemname = Itemname;
	}

	/** 返回添加后的listItems */
	public List<Map<String, Object>> getlistItems() {
		start = listItems.size();
		try {
			JSONArray jSONArray = new JSONArray(result);
			for (int i = 0; i < jSONArray.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject json_data = jSONArray.getJSONObject(i);
				for (int j = 0; j < Resultname.length; j++) {
					// Keys pair by index: Resultname {"title"} with Itemname {"name"} stores the
					// object's "title" under "name". A missing key throws and ends parsing,
					// keeping earlier rows but not this map.
					map.put(Itemname[j], json_data.getString(Resultname[j]));
				}
				listItems.add(map);
			}
		} catch (JSONException e) {
			Log.e("JSONEception", "解析错误-->" + e.toString());
			Log.e("JSONEception", "解析错误-->" + result);
		} catch (Exception e) {
			Log.e("err", "==>" + e.toString());
		}
		end = listItems.size();
		return listItems;
	}

	/** 返回添加条目数 */
	public int numberofadd() {
		int number = end - start;
		return number;
	}
}
