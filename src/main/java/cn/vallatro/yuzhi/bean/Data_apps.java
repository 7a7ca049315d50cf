/*
 * Wraps a list of Items_apps in one items field, read and replaced as a whole.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 分享资料部分实体包装
public class Data_apps {
	private List<Items_apps> items;

	public List<Items_apps> getItems() {
		return items;
	}

	public void setItems(List<Items_apps> items) {
		this.items = items;
	}
}
