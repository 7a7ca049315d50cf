/*
 * Carries a single Items_article under items, which groups the article, person, tags and related
 * entries.
 */
package cn.vallatro.yuzhi.bean;

// 文章里面的包装写新闻详情里面data节点解释RelatesItem
public class Data_article{
	private Items_article items;

	public Items_article getItems() {
		return items;
	}

	public void setItems(Items_article items) {
		this.items = items;
	}
}
