package com.cyvonia.cam.android.phone.subview;

/**
 * 下拉选择框（Combobox）的一项：显示的文字和对应的值。
 */
public class KeyValue<K, V> {

	private K key;
	private V value;

	public KeyValue(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
