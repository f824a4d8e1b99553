/*
 * Stand-in for the platform's work table (org.elteren.service), which can't be had. The works are
 * the lines "<work number><TAB><user id>" of works.txt under the storage root of FileAccessor.
 */
package org.elteren.service.accessor.db;

import java.util.ArrayList;
import java.util.List;

import org.elteren.service.entity.db.Work;
import org.elteren.service.entity.param.Index;

public class WorkAccessor {

	public List<Work> getWorkListByUserId(Long userId, Index index) {
		List<Work> workList = new ArrayList<Work>();
		for (String[] row : DataFile.rows("works.txt")) {
			if (row.length > 1 && Long.parseLong(row[1]) == userId.longValue()) {
				workList.add(new Work(Long.parseLong(row[0])));
			}
		}
		return DataFile.limit(workList, index);
	}

	/**
	 * null when there is no such work.
	 */
	public Work findById(long workId) {
		for (String[] row : DataFile.rows("works.txt")) {
			if (Long.parseLong(row[0]) == workId) {
				return new Work(workId);
			}
		}
		return null;
	}
}
