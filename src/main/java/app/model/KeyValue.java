/*
 * Serializable pair of a string key and a string value, both null until set.
 */
package app.model;

import java.io.Serializable;

/**
 * @Description: 键值结构
 */
public class KeyValue implements Serializable{
	private static final long serialVersionUID = 1L;
	private String key;
	private String value;
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getKey() {
		return key;
	}

}
