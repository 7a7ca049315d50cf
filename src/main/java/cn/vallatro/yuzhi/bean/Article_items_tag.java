/*
 * Article entry with id, title and creation text behind accessors, plus a public focus flag that
 * is read and written directly and starts false.
 */
package cn.vallatro.yuzhi.bean;

// 人物主页文章
public class Article_items_tag {
	private String create;
	private String id;
	private String title;
	// 是否为人物的焦点文章
	public boolean focus;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
