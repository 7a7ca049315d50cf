/*
 * Holds the follow list as Items_tracklistData entries; the list stays null until a setter stores
 * one.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 关注列表data部分
public class Data_tracklist {
	private List<Items_tracklistData> items;

	public List<Items_tracklistData> getItems() {
		return items;
	}

	public void setItems(List<Items_tracklistData> items) {
		this.items = items;
	}
}
