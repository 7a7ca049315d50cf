/*
 * Holds the id returned after a follow succeeds, as a string.
 */
package cn.vallatro.yuzhi.bean;

// 关注成功的标签
public class Items_track {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
