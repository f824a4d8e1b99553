/*
 * Part of the stand-in for the platform's database (org.elteren.service), which can't be had: its
 * tables are tab-separated text files under the storage root of FileAccessor.
 */
package org.elteren.service.accessor.db;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.param.Index;

class DataFile {

	/**
	 * The rows of a table file, each split at its tabs. Blank lines and lines starting with "#"
	 * are left out; a missing file has no rows.
	 */
	static List<String[]> rows(String fileName) {
		List<String[]> rows = new ArrayList<String[]>();
		File file = new File(FileAccessor.getStorageRoot(), fileName);
		if (file.isFile()) {
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					if (line.trim().length() > 0 && !line.startsWith("#")) {
						rows.add(line.trim().split("\t"));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return rows;
	}

	static <T> List<T> limit(List<T> list, Index index) {
		if (index != null && list.size() > index.getMaximum()) {
			return new ArrayList<T>(list.subList(0, index.getMaximum()));
		}
		return list;
	}
}
