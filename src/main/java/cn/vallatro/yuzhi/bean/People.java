/*
 * Person attached to a home-page news item: id, name, image and label. Here label is one string,
 * while People_items_data_article keeps labels as a list.
 */
package cn.vallatro.yuzhi.bean;

// 首页新闻中的人物
public class People {
	private String id;
	private String img;
	private String label;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
