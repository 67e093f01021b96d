/*
 * Serializable record of one rule change, with every field held as a string.
 */
package com.cyvonia.cam.android.rulechange.bean;

import java.io.Serializable;

public class RuleChange implements Serializable {
	public String id;
	public String project;
	public String type;
	public String explain;//规则变更说明
	public String status;
	public String rule;
	public String staff;
}
