/*
 * Response wrapper for a follow request: a success flag, a message string and a Data_track
 * payload. It is the only wrapper shown here that carries a message besides its data. success
 * defaults to false.
 */
package cn.vallatro.yuzhi.bean;

// 关注结果包装
public class Result_track {
	private boolean success;
	private String message;
	private Data_track data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Data_track getData() {
		return data;
	}

	public void setData(Data_track data) {
		this.data = data;
	}
}
