/*
 * Holds a single Items_search object rather than a list, unlike the other data holders.
 */
package cn.vallatro.yuzhi.bean;

// 搜索data部分
public class Data_search {
	private Items_search items;

	public Items_search getItems() {
		return items;
	}

	public void setItems(Items_search items) {
		this.items = items;
	}
}
