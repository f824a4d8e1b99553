/*
 * Stand-in for the platform's work file row (org.elteren.service), which can't be had.
 */
package org.elteren.service.entity.db;

public class WorkFile {
	private String fileType;
	private String resource;

	public WorkFile(String fileType, String resource) {
		this.fileType = fileType;
		this.resource = resource;
	}

	/**
	 * The name of the file's FileType.
	 */
	public String getFileType() {
		return fileType;
	}

	/**
	 * The stored file name.
	 */
	public String getResource() {
		return resource;
	}
}
