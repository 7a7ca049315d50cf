/*
 * Holds only a title string, which stays null until set.
 */
package cn.vallatro.yuzhi.bean;

// 关注人物的文章
public class Articles_items_my {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
