/*
 * Stand-in for the platform's user row (org.elteren.service), which can't be had.
 */
package org.elteren.service.entity.db;

public class User {
	private long id;
	private String account;

	public User(long id, String account) {
		this.id = id;
		this.account = account;
	}

	public long getId() {
		return id;
	}

	public String getAccount() {
		return account;
	}
}
