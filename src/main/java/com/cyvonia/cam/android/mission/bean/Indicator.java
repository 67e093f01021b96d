package com.cyvonia.cam.android.mission.bean;

import java.io.Serializable;

/**
 * 评估指标：名称、得分、平均分和图表颜色序号。
 */
public class Indicator implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int scor;
	private double aveScore;
	private double aveWeightScore;
	private int color;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScor() {
		return scor;
	}

	public void setScor(int scor) {
		this.scor = scor;
	}

	public double getAveScore() {
		return aveScore;
	}

	public void setAveScore(double aveScore) {
		this.aveScore = aveScore;
	}

	public double getAveWeightScore() {
		return aveWeightScore;
	}

	public void setAveWeightScore(double aveWeightScore) {
		this.aveWeightScore = aveWeightScore;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
