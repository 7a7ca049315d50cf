/*
 * A related article: its id, its title, and the id of the person it belongs to, which links it to
 * a person record by id alone.
 */
package cn.vallatro.yuzhi.bean;

// 相关文章
public class Relates_items_article {
	private String id;
	private String title;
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

	public String getPeopleId() {
		return peopleId;
	}

	public void setPeopleId(String peopleId) {
		this.peopleId = peopleId;
	}
}
