/*
 * Person an article belongs to: id, name, image, a list of labels and a subscribe value.
 * Peoples_items_search extends this class without adding fields, so a field changed here changes
 * that type too. subscribe is a string, not a boolean.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 文章所属人物
public class People_items_data_article {
	private String id;
	private String name;
	private String img;
	private List<String> label;
	private String subscribe;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}
}
