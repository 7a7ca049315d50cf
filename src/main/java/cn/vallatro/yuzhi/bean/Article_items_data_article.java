/*
 * Mutable holder of an article's title, source, creation time, preview and body, all plain strings
 * with no parsing or checks; unset fields stay null.
 */
package cn.vallatro.yuzhi.bean;

// 文章内容
public class Article_items_data_article {
	private String title;
	private String from;
	/**
	 * Kept as raw text; nothing here parses or checks its format.
	 */
	private String create;
	private String preview;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getCreate() {
		return create;
	}

	public void setCreate(String create) {
		this.create = create;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
