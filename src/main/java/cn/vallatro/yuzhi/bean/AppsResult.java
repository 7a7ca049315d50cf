/*
 * Response wrapper pairing a success flag with a Data_apps payload; data stays null until set.
 */
package cn.vallatro.yuzhi.bean;

// 应用推荐结果包装
public class AppsResult {
	private boolean success;
	private Data_apps data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Data_apps getData() {
		return data;
	}

	public void setData(Data_apps data) {
		this.data = data;
	}
}
