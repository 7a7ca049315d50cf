/*
 * Response wrapper holding a success flag and a Data_searchSuggest payload. The boolean defaults
 * to false, so a response that never sets it reads as failed.
 */
package cn.vallatro.yuzhi.bean;

// 搜索热词结果包装
public class Result_searchSuggest {
	private boolean success;
	private Data_searchSuggest data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Data_searchSuggest getData() {
		return data;
	}

	public void setData(Data_searchSuggest data) {
		this.data = data;
	}
}
