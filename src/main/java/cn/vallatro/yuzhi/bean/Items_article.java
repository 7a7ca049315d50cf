/*
 * Groups the parts of one article detail: the article record, one People_items_data_article, a
 * list of tags and a list of related items. Every field starts null and is filled only through its
 * setter, so readers must allow for any part being absent.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 文章里面的data_Itme
public class Items_article {
	private Article_items_data_article article;
	private People_items_data_article people;
	private List<Tags_items_data_article> tags;
	/**
	 * Related entries are kept apart from tags and stay null until setRelates runs.
	 */
	private List<Relates_items_article> relates;

	public List<Relates_items_article> getRelates() {
		return relates;
	}

	public void setRelates(List<Relates_items_article> relates) {
		this.relates = relates;
	}

	public Article_items_data_article getArticle() {
		return article;
	}

	public void setArticle(Article_items_data_article article) {
		this.article = article;
	}

	public People_items_data_article getPeople() {
		return people;
	}

	public void setPeople(People_items_data_article people) {
		this.people = people;
	}

	public List<Tags_items_data_article> getTags() {
		return tags;
	}

	public void setTags(List<Tags_items_data_article> tags) {
		this.tags = tags;
	}

}
