/*
 * Stand-in for the platform's work row (org.elteren.service), which can't be had.
 */
package org.elteren.service.entity.db;

public class Work {
	private long id;

	public Work(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
