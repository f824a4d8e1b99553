/*
 * Converts one uploaded TSV link-data file into several output formats and collects the problems
 * found along the way. convertLinkFile reads the TSV from the given reader into a LinkFile,
 * applies the latest saved property mapping for the work id and file name, starts Velocity, and
 * then writes each requested output: HTML, KML, RDF/JSON (v1 and v2), RDF/XML, Turtle and two
 * Excel workbooks. Each Velocity writer fills the shared vc context from the LinkFile and merges
 * one template into a work file taken from ConvertFileInformation. Template write failures are
 * only printed, while reader findings and Excel write failures go into one ValidityReport that
 * callers read afterwards.
 */
package jp.almero.database.linkdata.validator.logic;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jp.almero.database.linkdata.validator.files.ExcelFileBuilder;
import jp.almero.database.linkdata.validator.logicalObject.ConvertFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.LinkDataToolResource;
import jp.almero.database.linkdata.validator.logicalObject.LinkFile;
import jp.almero.database.linkdata.validator.logicalObject.Placemark;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;
import jp.almero.database.linkdata.validator.util.LinkDataToolConstants;
import jp.almero.database.linkdata.validator.util.LinkDataToolUtil;

import net.sf.json.util.JSONUtils;

import org.apache.log4j.Logger;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.elteren.service.entity.type.FileVersion;

public class LinkFileConverter {

	/** ログ出力設定 */
	private static final Logger LOGGER = Logger.getLogger(LinkFileConverter.class); // ログ インスタンス

	/**
	 * Supplies the file name, the work id and the work file that each output is created in.
	 */
	private ConvertFileInformation convFileInfo;

	/**
	 * Source of the TSV text. convertLinkFile reads it, and nothing in this class closes it.
	 */
	private BufferedReader br;

	/**
	 * Created empty for each converter. It gathers the reader's reports plus any Excel output
	 * failures, and getValidityReport returns it as it stands.
	 */
	private ValidityReport validityReport;

	/**
	 * Velocity context shared by the writer methods. Each writer replaces it with a fresh context
	 * before filling it, so values put for one output never reach the next template.
	 */
	VelocityContext vc = null;

	/**
	 * Only stores its arguments and creates the report; no reading happens until convertLinkFile
	 * is called.
	 */
	public LinkFileConverter(ConvertFileInformation convFileInfo, BufferedReader br) {
		this.convFileInfo = convFileInfo;
		this.br = br;

		this.validityReport = new ValidityReport();
	}

	/**
	 * Produces every output type by passing true for all seven flags.
	 */
	public void convertLinkFile() {
		this.convertLinkFile(true, true, true, true, true, true, true);
	}

