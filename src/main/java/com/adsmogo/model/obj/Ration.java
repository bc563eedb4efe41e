/*
 * Describes one ad network entry. compareTo orders by priority alone, so sorting puts priority 1
 * before 2 and equal priorities compare as equal; the explicit comparisons cannot overflow as a
 * subtraction could.
 */
package com.adsmogo.model.obj;

/**
 * One ad network of a config. Sorted by ascending priority.
 */
public class Ration implements Comparable<Ration> {
	public String nid;
	public String name;
	public String key;
	public String cc;
	public String tag;
	public int type;
	public int priority;
	public double weight;
	public boolean testmodel;
	public boolean isS2s;
	public boolean isCc;

	@Override
	public int compareTo(Ration another) {
		return priority < another.priority ? -1 : (priority == another.priority ? 0 : 1);
	}
}
