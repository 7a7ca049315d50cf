/*
 * Wraps a list of Items_track in one items field, read and replaced whole.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 足迹部分包装
public class Data_track{
	private List<Items_track> items;

	public List<Items_track> getItems() {
		return items;
	}

	public void setItems(List<Items_track> items) {
		this.items = items;
	}
}
