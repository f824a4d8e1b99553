/*
 * Stand-in for the platform's workspace of a work (org.elteren.service), which can't be had: the
 * files stored for the work under the storage root of FileAccessor.
 */
package org.elteren.service.entity.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;

public class Workspace {
	private long id;

	public Workspace(long id) {
		this.id = id;
	}

	/**
	 * The files stored for this work under the given type, by name.
	 */
	public List<WorkFile> listFiles(FileType fileType) {
		List<WorkFile> workFileList = new ArrayList<WorkFile>();
		File[] files = FileAccessor.getWorkFile(id, "", fileType, FileVersion.ONE).getFile().listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && !file.getName().endsWith(".part")) {
					workFileList.add(FileAccessor.getWorkFile(id, file.getName(), fileType, FileVersion.ONE));
				}
			}
		}
		return workFileList;
	}
}
