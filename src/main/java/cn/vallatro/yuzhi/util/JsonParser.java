/*
 * Lazily creates one shared Jackson ObjectMapper behind a synchronized getInstance and uses it to
 * turn JSON text into an instance of the requested class.
 */
package cn.vallatro.yuzhi.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

// 把服务器返回的json转为实体类
public class JsonParser {

	private static JsonParser instance;

	private ObjectMapper mapper;

	private JsonParser() {
		mapper = new ObjectMapper();
		// 实体类中没有的字段忽略
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static synchronized JsonParser getInstance() {
		if (instance == null) {
			instance = new JsonParser();
		}
		return instance;
	}

	/**
	 * Parse and mapping errors reach the caller as exceptions; properties missing from the JSON
	 * leave the bean's default values.
	 */
	public <T> T revertJsonToObj(String json, Class<T> type) throws Exception {
		return mapper.readValue(json, type);
	}
}
