/*
 * Response wrapper holding a success flag and a Data_article payload. The boolean defaults to
 * false, and data stays null until set.
 */
package cn.vallatro.yuzhi.bean;

// 文章结果包装
public class Result_article {
	private boolean success;
	private Data_article data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Data_article getData() {
		return data;
	}

	public void setData(Data_article data) {
		this.data = data;
	}
}
