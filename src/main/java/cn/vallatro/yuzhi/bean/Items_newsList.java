/*
 * One entry in a person's news list: id, title, preview text, source name, news date and creation
 * time, all strings. Dates are kept as raw text, so any parsing, formatting or ordering is up to
 * the caller.
 */
package cn.vallatro.yuzhi.bean;

// 人物新闻列表
public class Items_newsList {
	private String create;
	private String id;
	/**
	 * Kept separately from create; the class does not relate the two values.
	 */
	private String newsdate;
	private String preview;
	private String sourcename;
	private String title;

	public String getCreate() {
		return create;
	}

	public void setCreate(String create) {
		this.create = create;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewsdate() {
		return newsdate;
	}

	public void setNewsdate(String newsdate) {
		this.newsdate = newsdate;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getSourcename() {
		return sourcename;
	}

	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
