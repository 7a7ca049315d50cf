/*
 * Plain holder for version details: id, status, desc, name and url, all strings stored and
 * returned exactly as set, with no parsing or checks. Because status is text rather than a number
 * or boolean, any test on it has to compare strings.
 */
package cn.vallatro.yuzhi.bean;

// 版本信息
public class Data_version {
	private String id;
	private String status;
	private String desc;
	private String url;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
