/*
 * Person tag shown with an article: id, name, image and subscribe value. Unlike
 * People_items_data_article it has no label list, and subscribe is also kept as a string.
 */
package cn.vallatro.yuzhi.bean;

// 文章相关人物标签
public class Tags_items_data_article {
	private String id;
	private String name;
	private String img;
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

	public String getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(String subscribe) {
		this.subscribe = subscribe;
	}
}
