/*
 * Stand-in for the platform's stored file (org.elteren.service), which can't be had. It names a
 * file on local disk under the storage root of FileAccessor.
 */
package org.elteren.service.entity.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;
import org.elteren.service.util.Utils;

/**
 * Serializable, because queue messages carry it.
 */
public class WorkFile implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String fileName;
	private FileType fileType;
	private FileVersion fileVersion;

	public WorkFile(long id, String fileName, FileType fileType, FileVersion fileVersion) {
		this.id = id;
		this.fileName = fileName;
		this.fileType = fileType;
		this.fileVersion = fileVersion;
	}

	/**
	 * The work's number.
	 */
	public long getId() {
		return id;
	}

	/**
	 * The formal work id.
	 */
	public String getWorkId() {
		return Utils.getWorkId(id);
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return new File(FileAccessor.getStorageRoot(),
				getWorkId() + File.separator + fileType.name() + File.separator + fileVersion.name() + File.separator + fileName);
	}

	public boolean exists() {
		return getFile().isFile();
	}

	public InputStream open() throws IOException {
		return new FileInputStream(getFile());
	}

	/**
	 * The content goes to a ".part" file beside the target, which replaces the stored file when the
	 * stream is closed. Until then the stored file can still be read, as the META file is read for
	 * its property mappings while its new content is being written.
	 */
	public OutputStream create() throws IOException {
		final File file = getFile();
		final File partFile = new File(file.getPath() + ".part");
		file.getParentFile().mkdirs();
		return new FileOutputStream(partFile) {
			private boolean closed = false;

			@Override
			public void close() throws IOException {
				super.close();
				if (!closed) {
					closed = true;
					Files.move(partFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		};
	}
}
