/*
 * One home-page news item: id, title, creation time and rank date as text, plus a nested People
 * record. The dates stay strings, so any parsing or ordering is left to the caller, and people is
 * null until set.
 */
package cn.vallatro.yuzhi.bean;

// 首页新闻
public class Items_indexData {
	private String create;
	private String id;
	private String rankdate;
	private String title;
	private People people;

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

	public String getRankdate() {
		return rankdate;
	}

	public void setRankdate(String rankdate) {
		this.rankdate = rankdate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public People getPeople() {
		return people;
	}

	public void setPeople(People people) {
		this.people = people;
	}
}
