/*
 * Stand-in for the platform's file storage (org.elteren.service), which can't be had. Files lie on
 * local disk under a storage root: the system property elteren.storage.dir, or the folder
 * "storage" in the working folder. Each work, type and version has a folder of its own,
 * <root>/<formal work id>/<type>/<version>/<file name>, so one name can stand under several types.
 */
package org.elteren.service.accessor.file;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.file.Workspace;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;

public class FileAccessor {
	private static final Pattern WORK_ID = Pattern.compile("s([0-9]+)i$");

	public static File getStorageRoot() {
		return new File(System.getProperty("elteren.storage.dir", "storage"));
	}

	public static WorkFile getWorkFile(long id, String fileName, FileType fileType) {
		return getWorkFile(id, fileName, fileType, FileVersion.ONE);
	}

	public static WorkFile getWorkFile(long id, String fileName, FileType fileType, FileVersion fileVersion) {
		return new WorkFile(id, fileName, fileType, fileVersion);
	}

	public static WorkFile getWorkFile(String workId, String fileName, FileType fileType) {
		return getWorkFile(workId, fileName, fileType, FileVersion.ONE);
	}

	/**
	 * Takes the formal work id, "rdf1s450i" for the work 450.
	 */
	public static WorkFile getWorkFile(String workId, String fileName, FileType fileType, FileVersion fileVersion) {
		Matcher m = WORK_ID.matcher(workId);
		if (!m.find()) {
			throw new IllegalArgumentException("not a work id: " + workId);
		}
		return getWorkFile(Long.parseLong(m.group(1)), fileName, fileType, fileVersion);
	}

	public static Workspace getWorkspace(long id) {
		return new Workspace(id);
	}
}
