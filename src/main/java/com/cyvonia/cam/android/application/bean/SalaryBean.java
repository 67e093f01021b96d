package com.cyvonia.cam.android.application.bean;

import java.util.LinkedHashMap;
import java.io.Serializable;

/**
 * SalaryBean
 */
public class SalaryBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private double actual;
	private double cut;
	private LinkedHashMap<String, String> data;
	private int month;
	private double original;
	private int year;

	public double getActual() {
		return actual;
	}

	public void setActual(double actual) {
		this.actual = actual;
	}

	public double getCut() {
		return cut;
	}

	public void setCut(double cut) {
		this.cut = cut;
	}

	public LinkedHashMap<String, String> getData() {
		return data;
	}

	public void setData(LinkedHashMap<String, String> data) {
		this.data = data;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public double getOriginal() {
		return original;
	}

	public void setOriginal(double original) {
		this.original = original;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

}
