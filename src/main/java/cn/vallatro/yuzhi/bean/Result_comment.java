/*
 * Response wrapper holding a success flag and a Data_comment payload. The boolean defaults to
 * false, and data stays null until set.
 */
package cn.vallatro.yuzhi.bean;

// 意见反馈结果包装
public class Result_comment {
	private boolean success;
	private Data_comment data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Data_comment getData() {
		return data;
	}

	public void setData(Data_comment data) {
		this.data = data;
	}
}
