/*
 * Response wrapper holding a success flag and a Data_tracklist payload. The boolean defaults to
 * false, and data stays null until set.
 */
package cn.vallatro.yuzhi.bean;

// 关注列表结果包装
public class Result_tracklist {
	private boolean success;
	private Data_tracklist data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Data_tracklist getData() {
		return data;
	}

	public void setData(Data_tracklist data) {
		this.data = data;
	}
}
