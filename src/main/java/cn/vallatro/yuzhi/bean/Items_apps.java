/*
 * One recommended app: name, description, image address and link, all plain strings. Setters store
 * values as given and nothing is checked, so any field may be null when it was never set.
 */
package cn.vallatro.yuzhi.bean;

// 推荐的应用
public class Items_apps {
	private String name;
	private String desc;
	private String img;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