	/**
	 * Each flag controls one output. KML, RDF/XML and Turtle are always written as version 2, and
	 * the JSON flag writes both the version 1 and version 2 files. The template outputs need
	 * initVelocity to have run, so it is called after the LinkFile is ready and before the first
	 * writer.
	 */
	@SuppressWarnings("rawtypes")
	public void convertLinkFile(boolean createHtml, boolean createTurtle, boolean createXml, boolean createJson,
			boolean createKml, boolean createUserExcel, boolean createTemplateExcel) {

		LinkFileReader reader = new LinkFileReader(this.convFileInfo.getFileName(), this.convFileInfo.getWorkId());

		// Reads the whole TSV into the reader's LinkFile. Problems it finds are recorded in the
		// reader's own report, which is copied into this converter's report just below.
		reader.readTsv(this.br, false);

		LinkFile linkFile = reader.getLinkFile();

		this.validityReport.addReports(reader.getValidityReport());

		PropertyMappingInformationManager propertyMappingInfoManager = new PropertyMappingInformationManager();

		Map<String, String> latestPropertyMap = new HashMap<String, String>();
		// If the mapping lookup throws, only a debug line is logged and the empty map stays in
		// place. Conversion then continues with no mapping applied, and the v2 JSON gets an empty
		// latestPropertyMap.
		try {
			latestPropertyMap = propertyMappingInfoManager.getLatestPropertyMappingInfo(this.convFileInfo.getWorkId(),
					this.convFileInfo.getFileName());
		} catch (Exception e) {
			LOGGER.debug("getLatestPropertyMap failed.");
		}
		// The result of setMappedProperty replaces linkFile. The KML writer reads each property's
		// latest mapped URI, so this step must come before any output is written.
		linkFile = propertyMappingInfoManager.setMappedProperty(linkFile, latestPropertyMap);

		initVelocity();

		if (createHtml) {
			writeHtmlFile(linkFile);
		}

		if (createKml) {
			// v2.0のkmlを出力
			writeKmlFile(linkFile, FileVersion.TWO);
		}

		// The version 1 JSON gets a null map, and writeRdfJsonFile puts the map into the context
		// only for version 2.
		if (createJson) {
			// v1.0のjsonを出力
			writeRdfJsonFile(linkFile, null, FileVersion.ONE);

			// v2.0のjsonを出力
			writeRdfJsonFile(linkFile, latestPropertyMap, FileVersion.TWO);
		}

		if (createXml) {
			// v2.0のxmlを出力
			writeRdfXmlFile(linkFile, FileVersion.TWO);
		}

		if (createTurtle) {
			// v2.0のttlを出力
			writeTurtleFile(linkFile, FileVersion.TWO);
		}

		// Unlike the template writers, the Excel builders turn an IOException into a validity
		// report entry with row and column -1, so callers can see that this output is unavailable.
		if (createUserExcel) {
			ExcelFileBuilder excelFileBuilder = new ExcelFileBuilder();

			FileOutputStream fos = null;
			try {
				// create() must return a FileOutputStream here. A ClassCastException would not be
				// caught by the IOException handler below.
				fos = (FileOutputStream) this.convFileInfo.getUserExcelWorkFile().create();

				excelFileBuilder.buildExcelFile(fos, linkFile);

			} catch (IOException ioe) {
				ioe.printStackTrace();
				this.validityReport.addReport(new ValidityReport.Report(this.convFileInfo.getFileName(), -1, -1, true,
						ValidityReport.Report.CODE_COMMON_VALIDATED_OUTPUT_UNAVAILABLE, ""));
			} finally {
				// fos stays null when create() fails, so close is tried only on a stream that was
				// opened.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}

		// Same flow as the user workbook, but it builds the template workbook and reports its own
		// code on failure.
		if (createTemplateExcel) {
			ExcelFileBuilder excelFileBuilder = new ExcelFileBuilder();

			FileOutputStream fos = null;
			try {
				fos = (FileOutputStream) this.convFileInfo.getTemplateExcelWorkFile().create();

				excelFileBuilder.buildTemplateExcelFile(fos, linkFile);

			} catch (IOException ioe) {
				ioe.printStackTrace();
				this.validityReport.addReport(new ValidityReport.Report(this.convFileInfo.getFileName(), -1, -1, true,
						ValidityReport.Report.CODE_COMMON_TEMPLATE_OUTPUT_UNAVAILABLE, ""));
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Loads /velocity.properties from the classpath and initialises the static Velocity engine
	 * that every later getTemplate call uses. Any failure is only printed. If the resource is
	 * missing, the null stream makes load throw, and Velocity.init is skipped.
	 */
	private void initVelocity() {
		// Velocity初期化
		InputStream is = this.getClass().getResourceAsStream("/velocity.properties");
		Properties prop = new Properties();
		try {
			prop.load(is);
			Velocity.init(prop);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e2) {
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the LinkFile's metadata, header rows, subjects and per-row resources into a new
	 * context, together with the constants singleton and a util instance for the template. It then
	 * merges Html.vm into the HTML work file as UTF-8.
	 */
	private void writeHtmlFile(LinkFile linkFile) {
		vc = new VelocityContext();
		vc.put("propertyList", linkFile.getPropertyList());
		vc.put("lang", linkFile.getLang());
		vc.put("attributionNameList", linkFile.getAttributionNameList());
		vc.put("attributionUrlList", linkFile.getAttributionUrlList());
		vc.put("license", linkFile.getLicense());
		vc.put("fileName", linkFile.getFileName());
		vc.put("templateGeneratedFrom", linkFile.getTemplateGeneratedFrom());
		vc.put("downloadFrom", linkFile.getDownloadFrom());
		vc.put("nsMap", linkFile.getNsMap());
		vc.put("objectTypeList", linkFile.getObjectTypeList());
		vc.put("langList", linkFile.getLangList());
		vc.put("contextList", linkFile.getContextList());
		vc.put("subjectList", linkFile.getSubjectList());
		vc.put("rowResourceListsList", linkFile.getRowResourceListsList());
		vc.put("constants", LinkDataToolConstants.getInstance());
		vc.put("util", new LinkDataToolUtil());
		// A title is set only when the first dot is past position 0, and it is cut at the last
		// dot. For example, "shop.list.tsv" gives "shop.list", while ".tsv" (dot at 0) and "data"
		// (no dot) leave title unset.
		if (this.convFileInfo.getFileName().indexOf(".") > 0) {
			vc.put("title", this.convFileInfo.getFileName().substring(0,
					this.convFileInfo.getFileName().lastIndexOf(".")));
		}

		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			osw = new OutputStreamWriter(this.convFileInfo.getHtmlWorkFile().create(), "UTF-8");
			bw = new BufferedWriter(osw);

			// htmlファイル作成
			Template template = Velocity.getTemplate("Html.vm");
			template.merge(vc, bw);
			// Flushing inside the try lets a write error reach the handlers below; the closes in
			// finally swallow their own errors.
			bw.flush();

		} catch (FileNotFoundException e) {
			// Every failure, even OutOfMemoryError, is printed and swallowed. A failed HTML output
			// therefore adds no validity report entry, and the remaining outputs still run.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		} catch (ParseErrorException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ooe) {
			ooe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			// Closing bw also closes osw. The separate osw close covers the case where osw was
			// opened but bw was never built.
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
			}
			try {
				if (osw != null) {
					osw.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes Turtle from the namespace map, attribution, license, language, property list and the
	 * map from subjects to properties to resources. Version TWO selects TurtleV2.vm and the v2
	 * work file; any other version selects the older template and file.
	 */
	private void writeTurtleFile(LinkFile linkFile, FileVersion version) {
		vc = new VelocityContext();
		vc.put("nsMap", linkFile.getNsMap());
		vc.put("attributionNameList", linkFile.getAttributionNameList());
		vc.put("attributionUrlList", linkFile.getAttributionUrlList());
		vc.put("license", linkFile.getLicense());
		vc.put("lang", linkFile.getLang());
		vc.put("propertyList", linkFile.getPropertyList());
		vc.put("subjectPropertyResourceListMap", linkFile.getSubjectPropertyResourceListMap());
		vc.put("constants", LinkDataToolConstants.getInstance());
		vc.put("util", new LinkDataToolUtil());
		// Jena's xsd:string datatype URI and, on the next line, the XSD namespace with '#'
		// appended, because the XSD constant ends without one.
		vc.put("xsdStringUri", XSDDatatype.XSDstring.getURI());
		vc.put("xsdDatatypeXsd", XSDDatatype.XSD + "#");

		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			Template template = null;

			// The version is checked inside the try, so a null version is caught by the generic
			// handler and no file is created.
			if (version.equals(FileVersion.TWO)) {
				// turtleファイル作成(ver2.0)
				template = Velocity.getTemplate("TurtleV2.vm");

				osw = new OutputStreamWriter(this.convFileInfo.getTurtleV2WorkFile().create(), "UTF-8");
			} else {
				// turtleファイル作成
				template = Velocity.getTemplate("Turtle.vm");

				osw = new OutputStreamWriter(this.convFileInfo.getTurtleWorkFile().create(), "UTF-8");
			}
			bw = new BufferedWriter(osw);

			template.merge(vc, bw);
			bw.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		} catch (ParseErrorException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ooe) {
			ooe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
			}
			try {
				if (osw != null) {
					osw.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same as the Turtle writer, but it also passes forcingNsMap and uses RDFXmlV2.vm or
	 * RDFXml.vm.
	 */
	@SuppressWarnings("deprecation")
	private void writeRdfXmlFile(LinkFile linkFile, FileVersion version) {
		vc = new VelocityContext();
		vc.put("nsMap", linkFile.getNsMap());
		vc.put("forcingNsMap", linkFile.getForcingNsMap());
		vc.put("attributionNameList", linkFile.getAttributionNameList());
		vc.put("attributionUrlList", linkFile.getAttributionUrlList());
		vc.put("license", linkFile.getLicense());
		vc.put("lang", linkFile.getLang());
		vc.put("propertyList", linkFile.getPropertyList());
		vc.put("subjectPropertyResourceListMap", linkFile.getSubjectPropertyResourceListMap());
		vc.put("constants", LinkDataToolConstants.getInstance());
		vc.put("util", new LinkDataToolUtil());
		vc.put("xsdStringUri", XSDDatatype.XSDstring.getURI());
		vc.put("xsdDatatypeXsd", XSDDatatype.XSD + "#");

		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			Template template = null;
			if (version.equals(FileVersion.TWO)) {
				// xmlファイル作成(ver2.0)
				template = Velocity.getTemplate("RDFXmlV2.vm");

				osw = new OutputStreamWriter(this.convFileInfo.getRdfXmlV2WorkFile().create(), "UTF-8");
			} else {
				// Ver1.0ファイル作成
				template = Velocity.getTemplate("RDFXml.vm");

				osw = new OutputStreamWriter(this.convFileInfo.getRdfXmlWorkFile().create(), "UTF-8");
			}
			bw = new BufferedWriter(osw);

			// RDF/XMLファイル作成
			template.merge(vc, bw);
			bw.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		} catch (ParseErrorException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ooe) {
			ooe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
			}
			try {
				if (osw != null) {
					osw.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The JSON context leaves out the namespace, attribution, license and language entries that
	 * the other RDF writers pass. The templates get the subject map, the XSD values and JSONUtils.
	 */
	@SuppressWarnings("unchecked")
	private void writeRdfJsonFile(LinkFile linkFile, Map<String, String> latestPropertyMap, FileVersion version) {
		vc = new VelocityContext();
		vc.put("subjectPropertyResourceListMap", linkFile.getSubjectPropertyResourceListMap());
		vc.put("constants", LinkDataToolConstants.getInstance());
		vc.put("util", new LinkDataToolUtil());
		vc.put("xsdStringUri", XSDDatatype.XSDstring.getURI());
		vc.put("xsdDatatypeXsd", XSDDatatype.XSD + "#");
		// The Class object of JSONUtils, not an instance, is put here, so the template can reach
		// its static methods.
		vc.put("jsonUtils", JSONUtils.class);
		// This check sits before the try, so, unlike in the other writers, a null version here
		// throws out of convertLinkFile.
		if (version.equals(FileVersion.TWO)) {
			vc.put("latestPropertyMap", latestPropertyMap);
		}

		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			Template template = null;

			if (version.equals(FileVersion.TWO)) {
				// jsonファイル作成(ver2.0)
				template = Velocity.getTemplate("RDFJsonV2.vm");

				osw = new OutputStreamWriter(this.convFileInfo.getRdfJsonV2WorkFile().create(), "UTF-8");
			} else {
				// Ver1.0ファイル作成
				template = Velocity.getTemplate("RDFJson.vm");

				osw = new OutputStreamWriter(this.convFileInfo.getRdfJsonWorkFile().create(), "UTF-8");
			}
			bw = new BufferedWriter(osw);

			// RDF/JSONファイル作成
			template.merge(vc, bw);
			bw.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		} catch (ParseErrorException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ooe) {
			ooe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
			}
			try {
				if (osw != null) {
					osw.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds one placemark for each longitude/latitude value pair and renders them with the KML
	 * template. No file is created when the LinkFile has no subjects, properties or row data, or
	 * when no longitude or latitude column is found.
	 */
	private void writeKmlFile(LinkFile linkFile, FileVersion version) {
		if (linkFile.getSubjectList() == null || linkFile.getSubjectList().size() == 0
				|| linkFile.getPropertyList() == null || linkFile.getPropertyList().size() == 0
				|| linkFile.getRowResourceListsList() == null || linkFile.getRowResourceListsList().size() == 0) {
			return;
		}

		int labelIndex = -1;
		int nameIndex = -1;
		int longIndex = -1;
		int latIndex = -1;
		int altIndex = -1;
		// Scans the header columns once to find the label, name, longitude, latitude and altitude
		// columns; -1 means the column was not found.
		for (int i = 0; i < linkFile.getPropertyList().size(); i++) {
			// A blank property cell leaves a null slot, whose column holds no values.
			if (linkFile.getPropertyList().get(i) == null) {
				continue;
			}
			// The branches are exclusive, so a column taken as label or name is never also used as
			// a coordinate. Label and name keep their first match, and name compares the header
			// label case-insensitively, so "Name" and "NAME" both count.
			if (labelIndex == -1
					&& linkFile.getPropertyList().get(i).getUri().equals(LinkDataToolConstants.getInstance().getLabelUri())) {
				labelIndex = i;
			} else if (nameIndex == -1 && linkFile.getPropertyList().get(i).getLabel() != null
					&& linkFile.getPropertyList().get(i).getLabel().toLowerCase().equals("name")) {
				nameIndex = i;
			} else if (linkFile.getPropertyList().get(i).getUri().equals(LinkDataToolConstants.getInstance().getLongUri())
					|| (linkFile.getPropertyList().get(i).getLatestMappedUri() != null
							&& linkFile.getPropertyList().get(i).getLatestMappedUri()
									.equals(LinkDataToolConstants.getInstance().getLongUri()))) {
				// Coordinate columns match on the original URI or on the latest mapped URI. They
				// have no first-match guard, so the last matching column wins; the same holds for
				// latitude and altitude.
				longIndex = i;
			} else if (linkFile.getPropertyList().get(i).getUri().equals(LinkDataToolConstants.getInstance().getLatUri())
					|| (linkFile.getPropertyList().get(i).getLatestMappedUri() != null
							&& linkFile.getPropertyList().get(i).getLatestMappedUri()
									.equals(LinkDataToolConstants.getInstance().getLatUri()))) {
				latIndex = i;
			} else if (linkFile.getPropertyList().get(i).getUri().equals(LinkDataToolConstants.getInstance().getAltUri())
					|| (linkFile.getPropertyList().get(i).getLatestMappedUri() != null
							&& linkFile.getPropertyList().get(i).getLatestMappedUri()
									.equals(LinkDataToolConstants.getInstance().getAltUri()))) {
				altIndex = i;
			}
		}
		if (longIndex == -1 || latIndex == -1) {
			return;
		}

		boolean displayUri;
		List<Placemark> placemarkList = new ArrayList<Placemark>();
		// Subject i pairs with row i of rowResourceListsList, and a subject without a row is
		// skipped.
		for (int i = 0; i < linkFile.getSubjectList().size(); i++) {
			displayUri = true;
			if (linkFile.getRowResourceListsList().size() <= i || linkFile.getRowResourceListsList().get(i) == null) {
				continue;
			}
			List<LinkDataToolResource>[] resourceLists = linkFile.getRowResourceListsList().get(i);
			// A row is skipped unless both coordinate columns exist and hold the same non-zero
			// number of values. For example, 2 longitudes with 1 latitude give no placemark for
			// that row.
			if (resourceLists.length <= longIndex || resourceLists[longIndex] == null
					|| resourceLists.length <= latIndex || resourceLists[latIndex] == null
					|| resourceLists[longIndex].size() == 0 || resourceLists[latIndex].size() == 0
					|| resourceLists[longIndex].size() != resourceLists[latIndex].size()) {
				continue;
			}
			// Each j pairs the j-th longitude with the j-th latitude, so a row with two pairs
			// yields two placemarks that share name, URI and description.
			for (int j = 0; j < resourceLists[longIndex].size(); j++) {
				Placemark p = new Placemark();
				p.setUri(linkFile.getSubjectList().get(i).getUri());
				// The name falls back in order: the subject's label, the first value of the label
				// column, the first value of the name column, the subject's qname and finally its
				// URI.
				if (linkFile.getSubjectList().get(i).getLabel() != null
						&& linkFile.getSubjectList().get(i).getLabel().length() > 0) {
					p.setName(linkFile.getSubjectList().get(i).getLabel());
				} else if (labelIndex > -1 && resourceLists.length > labelIndex
						&& resourceLists[labelIndex] != null && resourceLists[labelIndex].size() > 0
						&& resourceLists[labelIndex].get(0) != null
						&& resourceLists[labelIndex].get(0).getValue() != null
						&& resourceLists[labelIndex].get(0).getValue().length() > 0) {
					p.setName(resourceLists[labelIndex].get(0).getValue());
					displayUri = true;
				} else if (nameIndex > -1 && resourceLists.length > nameIndex
						&& resourceLists[nameIndex] != null && resourceLists[nameIndex].size() > 0
						&& resourceLists[nameIndex].get(0) != null
						&& resourceLists[nameIndex].get(0).getValue() != null
						&& resourceLists[nameIndex].get(0).getValue().length() > 0) {
					p.setName(resourceLists[nameIndex].get(0).getValue());
					displayUri = true;
				} else if (linkFile.getSubjectList().get(i).getQname() != null
						&& linkFile.getSubjectList().get(i).getQname().length() > 0) {
					p.setName(linkFile.getSubjectList().get(i).getQname());
					displayUri = true;
				} else {
					p.setName(linkFile.getSubjectList().get(i).getUri());
				}
				// A coordinate that is not a number gives no placemark, and the other outputs are
				// still written.
				try {
					p.setLat(Double.parseDouble(resourceLists[latIndex].get(j).getValue()));
					p.setLng(Double.parseDouble(resourceLists[longIndex].get(j).getValue()));
				} catch (NumberFormatException | NullPointerException e) {
					continue;
				}
				// Altitude is used only when its list has the same length as the longitude list.
				// Otherwise it is 0, so a partly filled alt column is ignored for the whole row. An
				// altitude that is not a number is 0 too.
				if (altIndex != -1 && resourceLists.length > altIndex
						&& resourceLists[altIndex] != null && resourceLists[altIndex].size() == resourceLists[longIndex].size()) {
					try {
						p.setAlt(Double.parseDouble(resourceLists[altIndex].get(j).getValue()));
					} catch (NumberFormatException | NullPointerException e) {
						p.setAlt(0D);
					}
				} else {
					p.setAlt(0D);
				}

				// Two HTML tables are built side by side: buf uses each column's original URI, and
				// bufV2 prefers the latest mapped URI. Coordinate columns are left out of both.
				StringBuffer buf = new StringBuffer();
				StringBuffer bufV2 = new StringBuffer();
				buf.append("<table>\n");
				bufV2.append("<table>\n");
				for (int k = 0; k < linkFile.getPropertyList().size(); k++) {
					if (resourceLists.length <= k || resourceLists[k] == null || k == latIndex || k == longIndex || k == altIndex) {
						continue;
					}
					buf.append("  <tr>\n");
					buf.append("    <td>");
					bufV2.append("  <tr>\n");
					bufV2.append("    <td>");
					// The v1 heading is the column label if set; otherwise "label" or
					// "description" for those two known URIs; otherwise the URI itself.
					if (linkFile.getPropertyList().get(k).getLabel() != null
							&& linkFile.getPropertyList().get(k).getLabel().length() > 0) {
						// Escaping replaces & first, so the & inside the entities added next is
						// not escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
						buf.append(linkFile.getPropertyList().get(k).getLabel().
								replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + ": ");
					} else if (linkFile.getPropertyList().get(k).getUri().equals(LinkDataToolConstants.getInstance().getLabelUri())) {
						buf.append("label: ");
					} else if (linkFile.getPropertyList().get(k).getUri()
							.equals(LinkDataToolConstants.getInstance().getDcUriPrefix() + "description")) {
						buf.append("description: ");
					} else {
						buf.append(linkFile.getPropertyList().get(k).getUri()
								.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + ": ");
					}

					// In the v2 heading a mapping overrides the label. A column labelled "Shop"
					// and mapped to the label URI shows "Shop: " in buf but "label: " in bufV2,
					// and an unmapped column gets the same heading as in v1.
					if (linkFile.getPropertyList().get(k).getLatestMappedUri() == null
							&& (linkFile.getPropertyList().get(k).getLabel() != null && linkFile.getPropertyList().get(k).getLabel().length() > 0)) {
						bufV2.append(linkFile.getPropertyList().get(k).getLabel().
								replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + ": ");
					} else if ((linkFile.getPropertyList().get(k).getLatestMappedUri() == null && linkFile.getPropertyList().get(k).getUri()
							.equals(LinkDataToolConstants.getInstance().getLabelUri()))
							|| linkFile.getPropertyList().get(k).getLatestMappedUri() != null
									&& linkFile.getPropertyList().get(k).getLatestMappedUri()
											.equals(LinkDataToolConstants.getInstance().getLabelUri())) {
						bufV2.append("label: ");
					} else if ((linkFile.getPropertyList().get(k).getLatestMappedUri() == null && linkFile.getPropertyList().get(k).getUri()
							.equals(LinkDataToolConstants.getInstance().getDcUriPrefix() + "description"))
							|| linkFile.getPropertyList().get(k).getLatestMappedUri() != null
									&& linkFile.getPropertyList().get(k).getLatestMappedUri()
											.equals(LinkDataToolConstants.getInstance().getDcUriPrefix() + "description")) {
						bufV2.append("description: ");
					} else if (linkFile.getPropertyList().get(k).getLatestMappedUri() != null) {
						bufV2.append(linkFile.getPropertyList().get(k).getLatestMappedUri()
								.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + ": ");
					} else {
						bufV2.append(linkFile.getPropertyList().get(k).getUri()
								.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + ": ");
					}

					buf.append("    </td>\n");
					buf.append("    <td>");
					bufV2.append("    </td>\n");
					bufV2.append("    <td>");
					// Literal values print their text and other resources print their URI. For two
					// values x and y, buf gets "x|, y", because it adds ", " before each later
					// value and "|" after each value but the last, while bufV2 gets "x|y".
					for (int l = 0; l < resourceLists[k].size(); l++) {
						if (l > 0) {
							buf.append(", ");
						}
						if (resourceLists[k].get(l).isLiteral()) {
							buf.append(resourceLists[k].get(l).getValue()
									.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
							bufV2.append(resourceLists[k].get(l).getValue()
									.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
						} else {
							buf.append(resourceLists[k].get(l).getUri()
									.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
							bufV2.append(resourceLists[k].get(l).getUri()
									.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
						}
						if (resourceLists[k].size() > 1 && resourceLists[k].size() != l + 1) {
							buf.append("|");
							bufV2.append("|");
						}
					}
					buf.append("    </td>\n");
					buf.append("  </tr>\n");
					bufV2.append("    </td>\n");
					bufV2.append("  </tr>\n");
				}
				// A final row shows the subject URI whenever it is non-empty.
				if (displayUri && linkFile.getSubjectList().get(i).getUri() != null && linkFile.getSubjectList().get(i).getUri()
						.length() > 0) {
					buf.append("  <tr>\n");
					buf.append("    <td>SUBJECT_URI: </td>\n");
					buf.append("    <td>");
					buf.append(linkFile.getSubjectList().get(i).getUri()
							.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
					buf.append("    </td>\n");
					buf.append("  </tr>\n");
					bufV2.append("  <tr>\n");
					bufV2.append("    <td>SUBJECT_URI: </td>\n");
					bufV2.append("    <td>");
					bufV2.append(linkFile.getSubjectList().get(i).getUri()
							.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
					bufV2.append("    </td>\n");
					bufV2.append("  </tr>\n");
				}
				buf.append("</table>\n");
				bufV2.append("</table>\n");
				p.setDescription(buf.toString());
				p.setDescriptionV2(bufV2.toString());

				placemarkList.add(p);
			}
		}

		// The context holds only the placemark list. The file is still written when every row was
		// skipped, giving a KML with no placemarks.
		vc = new VelocityContext();
		vc.put("placemarkList", placemarkList);

		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			Template template = null;
			if (version.equals(FileVersion.TWO)) {
				// kmlファイル作成(ver2.0)
				template = Velocity.getTemplate("KmlV2.vm");

				osw = new OutputStreamWriter(this.convFileInfo.getKmlV2WorkFile().create(), "UTF-8");
			} else {
				// kmlファイル作成
				template = Velocity.getTemplate("Kml.vm");

				osw = new OutputStreamWriter(this.convFileInfo.getKmlWorkFile().create(), "UTF-8");
			}
			bw = new BufferedWriter(osw);

			template.merge(vc, bw);
			bw.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ResourceNotFoundException e) {
			e.printStackTrace();
		} catch (ParseErrorException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ooe) {
			ooe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
			}
			try {
				if (osw != null) {
					osw.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Holds reports from both the TSV reader and the Excel outputs, so it is complete only after
	 * convertLinkFile returns.
	 */
	public ValidityReport getValidityReport() {
		return this.validityReport;
	}

}
