/*
 * Bundles what one conversion run needs for a single file: the validated input, a target WorkFile
 * for each output format, and the work id. The constructor sets every field once and the class
 * offers only getters, so the targets are fixed when the object is built and a converter reads
 * them back as it writes each format.
 */
package jp.almero.database.linkdata.validator.logicalObject;

import org.elteren.service.entity.file.WorkFile;

/**
 * Holds, for one validated user file, the output WorkFiles of every format and the work id. A
 * WorkFile may be null when its format is not written.
 */
public class ConvertFileInformation {
	private String fileName;
	private WorkFile validatedWorkFile;

	/**
	 * Turtle, RDF/XML, RDF/JSON and KML each have a v1 and a v2 target; HTML and the two Excel
	 * files have one.
	 */
	private WorkFile turtleWorkFile;
	private WorkFile turtleV2WorkFile;
	private WorkFile rdfXmlWorkFile;
	private WorkFile rdfXmlV2WorkFile;
	private WorkFile rdfJsonWorkFile;
	private WorkFile rdfJsonV2WorkFile;
	private WorkFile htmlWorkFile;
	private WorkFile kmlWorkFile;
	private WorkFile kmlV2WorkFile;
	private WorkFile userExcelWorkFile;
	private WorkFile templateExcelWorkFile;

	/**
	 * RdfConverterTest passes "rdf1s5i" here, the same id that appears in the resource and
	 * property URIs its assertions expect.
	 */
	private String workId;

	/**
	 * The twelve WorkFile parameters share one type, so two swapped arguments still compile;
	 * callers must keep exactly this order, as RdfConverterTest.info does.
	 */
	public ConvertFileInformation(
			String fileName,
			WorkFile validatedWorkFile,
			WorkFile turtleWorkFile,
			WorkFile turtleV2WorkFile,
			WorkFile rdfXmlWorkFile,
			WorkFile rdfXmlV2WorkFile,
			WorkFile rdfJsonWorkFile,
			WorkFile rdfJsonV2WorkFile,
			WorkFile htmlWorkFile,
			WorkFile kmlWorkFile,
			WorkFile kmlV2WorkFile,
			WorkFile userExcelWorkFile,
			WorkFile templateExcelWorkFile,
			String workId) {
		super();
		this.fileName = fileName;
		this.validatedWorkFile = validatedWorkFile;
		this.turtleWorkFile = turtleWorkFile;
		this.turtleV2WorkFile = turtleV2WorkFile;
		this.rdfXmlWorkFile = rdfXmlWorkFile;
		this.rdfXmlV2WorkFile = rdfXmlV2WorkFile;
		this.rdfJsonWorkFile = rdfJsonWorkFile;
		this.rdfJsonV2WorkFile = rdfJsonV2WorkFile;
		this.htmlWorkFile = htmlWorkFile;
		this.kmlWorkFile = kmlWorkFile;
		this.kmlV2WorkFile = kmlV2WorkFile;
		this.userExcelWorkFile = userExcelWorkFile;
		this.templateExcelWorkFile = templateExcelWorkFile;
		this.workId = workId;
	}

	public String getFileName() {
		return fileName;
	}

	public WorkFile getValidatedWorkFile() {
		return validatedWorkFile;
	}

	public WorkFile getTurtleWorkFile() {
		return turtleWorkFile;
	}

	public WorkFile getTurtleV2WorkFile() {
		return turtleV2WorkFile;
	}

	public WorkFile getRdfXmlWorkFile() {
		return rdfXmlWorkFile;
	}

	public WorkFile getRdfXmlV2WorkFile() {
		return rdfXmlV2WorkFile;
	}

	public WorkFile getRdfJsonWorkFile() {
		return rdfJsonWorkFile;
	}

	public WorkFile getRdfJsonV2WorkFile() {
		return rdfJsonV2WorkFile;
	}

	public WorkFile getHtmlWorkFile() {
		return htmlWorkFile;
	}

	public WorkFile getKmlWorkFile() {
		return kmlWorkFile;
	}

	public WorkFile getKmlV2WorkFile() {
		return kmlV2WorkFile;
	}

	public WorkFile getUserExcelWorkFile() {
		return userExcelWorkFile;
	}

	public WorkFile getTemplateExcelWorkFile() {
		return templateExcelWorkFile;
	}

	public String getWorkId() {
		return workId;
	}
}
