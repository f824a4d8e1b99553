/*
 * Stand-in for the platform's user table (org.elteren.service), which can't be had. The users are
 * the lines "<user id><TAB><account>" of users.txt under the storage root of FileAccessor.
 */
package org.elteren.service.accessor.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.elteren.service.entity.db.User;
import org.elteren.service.entity.param.Index;
import org.elteren.service.entity.type.SortOrder;

public class UserAccessor {

	/**
	 * condition is the platform's search condition; its callers give none, and every user is
	 * listed.
	 */
	public List<User> getUserList(String condition, SortOrder sortOrder, Index index) {
		List<User> userList = new ArrayList<User>();
		for (String[] row : DataFile.rows("users.txt")) {
			userList.add(new User(Long.parseLong(row[0]), row.length > 1 ? row[1] : ""));
		}
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(userList, new Comparator<User>() {
				@Override
				public int compare(User u1, User u2) {
					return Long.compare(u1.getId(), u2.getId());
				}
			});
		}
		return DataFile.limit(userList, index);
	}

	/**
	 * null when there is no such user.
	 */
	public User findByUserId(long userId) {
		for (User user : getUserList(null, null, null)) {
			if (user.getId() == userId) {
				return user;
			}
		}
		return null;
	}
}
