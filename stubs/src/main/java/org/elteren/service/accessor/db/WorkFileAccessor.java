/*
 * Stand-in for the platform's work file table (org.elteren.service), which can't be had. A work's
 * rows are the files stored for it in FileAccessor's storage.
 */
package org.elteren.service.accessor.db;

import java.util.ArrayList;
import java.util.List;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.db.WorkFile;
import org.elteren.service.entity.param.Index;
import org.elteren.service.entity.type.FileType;

public class WorkFileAccessor {

	public List<WorkFile> findByWorkId(long workId, Index index) {
		List<WorkFile> workFileList = new ArrayList<WorkFile>();
		for (FileType fileType : FileType.values()) {
			for (org.elteren.service.entity.file.WorkFile file : FileAccessor.getWorkspace(workId).listFiles(fileType)) {
				workFileList.add(new WorkFile(fileType.name(), file.getFileName()));
			}
		}
		return DataFile.limit(workFileList, index);
	}
}
