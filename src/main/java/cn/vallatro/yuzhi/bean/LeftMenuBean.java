/*
 * Parses a JSON menu response into a success flag and a list of menu entries. getBean reads
 * data.items, copies icon, type, name and uri into each MemuItem, and keeps only entries whose
 * type equals TYPE_WEBVIEW. It returns null when the content is null, when data is missing, or
 * when anything in the parse throws.
 */
package cn.vallatro.yuzhi.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeftMenuBean {
	public boolean success;
	public List<MemuItem> items;
	public static final int TYPE_WEBVIEW = 2;
	
	public static LeftMenuBean getBean(String content){
		if (content == null) {
			return null;
		}
		try {
			LeftMenuBean bean = new LeftMenuBean();
			// items starts empty, so a data object with no items array yields a bean with an empty
			// list rather than null.
			bean.items = new ArrayList<LeftMenuBean.MemuItem>();
			JSONObject jsonObject = new JSONObject(content);
			bean.success = jsonObject.optBoolean("success",false);
			JSONObject dataObject = jsonObject.optJSONObject("data");
			if (dataObject == null) {
				return null;
			}
			JSONArray itemArray = dataObject.optJSONArray("items");
			if (itemArray != null) {
				int size = itemArray.length();
				for (int i = 0; i < size; i++) {
					// A non-object element makes itemObj null; the next line then throws and the
					// catch makes getBean return null.
					JSONObject itemObj = itemArray.optJSONObject(i);
					MemuItem item = new MemuItem();
					item.icon = itemObj.optString("icon");
					item.type =itemObj.optInt("type");
					item.name = itemObj.optString("name");
					item.uri = itemObj.optString("uri");
					
					// Only type 2 entries are kept; for entries of types 1, 2 and 3 the list ends
					// with just the second.
					if (LeftMenuBean.TYPE_WEBVIEW ==item.type) {
						bean.items	.add(item);
					}
				}
			}
			
			return bean;
		} catch (Exception e) {
			
		}
		
		return null;
	}
	
	public static class MemuItem{
		public String icon;
		public int type;
		public String name;
		public String uri;

	}
}
