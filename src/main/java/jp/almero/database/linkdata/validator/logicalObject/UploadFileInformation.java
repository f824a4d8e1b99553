/*
 * Bundles one upload's input stream, its four destination output streams (validated, meta,
 * template, graph), its names, its license and its work id into one mutable holder. The class only
 * stores these references. It never reads, writes, opens or closes any stream, so whoever creates
 * the streams stays responsible for closing them.
 */
package jp.almero.database.linkdata.validator.logicalObject;

import java.io.InputStream;
import java.io.OutputStream;

public class UploadFileInformation {
	/**
	 * Name the upload arrived under, kept apart from saveFileName; the seven-argument constructor
	 * sets only this one of the two.
	 */
	private String fileName;
	private String saveFileName;
	
	private String license;

	private InputStream uploadFileInputStream;
	private OutputStream validatedFileOutputStream;
	private OutputStream metaFileOutputStream;
	private OutputStream templateFileOutputStream;
	private OutputStream graphFileOutputStream;

	private String workId;
	
	/**
	 * Leaves saveFileName and license at null, so getSaveFileName and getLicense return null until
	 * the matching setters are called.
	 */
	public UploadFileInformation(
			String fileName,
			InputStream uploadFileInputStream,
			OutputStream validatedFileOutputStream,
			OutputStream metaFileOutputStream,
			OutputStream templateFileOutputStream,
			OutputStream graphFileOutputStream,
			String workId) {
		super();
		this.fileName = fileName;
		this.uploadFileInputStream = uploadFileInputStream;
		this.validatedFileOutputStream = validatedFileOutputStream;
		this.metaFileOutputStream = metaFileOutputStream;
		this.templateFileOutputStream = templateFileOutputStream;
		this.graphFileOutputStream = graphFileOutputStream;
		this.workId = workId;
	}
	
	/**
	 * Assigns every field from its argument exactly as given, with no null checks, so any argument
	 * may be null here and will come back as null from its getter.
	 */
	public UploadFileInformation(
			String fileName,
			String saveFileName,
			String license,
			InputStream uploadFileInputStream,
			OutputStream validatedFileOutputStream,
			OutputStream metaFileOutputStream,
			OutputStream templateFileOutputStream,
			OutputStream graphFileOutputStream,
			String workId) {
		super();
		this.fileName = fileName;
		this.saveFileName = saveFileName;
		this.license = license;
		this.uploadFileInputStream = uploadFileInputStream;
		this.validatedFileOutputStream = validatedFileOutputStream;
		this.metaFileOutputStream = metaFileOutputStream;
		this.templateFileOutputStream = templateFileOutputStream;
		this.graphFileOutputStream = graphFileOutputStream;
		this.workId = workId;
	}


	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	/**
	 * Returns the very stream object passed in, not a copy, so reading from it moves the position
	 * that every other holder of the same reference sees.
	 */
	public InputStream getUploadFileInputStream() {
		return uploadFileInputStream;
	}

	public void setUploadFileInputStream(InputStream uploadFileInputStream) {
		this.uploadFileInputStream = uploadFileInputStream;
	}

	public OutputStream getValidatedFileOutputStream() {
		return validatedFileOutputStream;
	}

	public void setValidatedFileOutputStream(OutputStream validatedFileOutputStream) {
		this.validatedFileOutputStream = validatedFileOutputStream;
	}

	public OutputStream getMetaFileOutputStream() {
		return metaFileOutputStream;
	}

	public void setMetaFileOutputStream(OutputStream metaFileOutputStream) {
		this.metaFileOutputStream = metaFileOutputStream;
	}

	public OutputStream getTemplateFileOutputStream() {
		return templateFileOutputStream;
	}

	public void setTemplateFileOutputStream(OutputStream templateFileOutputStream) {
		this.templateFileOutputStream = templateFileOutputStream;
	}

	public OutputStream getGraphFileOutputStream() {
		return graphFileOutputStream;
	}

	public void setGraphFileOutputStream(OutputStream graphFileOutputStream) {
		this.graphFileOutputStream = graphFileOutputStream;
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}
}
