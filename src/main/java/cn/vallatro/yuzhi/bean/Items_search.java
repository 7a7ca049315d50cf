/*
 * Holds the two result lists of a search, people and articles; each stays null until its own
 * setter runs.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 搜索部分实体包装
public class Items_search {
	private List<Peoples_items_search> peoples;

	public List<Peoples_items_search> getPeoples() {
		return peoples;
	}

	public void setPeoples(List<Peoples_items_search> peoples) {
		this.peoples = peoples;
	}

	/**
	 * Declared after the people accessors, but it is an ordinary field like peoples.
	 */
	private List<Articles_items_search> articles;

	public List<Articles_items_search> getArticles() {
		return articles;
	}

	public void setArticles(List<Articles_items_search> articles) {
		this.articles = articles;
	}
}
