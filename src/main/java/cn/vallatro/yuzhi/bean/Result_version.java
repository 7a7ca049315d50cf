/*
 * Response wrapper holding a success flag and a Data_version payload. The boolean defaults to
 * false, and data stays null until set.
 */
package cn.vallatro.yuzhi.bean;

// 版本信息结果包装
public class Result_version {
	private boolean success;
	private Data_version data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Data_version getData() {
		return data;
	}

	public void setData(Data_version data) {
		this.data = data;
	}
}
