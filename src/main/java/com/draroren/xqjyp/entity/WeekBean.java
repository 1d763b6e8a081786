/*
 * Pairs a weekday key with its display name, as public fields.
 */
package com.draroren.xqjyp.entity;

public class WeekBean {
	public String weekKey;//星期键值
	public String weekName;//例如：周一
}
