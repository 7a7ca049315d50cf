/*
 * Holds a list of followed people, each an Items_my with labels and articles.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 我的关注和热门关注data部分
public class Data_my {
	private List<Items_my> items;

	public List<Items_my> getItems() {
		return items;
	}

	public void setItems(List<Items_my> items) {
		this.items = items;
	}
}
