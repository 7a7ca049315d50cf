/*
 * Response wrapper holding a success flag and a Data_init payload. success defaults to false, and
 * data stays null until set.
 */
package cn.vallatro.yuzhi.bean;

// 初始化结果包装
public class Result_init {
	private boolean success;
	private Data_init data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Data_init getData() {
		return data;
	}

	public void setData(Data_init data) {
		this.data = data;
	}
}
