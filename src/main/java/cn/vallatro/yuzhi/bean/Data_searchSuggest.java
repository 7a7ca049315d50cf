/*
 * Holds the list of suggested search terms; each entry carries only one keyword string, stored and
 * returned as given.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 搜索热词data部分
public class Data_searchSuggest {
	private List<Items_searchSuggest> items;

	public List<Items_searchSuggest> getItems() {
		return items;
	}

	public void setItems(List<Items_searchSuggest> items) {
		this.items = items;
	}
}
