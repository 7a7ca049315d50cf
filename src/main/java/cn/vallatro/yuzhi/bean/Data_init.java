/*
 * Holds start-up values as plain fields with a getter and setter each: two counts, a WeChat link
 * and name, a visibility flag and two cache intervals. The counts and both intervals are kept as
 * strings, so any arithmetic or timing use has to parse them first. Nothing is validated or
 * defaulted here, so the string fields stay null and the flag stays false until set.
 */
package cn.vallatro.yuzhi.bean;

// 初始化信息实例
public class Data_init {
		//我的打印数
		private String mynums;
		//热门打印数
		private String hotnums;
		//微信地址
		private String bizurl;
		//微信名字
		private String bizname;
		//微信二维码是否可见
		private boolean bizvisiable;
		/**
		 * Index cache interval as a raw string; no unit is fixed or checked here.
		 */
		private String indexCacheInterval;
		/**
		 * News list cache interval, also an unparsed string with no unit checked here.
		 */
		private String newsListCacheInterval;
		public String getMynums() {
			return mynums;
		}
		public void setMynums(String mynums) {
			this.mynums = mynums;
		}
		public String getHotnums() {
			return hotnums;
		}
		public void setHotnums(String hotnums) {
			this.hotnums = hotnums;
		}
		public String getBizurl() {
			return bizurl;
		}
		public void setBizurl(String bizurl) {
			this.bizurl = bizurl;
		}
		public String getBizname() {
			return bizname;
		}
		public void setBizname(String bizname) {
			this.bizname = bizname;
		}
		/**
		 * The boolean getter uses the get prefix rather than is.
		 */
		public boolean getBizvisiable() {
			return bizvisiable;
		}
		public void setBizvisiable(boolean bizvisiable) {
			this.bizvisiable = bizvisiable;
		}
		public String getIndexCacheInterval() {
			return indexCacheInterval;
		}
		public void setIndexCacheInterval(String indexCacheInterval) {
			this.indexCacheInterval = indexCacheInterval;
		}
		public String getNewsListCacheInterval() {
			return newsListCacheInterval;
		}
		public void setNewsListCacheInterval(String newsListCacheInterval) {
			this.newsListCacheInterval = newsListCacheInterval;
		}
		
}
