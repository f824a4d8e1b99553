/*
 * Parses a link table, given as tab-separated text or as the first sheet of a workbook, into a
 * LinkFile for the parsed data and a ValidityReport for the problems found. Rows whose first cell
 * starts with "#" are header rows. Each is matched against a header name from
 * LinkDataToolConstants and checked by its own validate method. Other rows are subject rows, whose
 * cells are objects for the properties in the property header row. getResourceInformation turns a
 * cell into a resource by URL, prefixed name or label, reading and extending namespace maps held
 * in the shared LinkFile. setWorkId supplies the URI prefixes that labels need, and the
 * constructor calls it before any reading.
 */
package jp.almero.database.linkdata.validator.logic;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.arp.lang.Iso639;
import com.hp.hpl.jena.rdf.model.impl.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.almero.database.linkdata.validator.logicalObject.LinkDataToolResource;
import jp.almero.database.linkdata.validator.logicalObject.LinkFile;
import jp.almero.database.linkdata.validator.logicalObject.LinkFile.ContextType;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport.Report;
import jp.almero.database.linkdata.validator.util.InvalidFormulaException;
import jp.almero.database.linkdata.validator.util.LinkDataToolConstants;
import jp.almero.database.linkdata.validator.util.LinkDataToolUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class LinkFileReader {
	private static final Logger LOGGER = Logger
			.getLogger(LinkFileReader.class);
	/**
	 * Name passed to the constructor and used in every report; a file name read from the content
	 * goes to linkFile and validityReport instead.
	 */
	private String fileName = null;
	/**
	 * URI prefixes derived from the work id by setWorkId; they stay null when no work id is given,
	 * and a bare label then gets no URI.
	 */
	private String subjectUriHeader = null;
	private String propertyUriHeader = null;
	/**
	 * Receives all parsed data; getResourceInformation both reads and extends its namespace maps,
	 * so how a cell resolves depends on the rows read before it.
	 */
	private LinkFile linkFile = null;
	/**
	 * Collects reports; the Report arguments used throughout are file name, row, column, a flag, a
	 * code and a detail text, with -1 for row or column when a problem belongs to no single cell.
	 */
	private ValidityReport validityReport = null;

	public LinkFileReader(String fileName, String workId) {
		this.fileName = fileName;
		this.linkFile = new LinkFile();
		this.validityReport = new ValidityReport();
		// Runs after linkFile exists because setWorkId writes the download address into it; with a
		// null or empty id it returns early and the URI prefixes stay null.
		this.setWorkId(workId);
	}

	/**
	 * Reads the text in a single pass, so header rows and subject rows take effect in file order:
	 * a subject row only gets objects once the property row has been read, and prefixed names only
	 * resolve against namespace rows above them. The line counter also counts blank lines, so
	 * reported row numbers match the text.
	 */
	public void readTsv(BufferedReader br, boolean validateFileName) {
		try {
			String line = null;
			int lineCnt = 0;
			while ((line = br.readLine()) != null) {
				lineCnt++;
				if (line == null || line.length() == 0) {
					continue;
				}
				// String.split drops trailing empty strings, so "s\tx\t\t" gives two elements and
				// trailing blank cells shorten the columns array; blank cells in the middle stay
				// as empty strings.
				String[] data = line.split("\t");
				if (data == null || data.length == 0) {
					continue;
				}
				String subject = LinkDataToolUtil.trimColumnString(
						StringUtils.trim(data[0]), true);
				// A line holding only a subject gives an empty columns array, not null.
				String[] columns = new String[data.length - 1];
				for (int i = 1; i < data.length; i++) {
					// Header rows and subject rows trim their cells with different flags to
					// trimColumnString.
					if (subject.startsWith("#")) {
						columns[i - 1] = LinkDataToolUtil.trimColumnString(
								StringUtils.trim(data[i]), true);
					} else {
						columns[i - 1] = LinkDataToolUtil.trimColumnString(
								StringUtils.trim(data[i]), false);
					}
				}

				// Each single-valued header takes effect only while its field is still null, so
				// the first accepted row wins; a validator that rejects its value returns null,
				// which lets a later row of the same kind try again.
				if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getFileNameHeader())
						&& linkFile.getFileName() == null) {
					linkFile.setFileName(validateFileNameRow(
							(columns != null && columns.length >= 1) ? columns[0] : null,
							lineCnt, validateFileName));
					if (linkFile.getFileName() != null) {
						validityReport.setFileName(linkFile.getFileName());
					}
				} else if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getLangHeader())
						&& linkFile.getLang() == null) {
					linkFile.setLang(validateLangRow(
							(columns != null && columns.length >= 1) ? columns[0] : null,
							lineCnt));
				} else if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getPropertyHeader())
						&& linkFile.getPropertyList() == null) {
					linkFile.setPropertyList(validateLinkPropertyRow(columns,
							lineCnt));
				} else if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getObjectTypeHeader())
						&& linkFile.getObjectTypeList() == null) {
					// lists[0] holds the datatypes and lists[1] the languages, one entry per
					// column; the casts are unchecked.
					List[] lists = validateLinkObjectTypeRow(columns, lineCnt);
					linkFile.setObjectTypeList((List<XSDDatatype>)lists[0]);
					linkFile.setLangList((List<String>)lists[1]);
				} else if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getNanopubHeader())
						&& linkFile.getContextList() == null) {
					linkFile.setContextList(validateLinkNanopubRow(columns,
							lineCnt));
				} else if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getAttributionUrlHeader())
						&& linkFile.getAttributionUrlList() == null) {
					linkFile.setAttributionUrlList(validateAttributionUrlRow(
							(columns != null && columns.length >= 1) ? columns[0] : null,
							lineCnt));					
				} else if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getAttributionNameHeader())
						&& linkFile.getAttributionNameList() == null) {
					linkFile.setAttributionNameList(validateAttributionNameRow(
							(columns != null && columns.length >= 1) ? columns[0] : null,
							lineCnt));
				} else if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getLicenseHeader())
						&& linkFile.getLicense() == null) {
					linkFile.setLicense(validateLicenseRow(
							(columns != null && columns.length >= 1) ? columns[0] : null,
							lineCnt));
					if (linkFile.getLicense() != null) {
						validityReport.setLicense(linkFile.getLicense());
					}
				} else if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getTemplateGeneratedFromHeader())
						&& linkFile.getTemplateGeneratedFrom() == null) {
					linkFile.setTemplateGeneratedFrom(validateTemplateGeneratedFrom(columns, lineCnt));
					if (linkFile.getTemplateGeneratedFrom() != null) {
						validityReport.setTemplateGeneratedFrom(linkFile.getTemplateGeneratedFrom());
					}
				} else if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getNamespaceHeader())) {
					// Every namespace row adds one mapping; a row that fails validation adds
					// nothing.
					String[] nss = validateNamespace(columns, lineCnt);
					if (nss != null && nss.length >= 2) {
						linkFile.addNsMap(nss[0], nss[1]);
					}
				} else if (subject
						.equals(LinkDataToolConstants.getInstance()
								.getDmdZipFileHeader())) {
					// There is no null check here, so the last such row wins.
					linkFile.setDmdZipFileURL((columns != null && columns.length >= 1) ? columns[0] : null);
				} else if (!subject.startsWith("#")) {
					LinkDataToolResource subjectResource = validateSubject(
							subject, lineCnt);
					
					// Called even when the subject failed, so that a row with objects but no
					// usable subject is still reported.
					List<LinkDataToolResource>[] rowResourceLists = validateLinkTableRow(
								subjectResource, columns, lineCnt);

					// Only rows with a resolved subject are stored, and the subject and its row
					// lists are added together.
					if (subjectResource != null) {
						linkFile.addSubjectList(subjectResource);
						linkFile.addRowResourceLists(rowResourceLists);
					}
				}
			}
			// Uses the size of the subject list once the whole text has been read.
			this.validityReport.setValidSubjectNum(linkFile.getSubjectList() == null ? 0 : linkFile.getSubjectList().size());
			// A missing or empty property row is reported once for the file.
			if (linkFile.getPropertyList() == null
					|| linkFile.getPropertyList().size() == 0) {
				this.validityReport
						.addReport(new Report(
								this.fileName,
								-1,
								-1,
								true,
								Report.CODE_LINK_NO_PROPERTY_LINE,
								""));
			}
		} catch (IOException e) {
			// The reader is not closed here; the report carries the exception message as its
			// detail.
			e.printStackTrace();
			this.validityReport
					.addReport(new Report(
							this.fileName,
							-1,
							-1,
							true,
							Report.CODE_COMMON_INPUT_UNAVAILABLE,
							e.getMessage()));
		}

	}

	/**
	 * Reads only the first sheet, in two passes: the first handles only "#" header rows and the
	 * second only subject rows, so in a workbook header rows take effect wherever they sit, unlike
	 * in readTsv. Row numbers are POI's zero-based index plus one. The second pass runs only when
	 * a non-empty property row was found.
	 */
	public void readExcel(Workbook wb, boolean validateFileName) 
			throws InvalidFormulaException{
		Row row;
		Sheet sheet = wb.getSheetAt(0);
		Iterator<Row> rowIt = sheet.iterator();
		while (rowIt.hasNext()) {
			row = rowIt.next();
			String subject = LinkDataToolUtil.trimColumnString(
					StringUtils.trim(LinkDataToolUtil.getCellValueAsString(row
							.getCell(0))), true);
			if (!subject.startsWith("#")) {
				continue;
			}
			// POI's getLastCellNum is one past the last cell index, so cells A to D give 4 and an
			// array of three columns for B to D.
			String[] columns = new String[row.getLastCellNum() - 1];
			for (int i = 1; i < row.getLastCellNum(); i++) {
				columns[i - 1] = LinkDataToolUtil.trimColumnString(
						StringUtils.trim(LinkDataToolUtil
								.getCellValueAsString(row.getCell(i))), true);
			}

			// Same first-accepted-row-wins rule as in readTsv.
			if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getFileNameHeader())
					&& linkFile.getFileName() == null) {
				linkFile.setFileName(validateFileNameRow(
						(columns != null && columns.length >= 1) ? columns[0] : null,
						row.getRowNum() + 1, validateFileName));
				if (linkFile.getFileName() != null) {
					validityReport.setFileName(linkFile.getFileName());
				}
			} else if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getLangHeader())
					&& linkFile.getLang() == null) {
				linkFile.setLang(validateLangRow(
						(columns != null && columns.length >= 1) ? columns[0] : null,
						row.getRowNum() + 1));
			} else if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getPropertyHeader())
					&& linkFile.getPropertyList() == null) {
				linkFile.setPropertyList(validateLinkPropertyRow(columns,
						row.getRowNum() + 1));
			} else if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getObjectTypeHeader())
					&& linkFile.getObjectTypeList() == null) {
				List[] lists = validateLinkObjectTypeRow(columns, row.getRowNum() + 1);
				linkFile.setObjectTypeList((List<XSDDatatype>)lists[0]);
				linkFile.setLangList((List<String>)lists[1]);
			} else if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getNanopubHeader())
					&& linkFile.getContextList() == null) {
				linkFile.setContextList(validateLinkNanopubRow(columns,
						row.getRowNum() + 1));
			} else if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getAttributionUrlHeader())
					&& linkFile.getAttributionUrlList() == null) {
				linkFile.setAttributionUrlList(validateAttributionUrlRow(
						(columns != null && columns.length >= 1) ? columns[0] : null, 
						row.getRowNum() + 1));
			} else if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getAttributionNameHeader())
					&& linkFile.getAttributionNameList() == null) {
				linkFile.setAttributionNameList(validateAttributionNameRow(
						(columns != null && columns.length >= 1) ? columns[0] : null, 
								row.getRowNum() + 1));
			} else if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getLicenseHeader())
					&& linkFile.getLicense() == null) {
				linkFile.setLicense(validateLicenseRow(
						(columns != null && columns.length >= 1) ? columns[0] : null, 
								row.getRowNum() + 1));
				if (linkFile.getLicense() != null) {
					validityReport.setLicense(linkFile.getLicense());
				}				
			} else if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getNamespaceHeader())) {
				String[] nss = validateNamespace(columns, row.getRowNum() + 1);
				if (nss != null && nss.length >= 2) {
					linkFile.addNsMap(nss[0], nss[1]);
				}
			} else if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getDmdZipFileHeader())) {
				linkFile.setDmdZipFileURL((columns != null && columns.length >= 1) ? columns[0] : null);
			} else if (subject
					.equals(LinkDataToolConstants.getInstance()
							.getTemplateGeneratedFromHeader())
					&& linkFile.getTemplateGeneratedFrom() == null) {
				linkFile.setTemplateGeneratedFrom(validateTemplateGeneratedFrom(columns, row.getRowNum() + 1));
				if (linkFile.getTemplateGeneratedFrom() != null) {
					validityReport.setTemplateGeneratedFrom(linkFile.getTemplateGeneratedFrom());
				}
			}
		}

		// Without properties no subject row is read at all, and validSubjectNum is not set in that
		// case.
		if (linkFile.getPropertyList() == null
				|| linkFile.getPropertyList().size() == 0) {
			this.validityReport
					.addReport(new Report(
							this.fileName,
							-1,
							-1,
							true,
							Report.CODE_LINK_NO_PROPERTY_LINE,
							""));
		} else {
			// Second pass over the same sheet, from the top.
			rowIt = sheet.iterator();
			while (rowIt.hasNext()) {
				row = rowIt.next();
				// getLastCellNum is -1 for a row without cells, so such rows are skipped.
				if (row == null || row.getLastCellNum() <= 0) {
					continue;
				}
				String subject = LinkDataToolUtil.trimColumnString(
						StringUtils.trim(LinkDataToolUtil.getCellValueAsString(row
								.getCell(0))), true);
				if (subject.startsWith("#")) {
					continue;
				}
				// This array has one more slot than there are cells after the first; the last slot
				// stays null and validateLinkTableRow skips null cells.
				String[] columns = new String[row.getLastCellNum()];
				boolean existFlag = false;
				for (int i = 1; i < row.getLastCellNum(); i++) {
					columns[i - 1] = LinkDataToolUtil.trimColumnString(
							StringUtils.trim(LinkDataToolUtil
									.getCellValueAsString(row.getCell(i))), false);
					if (columns[i - 1] != null && columns[i - 1].length() > 0) {
						existFlag = true;
					}
				}
				// A row whose cells after the first are all blank is passed on with no columns, so
				// it is handled like a subject without objects.
				if (!existFlag) {
					columns = null;
				}
				// An empty first cell makes validateSubject return null; the row then passes
				// silently if its other cells are blank, and is reported as lacking a subject if
				// they are not.
				if (subject != null) {
					LinkDataToolResource subjectResource = validateSubject(
							subject, row.getRowNum() + 1);
					
					List<LinkDataToolResource>[] rowResourceList = 
						validateLinkTableRow(subjectResource, columns, row.getRowNum() + 1);

					if (subjectResource != null) {
						linkFile.addSubjectList(subjectResource);
						linkFile.addRowResourceLists(rowResourceList);
					}
				}
			}
			this.validityReport.setValidSubjectNum(linkFile.getSubjectList() == null ? 0 : linkFile.getSubjectList().size());
		}
	}

	/**
	 * Returns null without a report for an empty subject; any exception from
	 * getResourceInformation, such as a label that cannot form a valid URI, is reported at column
	 * 1 and also yields null.
	 */
	private LinkDataToolResource validateSubject(String subject, int rowNum) {
		if (subject == null || subject.length() == 0) {
			return null;
		}
		try {
			return getResourceInformation(subject, this.subjectUriHeader, "S");
		} catch (Exception e) {
			this.validityReport.addReport(new Report(
					this.fileName,
					rowNum,
					1,
					false,
					Report.CODE_LINK_INVALID_SUBJECTURL,
					subject));
			return null;
		}
	}

	/**
	 * Builds one list of object resources per property column for a subject row and records each
	 * accepted value in the LinkFile. The returned array has the property list's length, and an
	 * entry stays null where the cell is blank, has no property, or lies beyond the property list.
	 * Returns null when the property list is missing or the subject is null.
	 */
	private List<LinkDataToolResource>[] validateLinkTableRow(
			LinkDataToolResource subjectResource,
			String[] columns, int rowNum) {

		List<LinkDataToolResource>[] rowResourceLists = null;		
		
		// With a null subject, an empty row passes silently and a row with objects is reported at
		// column 1.
		if (subjectResource == null && (columns == null || columns.length == 0)) {
			return null;
		} else if (subjectResource == null && columns != null
				&& columns.length > 0) {
			this.validityReport
					.addReport(new Report(
							this.fileName,
							rowNum,
							1,
							false,
							Report.CODE_LINK_NO_SUBJECT,
							""));
			return null;
		}			
		// A subject given by URL has no label, so such a subject without objects is reported; a
		// labelled subject without objects is not reported here.
		if ((columns == null || columns.length == 0) && (subjectResource.getLabel()== null || subjectResource.getLabel().length() == 0)) {
			this.validityReport
					.addReport(new Report(
							this.fileName,
							rowNum,
							-1,
							false,
							Report.CODE_LINK_NO_OBJECTS,
							""));
		}
		
		if (linkFile.getPropertyList() != null) {
			rowResourceLists = new List[linkFile.getPropertyList().size()];
	
			if (columns != null) {							
				for (int i = 0; i < columns.length; i++) {
					if (columns[i] == null || columns[i].length() <= 0) {
						continue;
					}
					String tmpPropertyUri = null;
					List<LinkDataToolResource> resourcesList = new ArrayList<LinkDataToolResource>();
					// Cells with no property at the same index are skipped entirely.
					if (linkFile.getPropertyList().size() > i
							&& linkFile.getPropertyList().get(i) != null) {
						try {
							// A property without a URI is named by thisProperty, "#" and its
							// formatted label; if formatting throws, tmpPropertyUri stays null.
							tmpPropertyUri = (linkFile.getPropertyList().get(i).getUri() == null) ? 
									LinkDataToolConstants.getInstance().getThisProperty()
									+ "#" + 
									LinkDataToolUtil.formatLabelForUri(
									linkFile.getPropertyList().get(i).getLabel(), 
									false)
									: linkFile.getPropertyList().get(i).getUri();
						} catch (Exception e) {
						}
						// A pipe separates several objects in one cell; "a|b" gives two values,
						// each checked and counted on its own.
						String[] values = columns[i].split("\\|");
						for (int j = 0; j < values.length; j++) {
							String value = values[j];
							LinkDataToolResource tmpResource = null;
							try {
								// Objects are parsed with no URI prefix, so a bare label yields a
								// resource with a label but no URI, and any failure leaves
								// tmpResource null; both cases fall to the literal branch below.
								tmpResource = getResourceInformation(value, null, "O");								
							} catch (Exception e) {
								
							}
							
							// A value becomes a literal when the property URI is missing or is the
							// label property, or when the value did not resolve to a URI;
							// otherwise it becomes a resource link.
							if (tmpPropertyUri == null || tmpPropertyUri.equals(LinkDataToolConstants.getInstance().getLabelUri())
									|| tmpResource == null || tmpResource.getUri() == null || tmpResource.getUri().length() <= 0){
								// With an object type for this column the value must match it;
								// without one it is kept as an untyped literal.
								if (linkFile.getObjectTypeList() != null 
										&& linkFile.getObjectTypeList().size() > i 
										&& linkFile.getObjectTypeList().get(i) != null) {
									// isValid checks the lexical form against the XSD datatype,
									// e.g. "12" passes for integer and "abc" does not.
									if (linkFile.getObjectTypeList().get(i).isValid(value)) {
										LinkDataToolResource literalResource = new LinkDataToolResource();
										literalResource.setLiteral(true);									
										literalResource.setValue(value);
										literalResource.setDatatype(linkFile.getObjectTypeList().get(i));									
										if (linkFile.getContextList() != null 
												&& linkFile.getContextList().size() > i
												&& linkFile.getContextList().get(i) != null) {
											literalResource.setContext(linkFile.getContextList().get(i));
										}
										if (linkFile.getLangList() != null
											&& linkFile.getLangList().size() > i
											&& linkFile.getLangList().get(i) != null
											&& linkFile.getLangList().get(i).length() > 0) {
											literalResource.setLang(linkFile.getLangList().get(i));								
										} else if (linkFile.getLang() != null
											&& linkFile.getLang().length() > 0) {
											literalResource.setLang(linkFile.getLang());
										}
										resourcesList.add(literalResource);
										// Only values in Assertion context, or in columns without
										// a context entry, go into the subject-property map;
										// Condition, Provenance and rejected (null) context values
										// stay only in the row lists.
										if (linkFile.getContextList() == null 
												|| linkFile.getContextList().size() <= i
												|| (linkFile.getContextList().get(i) == ContextType.Assertion)) {
											linkFile.addSubjectPropertyResourceListMap(subjectResource.getUri(), tmpPropertyUri, literalResource);
										}
										// Counts each accepted value, so a cell "a|b" adds two.
										validityReport.countUpValidLinkNum();
										// The graph summary records the subject's domain, the
										// property and the word LITERAL, tab-separated; values of
										// the label property are left out.
										if (!tmpPropertyUri.equals(LinkDataToolConstants.getInstance().getLabelUri())) {
											linkFile.addGraph(LinkDataToolUtil.getDomain(subjectResource.getUri()) + "\t"
													+ tmpPropertyUri + "\tLITERAL");		
										}
									} else {
										// The detail is the value plus the part of the datatype
										// URI after "#", e.g. "abc: not integer" for a URI ending
										// in "#integer".
										this.validityReport
												.addReport(new Report(
														this.fileName,
														rowNum,
														i + 2,
														false,
														Report.CODE_LINK_NOT_MATCH_OBJECTTYPE,
														values[j] + ": not " + linkFile.getObjectTypeList().get(i).getURI().substring(linkFile.getObjectTypeList().get(i).getURI().indexOf("#") + 1)));
									}
								} else {
									if (!tmpPropertyUri.equals(LinkDataToolConstants.getInstance().getLabelUri())) {
									linkFile.addGraph(LinkDataToolUtil.getDomain(subjectResource.getUri()) + "\t"
											+ tmpPropertyUri + "\tLITERAL");		
									}
									// Untyped literals get context and language the same way as
									// typed ones, but no datatype.
									LinkDataToolResource literalResource = new LinkDataToolResource();
									literalResource.setLiteral(true);									
									literalResource.setValue(value);
									if (linkFile.getContextList() != null 
											&& linkFile.getContextList().size() > i
											&& linkFile.getContextList().get(i) != null) {
										literalResource.setContext(linkFile.getContextList().get(i));
									}
									if (linkFile.getLangList() != null
											&& linkFile.getLangList().size() > i
											&& linkFile.getLangList().get(i) != null
											&& linkFile.getLangList().get(i).length() > 0) {
										literalResource.setLang(linkFile.getLangList().get(i));
									} else if (linkFile.getLang() != null
											&& linkFile.getLang().length() > 0) {
										literalResource.setLang(linkFile.getLang());
									}
									resourcesList.add(literalResource);
									if (linkFile.getContextList() == null 
											|| linkFile.getContextList().size() <= i
											|| (linkFile.getContextList().get(i) == ContextType.Assertion)) {
										linkFile.addSubjectPropertyResourceListMap(subjectResource.getUri(), tmpPropertyUri, literalResource);
									}
									validityReport.countUpValidLinkNum();
								}
							} else {
								// A resolved object is a link, and its graph entry joins the
								// subject's domain and the object's domain through the property.
								validityReport.countUpValidLinkNum();
								tmpResource.setLiteral(false);
								linkFile.addGraph(LinkDataToolUtil
										.getDomain(subjectResource.getUri())
										+ "\t"
										+ tmpPropertyUri
										+ "\t"
										+ LinkDataToolUtil.getDomain(tmpResource.getUri()));							
								resourcesList.add(tmpResource);
								if (linkFile.getContextList() == null 
										|| linkFile.getContextList().size() <= i
										|| (linkFile.getContextList().get(i) == ContextType.Assertion)) {
									linkFile.addSubjectPropertyResourceListMap(subjectResource.getUri(), tmpPropertyUri, tmpResource);
								}
							}
						}
						// Stored even when every value was rejected, so a non-blank cell that has
						// a property always gets a list, possibly an empty one.
						rowResourceLists[i] = resourcesList;
					}
				}	
			}
			return rowResourceLists;
		} else {
			return null;
		}
	}
	
	/**
	 * Parses the property header row into one resource per column, keeping positions aligned with
	 * the object columns. For cells "a", "", "b", "" the result is [a, null, b]: the blank second
	 * cell is reported at column 3 because "b" follows it, and the trailing blank ends the list.
	 */
	private List<LinkDataToolResource> validateLinkPropertyRow(
			String[] columns, int rowNum) {
		List<LinkDataToolResource> propertyList = new ArrayList<LinkDataToolResource>();
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				LinkDataToolResource property = null;
				if (columns[i] == null || columns[i].length() <= 0 ||
						StringUtils.deleteWhitespace(columns[i]) == null || 
						StringUtils.deleteWhitespace(columns[i]).length() <= 0) {
					// For a blank property cell: if every later cell is blank too, the row ends
					// here. Otherwise the gap is reported at its column and its slot stays null.
					boolean lastColumn = true;
					if (i < columns.length) {
						for (int j = i + 1; j < columns.length; j++) {
							if (columns[j] != null
									&& columns[j].length() > 0
									&& StringUtils.deleteWhitespace(columns[j]) != null
									&& StringUtils.deleteWhitespace(columns[j])
											.length() > 0) {
								lastColumn = false;
								break;
							}
						}
					}
					if (lastColumn) {
						return propertyList;
					} else {
						this.validityReport
								.addReport(new Report(
										this.fileName,
										rowNum,
										i + 2,
										false,
										Report.CODE_LINK_NO_PROPERTY,
										columns[i]));
					}
				} else {
					try {
						// A property cell may be a URL, a prefixed name or a label; a label that
						// cannot form a valid URI under propertyUriHeader throws here and is
						// reported.
						property = getResourceInformation(columns[i], this.propertyUriHeader, "P");
					} catch (Exception e) {
						this.validityReport
								.addReport(new Report(
										this.fileName,
										rowNum,
										i + 2,
										false,
										Report.CODE_LINK_INVALID_PROPERTY,
										columns[i]));
					}
				}
				// A blank or invalid cell keeps its slot as null, so the later columns stay paired
				// with their own properties.
				propertyList.add(property);
			}
		}
		return propertyList;
	}

	/**
	 * Parses the object type row into two lists aligned by column, the XSD datatype and an
	 * optional language, returned as a raw two-element array with the datatypes first. A cell
	 * "type:lang" splits at the colon, so "string:ja" gives datatype "string" and language "ja"
	 * when Iso639 knows "ja"; "-" or a blank cell leaves both entries null.
	 */
	private List[] validateLinkObjectTypeRow(String[] columns, int rowNum) {
		List<XSDDatatype> objectTypeList = new ArrayList<XSDDatatype>();
		List<String> langList = new ArrayList<String>(); // null文字列が入ってしまう
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				XSDDatatype datatype = null;
				String lang = null;
				//objectTypeの文字ありなら
				if (columns[i] != null && columns[i].length() > 0 && !columns[i].equals("-")) {
					String datatypeStr = columns[i];
					// indexOf(":") > 0 requires text before the colon; a cell starting with ":" is
					// taken whole as a datatype name.
					if (columns[i].indexOf(":") > 0) {
						String[] data = columns[i].split(":");
						if (data != null && data.length >= 1) {
							datatypeStr = data[0];
							if (data.length >= 2) {
								// Reached for an empty middle part such as "a::b"; "a:" never gets
								// here, since split drops the trailing empty string and leaves one
								// part.
								if (data[1] == null || data[1].length() == 0) {
									this.validityReport
									.addReport(new Report(
											this.fileName,
											rowNum,
											i + 2,
											false,
											Report.CODE_LINK_INVALID_OBJECTTYPE_LANG,
											""));
									lang = null;
								} else {
									// The language-other marker means no column language, so
									// values of this column fall back to the file language.
									if (data[1].equals(LinkDataToolConstants.getInstance().getLangOther())) {
										lang = null;
									} else if (data[1].length() != 2 || Iso639.find(data[1]) == null) {
										this.validityReport
										.addReport(new Report(
												this.fileName,
												rowNum,
												i + 2,
												false,
												Report.CODE_LINK_INVALID_OBJECTTYPE_LANG,
												data[1]));
										lang = null;
									} else {
										lang = data[1];
									}
								}
							} else {
								// A single part, as from "string:", is reported as a missing
								// language.
								this.validityReport
								.addReport(new Report(
										this.fileName,
										rowNum,
										i + 2,
										false,
										Report.CODE_LINK_INVALID_OBJECTTYPE_LANG,
										""));
								lang = null;
							}
						} else {
							this.validityReport
									.addReport(new Report(
											this.fileName,
											rowNum,
											i + 2,
											false,
											Report.CODE_LINK_INVALID_OBJECTTYPE,
											datatypeStr));
							// continue skips the list additions below, so this column gets no
							// entry in either list.
							continue;
						}
					} 
					try {					
						// Any exception from the constructor leaves datatype null, which is
						// reported below; the null still takes the column's slot.
						datatype = new XSDDatatype(datatypeStr);
					} catch(Exception e) {
					}
					if (datatype == null) {
						this.validityReport
								.addReport(new Report(
										this.fileName,
										rowNum,
										i + 2,
										false,
										Report.CODE_LINK_INVALID_OBJECTTYPE,
										datatypeStr));
					}
				}
				// Both lists grow together, one entry per column, except after the continue above.
				objectTypeList.add(datatype);
				langList.add(lang);
			}
		}		
		return new List[]{objectTypeList,langList};
	}

	/**
	 * Maps each nanopub cell, ignoring case, to Assertion, Condition or Provenance, so
	 * "PROVENANCE" gives Provenance. A blank cell defaults to Assertion; any other text is
	 * reported and stored as null.
	 */
	private List<ContextType> validateLinkNanopubRow(String[] columns,
			int rowNum) {
		List<ContextType> contextList = new ArrayList<ContextType>();
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				ContextType context = ContextType.Assertion;
				if (columns[i].toLowerCase()
						.equals(ContextType.Assertion.name().toLowerCase())) {
					context = ContextType.Assertion;
				} else if (columns[i].toLowerCase().equals(
						ContextType.Condition.name().toLowerCase())) {
					context = ContextType.Condition;
				} else if (columns[i].toLowerCase().equals(
						ContextType.Provenance.name().toLowerCase())) {
					context = ContextType.Provenance;
				} else {
					if (columns[i] != null && columns[i].length() > 0) {
						context = null;
						this.validityReport
								.addReport(new Report(
										this.fileName,
										rowNum,
										i + 2,
										false,
										Report.CODE_LINK_INVALID_CONTEXT,
										columns[i]));
					}
				}
				contextList.add(context);
			}
		}
		return contextList;
	}

	/**
	 * An empty name is always reported, while the name format is checked only when
	 * validateFileName is set. A rejected name returns null, so the caller keeps accepting a later
	 * file name row.
	 */
	private String validateFileNameRow(String name, int rowNum, boolean validateFileName) {
		if (name == null || name.length() == 0) {
			this.validityReport.addReport(new Report(this.fileName, rowNum, 2,
					false, Report.CODE_COMMON_NO_FILE_NAME, ""));
			return null;
		}
		if (!LinkDataToolUtil.isValidFileName(name) && validateFileName) {
			this.validityReport.addReport(new Report(this.fileName, rowNum,
					2, true, Report.CODE_COMMON_INVALID_FILE_NAME, name));				
			return null;
		}
		return name;
	}

	/**
	 * A language must be two letters and known to Iso639.find. Only such a value reaches the
	 * language-other check, which then clears the language without a report.
	 */
	private String validateLangRow(String lang, int rowNum) {
		if (lang == null 
				|| lang.length() != 2 
				|| Iso639.find(lang) == null) {
			this.validityReport.addReport(new Report(this.fileName, rowNum, 2,
					false, Report.CODE_COMMON_INVALID_LANG, lang));
			return null;
		}
		if (lang.equals(LinkDataToolConstants.getInstance().getLangOther())) {
			return null;
		}
		return lang;
	}
	
	/**
	 * An empty cell returns null after a report, leaving the field unset. Otherwise each
	 * pipe-separated part is trimmed and kept only if it is a valid URL, e.g. "u1 | x" keeps u1 if
	 * it is valid and reports "x". The list may end up empty but is not null.
	 */
	private List<String> validateAttributionUrlRow(String text, int rowNum) {
		List<String> attributionUrlList = new ArrayList<String>();
		if (text == null || text.length() == 0) {
			this.validityReport.addReport(new Report(this.fileName, rowNum, 2,
					false, Report.CODE_COMMON_NO_ATTRIBUTION_URL, ""));
			return null;
		}
		String[] data = text.split("\\|");
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				String tmpStr = StringUtils.trim(data[i]);
				if (LinkDataToolUtil.isValidUrl(tmpStr.trim())) {
					attributionUrlList.add(tmpStr);
				} else {
					this.validityReport.addReport(new Report(this.fileName, rowNum, 2,
							false, Report.CODE_COMMON_INVALID_ATTRIBUTION_URL, tmpStr));				
				}
			}
		}
		return attributionUrlList;
	}

	/**
	 * Same splitting as for attribution URLs, but parts are only checked for blankness and never
	 * reported, so "a||b" gives [a, b].
	 */
	private List<String> validateAttributionNameRow(String text, int rowNum) {
		List<String> attributionNameList = new ArrayList<String>();
		if (text == null || text.length() == 0) {
			this.validityReport.addReport(new Report(this.fileName, rowNum, 2,
					false, Report.CODE_COMMON_NO_ATTRIBUTION_NAME, ""));
			return null;
		}
		String[] data = text.split("\\|");
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				String tmpStr = StringUtils.trim(data[i]);
				if (tmpStr != null && tmpStr.length() > 0) {
					attributionNameList.add(tmpStr);
				}
			}
		}
		return attributionNameList;
	}

	/**
	 * Only checks that a license value is present; its text is not validated.
	 */
	private String validateLicenseRow(String license, int rowNum) {
		if (license == null || license.length() == 0) {
			this.validityReport.addReport(new Report(this.fileName, rowNum, 2,
					false, Report.CODE_COMMON_NO_LICENSE, ""));
			return null;
		}
		return license;
	}	
	
	private String setDMDZipFileURL(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		return url;
	}

	/**
	 * Needs a prefix in the first column and a namespace URL in the second, reported at columns 2
	 * and 3. If either fails, the whole pair becomes null and no mapping is added; extra columns
	 * are ignored.
	 */
	private String[] validateNamespace(String[] columns, int rowNum) {
		if (columns == null || columns.length < 2) {
			this.validityReport.addReport(new Report(this.fileName, rowNum, 2,
					false, Report.CODE_COMMON_NO_NAMESPACE, ""));			
			return null;
		}
		String[] namespaces = new String[2];
		if (LinkDataToolUtil.isValidNsPrefix(columns[0])) {
			namespaces[0] = columns[0];
		} else {
			this.validityReport.addReport(new Report(this.fileName, rowNum, 2,
					false, Report.CODE_COMMON_INVALID_NAMESPACE_PREFIX, columns[0]));			
		}
		if (LinkDataToolUtil.isValidUrl(columns[1])) {
			namespaces[1] = columns[1];
		} else {
			this.validityReport.addReport(new Report(this.fileName, rowNum, 3,
					false, Report.CODE_COMMON_INVALID_NAMESPACE_URL, columns[1]));			
		}
		if (namespaces[0] == null || namespaces[0].length() == 0 || namespaces[1] == null || namespaces[1].length() == 0) {
			namespaces = null;
		}
		return namespaces;
	}

	/**
	 * The first column must be a valid URL; an invalid one is reported and null is returned, so a
	 * later row of this kind can still set it.
	 */
	private String validateTemplateGeneratedFrom(String[] columns, int rowNum) {
		String templateGeneratedFrom = null;
		if (columns == null || columns.length < 1) {
			this.validityReport.addReport(new Report(this.fileName, rowNum, 2,
					false, Report.CODE_COMMON_NO_TEMPLATE_GENERATED_FROM, ""));			
			return null;
		}
		if (LinkDataToolUtil.isValidUrl(columns[0])) {
			templateGeneratedFrom = columns[0];
		} else {
			this.validityReport.addReport(new Report(this.fileName, rowNum, 2,
					false, Report.CODE_COMMON_INVALID_TEMPLATE_GENERATED_FROM, columns[0]));			
		}
		return templateGeneratedFrom;
	}

	/**
	 * Resolves a cell into a resource, where spo is "S", "P" or "O" as passed by the subject,
	 * property and object validators. URL text keeps its URI and may get a prefixed name; other
	 * text is expanded from a known prefix, or turned into a URI from uriHeader and its label.
	 * Throws for empty text or for a label whose URI is not a valid URL, and the callers turn this
	 * into a report or a literal.
	 */
	private LinkDataToolResource getResourceInformation(String text, String uriHeader, String spo) throws Exception{
		LinkDataToolResource resource = new LinkDataToolResource();
		if (text == null || text.length() == 0) {
			throw new Exception();
		}
		if (LinkDataToolUtil.isValidUrl(text.trim())) {
			// Validity is checked on the trimmed text, but the URI stored is the text as given.
			resource.setUri(text);
			if (linkFile.getNsMap() != null) {
				// Each namespace whose URL starts the text gives a candidate; the loop does not
				// stop, so with overlapping namespaces the last match in map iteration order wins.
				Iterator<String> nsIt = linkFile.getNsMap().keySet().iterator();
				while (nsIt.hasNext()) {
					String ns = nsIt.next();
					String nsUrl = linkFile.getNsMap().get(ns);
					if (text.startsWith(nsUrl)) {
						String localName = text.substring(nsUrl.length());
						String qname = ns + ":" + localName;
						// The colon is removed only for the NCName check; the stored name keeps
						// it.
						if (LinkDataToolUtil.isValidNcname(qname.replaceAll(":", ""))) {
							resource.setQname(qname);
						}
					}
				}
			}
			
			//Qname
			if (spo.equals("P")) {
				// A property URL with no declared namespace still gets a prefixed name, taken from
				// the forcing namespace map or newly created.
				if (resource.getQname() == null || resource.getQname().length() == 0) {
					boolean isForcingQname = false;
					if (linkFile.getForcingNsMap() != null) {
						Iterator<String> nsIt = linkFile.getForcingNsMap().keySet().iterator();
						while (nsIt.hasNext()) {
							String ns = nsIt.next();
							String nsUrl = linkFile.getForcingNsMap().get(ns);
							// Jena's Util.splitNamespace returns the index where the local name
							// starts; a forcing namespace is reused only when that index falls
							// exactly at the end of its URL.
							int split = Util.splitNamespace(text);
							if (text.startsWith(nsUrl)
									&& split == nsUrl.length()
									) {
								String localName = "";
								// A URL equal to the namespace itself gets "_" as local name.
								if (text.equals(nsUrl)) {
									localName = "_";
								} else {
									localName = text.substring(nsUrl.length());
								}
								String qname = ns + ":" + localName;
								if (LinkDataToolUtil.isValidNcname(qname.replaceAll(":", ""))) {
									resource.setForcingQname(qname);
									isForcingQname = true;
									break;
								}
							}
						}					
					}
					if (!isForcingQname) {
						String ns = "";
						String nsUrl = "";

						// A split equal to the full length means no local part was found, so the
						// whole URL serves as namespace and the local name becomes "_".
						int split = Util.splitNamespace(text);
						if (split == text.length()) {
							nsUrl = text;								
						} else {
							nsUrl = text.substring(0, split);
						}
						// A property under a work's linkdata property URL, the prefix plus
						// "property/" plus the work id plus "#", takes the work id as its prefix;
						// any other namespace gets "l." followed by the next value of the file's
						// counter.
						if (LinkDataToolUtil.getWorkIdFromPropertyUri(text).length() > 0
								&& nsUrl.equals(
										LinkDataToolConstants.getInstance().getLinkdataUrlPrefix() + "property/" + LinkDataToolUtil.getWorkIdFromPropertyUri(text) + "#")) {
							ns = LinkDataToolUtil.getWorkIdFromPropertyUri(text);
						} else {
							ns = "l." + linkFile.countUpForcingNsCnt();
						}							
						// Registered so that later properties in the same namespace can find it in
						// the loop above.
						linkFile.addForcingNsMap(ns, nsUrl);
						resource.setForcingQname(ns + ":" + ((text.replace(nsUrl, "").length() == 0) ? "_" :text.replace(nsUrl, "")));
					}
				}
				
				//Label
				String tmpWorkId = LinkDataToolUtil.getWorkIdFromPropertyUri(text);
				// A property URL that carries a work id also gets its UTF-8 URL-decoded form as
				// label, where URLDecoder turns "%20" and "+" into spaces.
				if (tmpWorkId != null && tmpWorkId.length() > 0) {
					resource.setLabel(URLDecoder.decode(text,"UTF-8"));	
				}
			} 
		} else {
			// Not a URL: a QName with a known namespace prefix is expanded to a URI, anything else is treated as a label.
			boolean isQname = false;
			// indexOf(":") > 0 requires prefix text before the colon.
			if (text.indexOf(":") > 0
					&& linkFile.getNsMap() != null) {
				Iterator<String> nsIt = linkFile.getNsMap().keySet().iterator();
				while (nsIt.hasNext()) {
					String ns = nsIt.next();
					String nsUrl = linkFile.getNsMap().get(ns);
					if (text.startsWith(ns + ":")) {
						if (LinkDataToolUtil.isValidNcname(text.replaceAll(":", ""))) {
							resource.setQname(text);
						}
						// Every occurrence of the prefix and colon is replaced by the namespace
						// URL, so "ex:name" with ex mapped to a URL U gives U followed by "name".
						String uri = text.replaceAll(ns + ":", nsUrl);
						resource.setUri(uri);			
						// The loop continues, so a later matching prefix overwrites the URI.
						isQname = true;
					}
				}
			}
			if (!isQname) {
				resource.setLabel(text);
				// The URI is built before uriHeader is checked; with a null header the resource
				// keeps only its label, which is what lets objects in validateLinkTableRow become
				// literals.
				String uri = uriHeader + "#" + LinkDataToolUtil.formatLabelForUri(text, false);
				if (uriHeader != null) {
					// The exception thrown here is what validateSubject and
					// validateLinkPropertyRow report as an invalid subject or property.
					if (!LinkDataToolUtil.isValidUrl(uri)) {
						LOGGER.debug(text + ": invalid Property");
						throw new Exception();
					}
					resource.setUri(uri);
					
					//Qname
					if (spo.equals("P")) {
						String ns = "";
						String nsUrl = "";
						int split = Util.splitNamespace(uri);
						if (split == uri.length()) {
							nsUrl = uri;								
						} else {
							nsUrl = uri.substring(0, split);
						}
						if (LinkDataToolUtil.getWorkIdFromPropertyUri(uri).length() > 0
								&& nsUrl.equals(
										LinkDataToolConstants.getInstance().getLinkdataUrlPrefix() + "property/" + LinkDataToolUtil.getWorkIdFromPropertyUri(uri) + "#")) {
							ns = LinkDataToolUtil.getWorkIdFromPropertyUri(uri);
						} else {
							// Unlike the URL path, a label-based property first looks for a
							// forcing namespace with the same URL, so labels under one namespace
							// share one generated prefix.
							boolean existFlag = false;
							Iterator<String> nsIt = linkFile.getForcingNsMap().keySet().iterator();
							while (nsIt.hasNext()) {
								String tmpNs = nsIt.next();
								String tmpNsUrl = linkFile.getForcingNsMap().get(tmpNs);
								if (tmpNsUrl.equals(nsUrl)) {
									ns = tmpNs;
									existFlag = true;
									break;
								}
							}							
							if (!existFlag) {
								ns = "l." + linkFile.countUpForcingNsCnt();
							}															
						}
						linkFile.addForcingNsMap(ns, nsUrl);
						resource.setForcingQname(ns + ":" + ((uri.replace(nsUrl, "").length() == 0) ? "_" :uri.replace(nsUrl, "")));							
					}
					
					// A label resolved under a URI header is also recorded as an xsd:string
					// literal in Assertion context under the label property, with the file
					// language if set, except for properties.
					LinkDataToolResource labelLiteralResource = new LinkDataToolResource();
					labelLiteralResource.setLiteral(true);									
					labelLiteralResource.setValue(text);
					labelLiteralResource.setDatatype(XSDDatatype.XSDstring);
					labelLiteralResource.setContext(ContextType.Assertion);
					// The file language here is whatever language row has been read so far; in
					// readTsv a language row below the subject rows does not reach these labels.
					if (linkFile.getLang() != null && linkFile.getLang().length() > 0) {
						labelLiteralResource.setLang(linkFile.getLang());
					}
					if (!spo.equals("P")) {
						linkFile.addSubjectPropertyResourceListMap(uri, LinkDataToolConstants.getInstance().getLabelUri(), labelLiteralResource);
					} 
				}
			}

		}
		return resource;
	}

	/**
	 * Gives each stored subject that has a label but no URI one built from subjectUriHeader, "#"
	 * and its formatted label; unlike setPropertyUris the result is not checked as a URL. A
	 * formatting exception leaves that subject unchanged.
	 */
	private void setSubjectUris() {
		if (linkFile != null) {
			for (int i = 0; i < linkFile.getSubjectList().size(); i++) {
				LinkDataToolResource subjectResource = linkFile.getSubjectList().get(i);
				if (subjectResource.getLabel() != null 
						&& subjectResource.getLabel().length() > 0
						&& (subjectResource.getUri() == null || subjectResource.getUri().length() == 0)) {
					String subjectUrl = null;
					try {
						subjectUrl = subjectUriHeader + "#" + LinkDataToolUtil.formatLabelForUri(subjectResource.getLabel(), false);
						subjectResource.setUri(subjectUrl);
					} catch (Exception e2) {
						
					}
				}
			}
		}
	}

	/**
	 * Same as setSubjectUris for properties, but a URI is set only when the header exists and the
	 * result is a valid URL; null slots from blank property cells are skipped.
	 */
	private void setPropertyUris() {
		for (int i = 0; i < linkFile.getPropertyList().size(); i++) {
			LinkDataToolResource propertyResource = linkFile.getPropertyList().get(i);
			if (propertyResource != null 
					&& propertyResource.getLabel() != null
					&& propertyResource.getLabel().length() > 0
					&& (propertyResource.getUri() == null || propertyResource.getUri().length() == 0)) {
				String propertyUrl = null;
				try {
					propertyUrl = propertyUriHeader + "#" + LinkDataToolUtil.formatLabelForUri(propertyResource.getLabel(), false);
					if (propertyUriHeader != null
							&& LinkDataToolUtil.isValidUrl(propertyUrl)){
						propertyResource.setUri(propertyUrl);
					}
				} catch (Exception e1) {
				
				}
			}
		}
	}
	
	/**
	 * Derives the subject and property URI prefixes from the work id and sets the download
	 * address; when called after reading, it also fills in URIs for label-only subjects and
	 * properties. A null or empty id changes nothing.
	 */
	public void setWorkId(String workId) {
		if (workId == null || workId.length() <= 0) {
			return;
		}
		this.subjectUriHeader = LinkDataToolUtil.getSubjectUriPrefix(workId) ;
		this.propertyUriHeader = LinkDataToolUtil.getPropertyUriPrefix(workId) ;
				
		if (linkFile != null && linkFile.getSubjectList() != null
				&& linkFile.getSubjectList().size() > 0) {
			this.setSubjectUris();
		}
		
		if (linkFile != null && linkFile.getPropertyList() != null
				&& linkFile.getPropertyList().size() > 0) {
			this.setPropertyUris();
		}
		
		// linkFile is used here without the null checks above, so it must be set before this call.
		linkFile.setDownloadFrom(LinkDataToolUtil.getWorkUri(workId));
	}

	public LinkFile getLinkFile() {
		return linkFile;
	}

	/**
	 * Later reads go into the new LinkFile; the URI prefixes and the report are kept.
	 */
	public void setLinkFile(LinkFile linkFile) {
		this.linkFile = linkFile;
	}
	
	public ValidityReport getValidityReport() {
		return validityReport;
	}

	/**
	 * Problems found later go to this report, while reports already added stay in the old one.
	 */
	public void setValidityReport(ValidityReport validityReport) {
		this.validityReport = validityReport;
	}
}
