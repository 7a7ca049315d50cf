/*
 * One reply to a feedback entry, with creation time text and content; it is shaped like
 * Items_comment but has no nested replies.
 */
package cn.vallatro.yuzhi.bean;

// 意见反馈的回复
public class ReplyItem {
	private String create;
	private String content;

	public String getCreate() {
		return create;
	}

	public void setCreate(String create) {
		this.create = create;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
