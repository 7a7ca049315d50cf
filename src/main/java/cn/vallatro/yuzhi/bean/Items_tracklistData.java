/*
 * One entry in the follow list: id, title, notice and valid, all strings. valid is text rather
 * than a boolean, so any check on it has to compare strings.
 */
package cn.vallatro.yuzhi.bean;

// 关注列表中的一项
public class Items_tracklistData {
	private String id;
	private String title;
	private String notice;
	private String valid;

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

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}
}
