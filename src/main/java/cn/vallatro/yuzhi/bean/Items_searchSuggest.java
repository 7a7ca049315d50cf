/*
 * One suggested search term, stored as a single keyword string.
 */
package cn.vallatro.yuzhi.bean;

// 搜索热词
public class Items_searchSuggest {
	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
