/*
 * One followed person: id, title, image, a list of label strings, notice text and a list of
 * Articles_items_my. Lists are stored and returned as the same objects, so changing a returned
 * list changes this bean, and an unset list is null rather than empty.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 关注的人物
public class Items_my {
	private String id;
	private String title;
	private String img;
	/**
	 * A list of strings here, whereas People keeps its label as a single string.
	 */
	private List<String> label;
	private String notice;
	private List<Articles_items_my> articles;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public List<String> getLabel() {
		return label;
	}

	public void setLabel(List<String> label) {
		this.label = label;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public List<Articles_items_my> getArticles() {
		return articles;
	}

	public void setArticles(List<Articles_items_my> articles) {
		this.articles = articles;
	}
}
