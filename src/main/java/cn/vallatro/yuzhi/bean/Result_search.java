/*
 * Holds only a Data_search payload; unlike the other wrappers it has no success flag.
 */
package cn.vallatro.yuzhi.bean;

// 搜索结果包装
public class Result_search {
	private Data_search data;

	public Data_search getData() {
		return data;
	}

	public void setData(Data_search data) {
		this.data = data;
	}
}
