/*
 * Stand-in for the platform's list paging parameter (org.elteren.service), which can't be had.
 */
package org.elteren.service.entity.param;

/**
 * How many rows a database list gives at most.
 */
public class Index {
	public static final Index DEFAULT_MAXIMUM = new Index(10000);

	private int maximum;

	public Index(int maximum) {
		this.maximum = maximum;
	}

	public int getMaximum() {
		return maximum;
	}
}
