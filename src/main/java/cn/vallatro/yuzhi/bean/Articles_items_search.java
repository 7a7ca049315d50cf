/*
 * Search result holding id, title, sourcename, create, img and peopleId, all as strings behind
 * plain accessors with no checks; unset fields stay null.
 */
package cn.vallatro.yuzhi.bean;

// 搜索到的文章
public class Articles_items_search {
	private String id;
	private String title;
	private String sourcename;
	private String create;
	private String img;
	/**
	 * Stored as text like id; nothing here checks that it matches any record.
	 */
	private String peopleId;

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

	public String getSourcename() {
		return sourcename;
	}

	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}

	public String getCreate() {
		return create;
	}

	public void setCreate(String create) {
		this.create = create;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getPeopleId() {
		return peopleId;
	}

	public void setPeopleId(String peopleId) {
		this.peopleId = peopleId;
	}
}
