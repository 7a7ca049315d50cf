/*
 * One feedback entry: creation time as text, the content, and a list of ReplyItem replies.
 * getReply returns the same list object that was set, or null if none was.
 */
package cn.vallatro.yuzhi.bean;

import java.util.List;

// 一条意见反馈
public class Items_comment {
	private String create;
	private String content;
	private List<ReplyItem> reply;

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

	public List<ReplyItem> getReply() {
		return reply;
	}

	public void setReply(List<ReplyItem> reply) {
		this.reply = reply;
	}
}
