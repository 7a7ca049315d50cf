/*
 * Holds the feedback list, each entry an Items_comment that carries its own replies.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 意见反馈data部分
public class Data_comment {
	private List<Items_comment> items;

	public List<Items_comment> getItems() {
		return items;
	}

	public void setItems(List<Items_comment> items) {
		this.items = items;
	}
}
