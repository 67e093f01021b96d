package com.cyvonia.cam.android.phone;

import java.io.Serializable;
import java.util.ArrayList;

/** 
 * 列表数据封装类
 */
public class ListData<T> implements Serializable {
	
	private static final long serialVersionUID = 6315534220215573857L;
	/**
	 * getListData and getArrayList hand out this list itself, so changes made through them change
	 * this object.
	 */
	private ArrayList<T> list;
	public static final String HAS_MORE = "hasmore";
	private boolean append;

	public ListData() {
		list = new ArrayList<T>();
		// Both a new list and a cleared one start in append mode.
		append = true;
	}

	/** 
	 * 获取列表数据
	 * @return list 数据列表
	 */
	public ArrayList<T> getListData() {
		return list;
	}

	/** 
	 * 追加存储
	 * @return append 是否追加存储
	 */
	public boolean isAppend() {
		return append;
	}

	/**
	 * 设置追加存储
	 * @param append 是否追加存储
	 */
	public void setAppend(boolean append) {
		this.append = append;
	}

	/**
	 * 列表增加数据
	 * @param data 数据
	 */
	public void add(T data) {
		list.add(data);
	}
	
	/**
	 * 列表增加数据
	 * @param position 指定位置
	 * @param data 数据
	 */
	public void add(int position, T data) {
		// position must be from 0 to size(), or ArrayList throws IndexOutOfBoundsException.
		list.add(position, data);
	}

	/**
	 * 列表数据大小
	 * @return int
	 */
	public int size() {
		return list.size();
	}

	/**
	 * 获取列表数据
	 * @return ArrayList<T>
	 */
	public ArrayList<T> getArrayList() {
		return list;
	}

	/**
	 * 清除列表数据
	 */
	public void clear() {
		list.clear();
		append = true;
	}

	public void add(ArrayList<T> array) {
		// A null array makes addAll throw NullPointerException.
		list.addAll(array);
	}

	/**
	 * 插入列表数据
	 * @param position 位置
	 * @param data 数据
	 */
	public void insert(int position, T data) {
		list.add(position, data);
	}

	/**
	 * 获取列表数据
	 * @param position 位置
	 * @return T
	 */
	public T get(int position) {
		return list.get(position);
	}

	/**
	 * 移除列表数据
	 * @param position 位置
	 */
	public void remove(int position) {
		list.remove(position);
	}
}
