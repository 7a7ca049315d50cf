/*
 * One message's text, its creation time string and a self-sent flag.
 */
package cn.vallatro.yuzhi.bean;

// 消息实体类
public class Messge {
	public boolean fromSelf;
	public String msg;
	public String createTime;
}
