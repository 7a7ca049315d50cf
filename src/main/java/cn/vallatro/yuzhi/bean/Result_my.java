/*
 * Response wrapper holding a success flag and a Data_my payload. success defaults to false, and
 * data stays null until set.
 */
package cn.vallatro.yuzhi.bean;

// 我的关注和热门关注结果包装
public class Result_my {
	private boolean success;
	private Data_my data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Data_my getData() {
		return data;
	}

	public void setData(Data_my data) {
		this.data = data;
	}
}
