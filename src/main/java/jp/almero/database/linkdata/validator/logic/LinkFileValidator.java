/*
 * Validates an uploaded link-data file, read either from a spreadsheet workbook or from a TSV
 * reader, and then writes files derived from it. The caller sets one input and calls validate.
 * validate hands parsing to a fresh LinkFileReader and adds that reader's reports to the shared
 * validityReport. writeFiles acts only after validate has run and the report is valid. It then
 * writes the user TSV, the template TSV, the meta file and the graph file from the parsed
 * LinkFile. It clears the report first, so its result holds only write-time problems.
 */
package jp.almero.database.linkdata.validator.logic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.almero.database.linkdata.validator.files.TsvFileBuilder;
import jp.almero.database.linkdata.validator.logicalObject.LinkFile;
import jp.almero.database.linkdata.validator.logicalObject.UploadFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport.Report;
import jp.almero.database.linkdata.validator.util.InvalidFormulaException;
import jp.almero.database.linkdata.validator.util.LinkDataToolConstants;
import jp.almero.database.linkdata.validator.util.LinkDataToolUtil;

import org.apache.log4j.Logger;

public class LinkFileValidator {
	private static final Logger LOGGER = Logger.getLogger(LinkFileValidator.class);

	/**
	 * Used in log lines and as the file field of every Report added here.
	 */
	private String fileName;
	/**
	 * Collects reports from validation. writeFiles clears it and then collects its own reports.
	 */
	private ValidityReport validityReport;
	private BufferedReader br;
	private org.apache.poi.ss.usermodel.Workbook wb;
	/**
	 * validate sets this to true even when no input was set.
	 */
	private boolean validated = false;
	/**
	 * Stays null until validate runs. read and writeFiles depend on it.
	 */
	LinkFileReader linkFileReader;
	
	public LinkFileValidator(String fileName) {
		this.validityReport = new ValidityReport();
		this.fileName = fileName;
	}
	
	
	/**
	 * With no input set, adds an input-unavailable report and returns early. When both inputs are
	 * set, the workbook is used and the reader is ignored.
	 */
	public ValidityReport validate(boolean validateFileName) throws InvalidFormulaException {
		LOGGER.info("validateLink " + this.fileName);
		
		this.linkFileReader = new LinkFileReader(this.fileName, null);
		
		if (this.wb==null && this.br==null) {
			validityReport.addReport(new Report(fileName, -1, -1, true, Report.CODE_COMMON_INPUT_UNAVAILABLE, ""));
			setValidated(true);
			return this.validityReport;
		}
		else if (this.wb!=null) {
			linkFileReader.readExcel(wb, validateFileName);
		}
		else if (this.br!=null) {
			linkFileReader.readTsv(br, validateFileName);
		}
				
		validityReport.addReports(linkFileReader.getValidityReport());
		setValidated(true);
		return this.validityReport;
	}
	
	/**
	 * validate must run first. Otherwise linkFileReader is null and this call throws.
	 */
	public LinkFile read() {
		return linkFileReader.getLinkFile();
	}
	
	/**
	 * Requests all four outputs.
	 */
	public ValidityReport writeFiles(UploadFileInformation uploadFileInfo, boolean validateFileName) {
		return writeFiles(uploadFileInfo, true, true, true, true, validateFileName);
	}	
	
	public ValidityReport writeFiles(UploadFileInformation uploadFileInfo, boolean createUserFile, boolean createTemplateFile, boolean createMetaFile, boolean createGraphFile, boolean validateFileName) {
		LOGGER.debug("writeFiles " + uploadFileInfo.getFileName());
		
		// If validate has not run or the report is invalid, nothing is written and the existing
		// report is returned unchanged.
		if (this.isValidated()==true && validityReport.isValid()==true) {
			validityReport.clearReportList();
			
			linkFileReader.setWorkId(uploadFileInfo.getWorkId());
			LinkFile linkFile = linkFileReader.getLinkFile();
			
			// The save name replaces the parsed file name only if it passes the name check, or if
			// that check is turned off. An invalid name adds a report, keeps the parsed name, and
			// does not stop the writing below.
			if (uploadFileInfo.getSaveFileName()!=null && uploadFileInfo.getSaveFileName().length()>0) {
				if (LinkDataToolUtil.isValidFileName(uploadFileInfo.getSaveFileName())==false && validateFileName) {
					validityReport.addReport(new Report("", -1, 2, true, Report.CODE_COMMON_INVALID_FILE_NAME, uploadFileInfo.getSaveFileName()));
				}
				else {
					linkFile.setFileName(uploadFileInfo.getSaveFileName());
				}
			}
			
			if (uploadFileInfo.getLicense()!=null && uploadFileInfo.getLicense().length()>0) {
				linkFile.setLicense(uploadFileInfo.getLicense());
			}
			
			// If the lookup fails, this is only logged, and the map stays empty. The meta and
			// graph files then get no propertyMapping lines.
			PropertyMappingInformationManager propertyMappingInfoManager = new PropertyMappingInformationManager();
			Map<String, List<String>> allPropertyMap = new HashMap<String, List<String>>();
			try {
				allPropertyMap = propertyMappingInfoManager.getAllPropertyMappingInfo(uploadFileInfo.getWorkId(), uploadFileInfo.getFileName());
			} catch (Exception e) {
				LOGGER.debug("getAllPropertyMap failed.");
			}
			
			// Each output is independent. A failed write adds its own report, and the remaining
			// outputs are still attempted.
			if (createUserFile==true) {
				writeValidLinkFile(linkFile, uploadFileInfo.getValidatedFileOutputStream());
			}
			if (createTemplateFile==true) {
				writeTemplateLinkFile(linkFile, uploadFileInfo.getTemplateFileOutputStream());
			}
			if (createMetaFile==true) {
				writeMetaLinkFile(linkFile, uploadFileInfo.getMetaFileOutputStream(), allPropertyMap);
			}
			if (createGraphFile==true) {
				writeGraphLinkFile(linkFile, uploadFileInfo.getGraphFileOutputStream(), uploadFileInfo.getWorkId(), allPropertyMap);
			}
		}
		
		return validityReport;
	}
	
	private void writeValidLinkFile(LinkFile linkFile, OutputStream validatedFileOutputStream) {
		TsvFileBuilder tsvFileBuilder = new TsvFileBuilder();
		
		try {
			// A stream that is not a FileOutputStream fails the cast. The catch below turns that
			// into an output-unavailable report.
			tsvFileBuilder.buildTsvFile((FileOutputStream)validatedFileOutputStream, linkFile);
		}
		catch (Exception e) {
			validityReport.addReport(new Report(fileName, -1, -1, true, Report.CODE_COMMON_VALIDATED_OUTPUT_UNAVAILABLE, ""));
		}
	}
	
	private void writeTemplateLinkFile(LinkFile linkFile, OutputStream templateFileOutputStream) {
		TsvFileBuilder tsvFileBuilder = new TsvFileBuilder();
		
		try {
			tsvFileBuilder.buildTemplateTsvFile((FileOutputStream)templateFileOutputStream, linkFile);
		}
		catch (Exception e) {
			validityReport.addReport(new Report(fileName, -1, -1, true, Report.CODE_COMMON_TEMPLATE_OUTPUT_UNAVAILABLE, ""));
		}
	}
	
	/**
	 * Writes one line per property that has a non-empty URI other than the label URI: "property",
	 * label and URI, tab-separated, with an empty label field when there is no label. Each such
	 * line is followed by one propertyMapping line per non-empty mapped value, and a blank line
	 * ends the list.
	 */
	private void writeMetaLinkFile(LinkFile linkFile, OutputStream metaFileOutputStream, Map<String, List<String>> allPropertyMap) {
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		
		try {
			osw = new OutputStreamWriter(metaFileOutputStream,"UTF-8");
			bw = new BufferedWriter(osw);
			
			if (linkFile.getPropertyList()!=null && linkFile.getPropertyList()!=null) {
				for (int i=0; i<linkFile.getPropertyList().size(); i++) {
					if (linkFile.getPropertyList().get(i)!=null && linkFile.getPropertyList().get(i).getUri()!=null && linkFile.getPropertyList().get(i).getUri().length()>0 && linkFile.getPropertyList().get(i).getUri().equals(LinkDataToolConstants.getInstance().getLabelUri())==false) {
						
						if (linkFile.getPropertyList().get(i).getLabel()!=null && linkFile.getPropertyList().get(i).getLabel().length()>0) {
							bw.append("property\t" + linkFile.getPropertyList().get(i).getLabel() + "\t" + linkFile.getPropertyList().get(i).getUri() + "\r\n");
						}
						else {
							bw.append("property\t\t" + linkFile.getPropertyList().get(i).getUri() + "\r\n");
						}
						
						if (allPropertyMap!=null && allPropertyMap.containsKey(linkFile.getPropertyList().get(i).getUri())==true) {
							List<String> list = allPropertyMap.get(linkFile.getPropertyList().get(i).getUri());
							if (list!=null) {
								for (int j=0; j<list.size(); j++) {
									if (list.get(j)!=null && list.get(j).length()>0) {
										bw.append("propertyMapping\t" + linkFile.getPropertyList().get(i).getUri() + "\t" + list.get(j) + "\r\n");
									}
								}
							}
						}
					}
				}
				
				bw.append("\r\n");
			}
			
			bw.flush();
		}
		catch (Exception e) {
			validityReport.addReport(new Report(fileName, -1, -1, true, Report.CODE_COMMON_META_OUTPUT_UNAVAILABLE, ""));
		}
		finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {}
			}
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {}
			}
		}
	}
	
	/**
	 * Writes one "key, tab, value" line per graph-map entry, after placeholder substitution. When
	 * a key has a tab, its second field is taken as a property URI, and that property's mapping
	 * lines follow the entry.
	 */
	private void writeGraphLinkFile(LinkFile linkFile, OutputStream graphFileOutputStream, String workId, Map<String, List<String>> allPropertyMap) {
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		
		try {
			osw = new OutputStreamWriter(graphFileOutputStream,"UTF-8");
			bw = new BufferedWriter(osw);
			
			if (linkFile.getGraphMap()!=null) {
				Iterator<String> it = linkFile.getGraphMap().keySet().iterator();
				
				while (it.hasNext()) {
					String key = it.next();
					// Replace the resource and property placeholders with this work's URI prefixes
					String formattedKey = key.replaceAll(LinkDataToolConstants.getInstance().getThisResource(), LinkDataToolUtil.getSubjectUriPrefix(workId));
					formattedKey = formattedKey.replaceAll(LinkDataToolConstants.getInstance().getThisProperty(), LinkDataToolUtil.getPropertyUriPrefix(workId));

					bw.append(formattedKey + "\t" + linkFile.getGraphMap().get(key) + "\r\n");
					
					// A key with no tab has no property field, so the mapping lookup is skipped.
					if (formattedKey.indexOf("\t")<0) {
						continue;
					}

					// For example, the key "s\tp\to" gives "p". Lookup uses the substituted key,
					// so the map keys must be full URIs.
					String propertyUri = formattedKey.split("\t")[1];
					if (allPropertyMap!=null && allPropertyMap.containsKey(propertyUri)==true) {
						List<String> list = allPropertyMap.get(propertyUri);
						if (list!=null) {
							for (int j=0; j<list.size(); j++) {
								if (list.get(j)!=null && list.get(j).length()>0) {
									bw.append("propertyMapping\t" + propertyUri + "\t" + list.get(j) + "\r\n");
								}
							}
						}
					}
				}
			}
			
			bw.flush();
		}
		catch (Exception e) {
			validityReport.addReport(new Report(fileName, -1, -1, true, Report.CODE_COMMON_GRAPH_OUTPUT_UNAVAILABLE, ""));
		}
		finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {}
			}
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {}
			}
		}
	}

	
	public BufferedReader getBr() {
		return br;
	}
	public void setBr(BufferedReader br) {
		this.br = br;
	}
	public org.apache.poi.ss.usermodel.Workbook getWb() {
		return wb;
	}
	/**
	 * validate prefers a workbook set here over a reader set through setBr.
	 */
	public void setWb(org.apache.poi.ss.usermodel.Workbook wb) {
		this.wb = wb;
	}
	public boolean isValidated() {
		return validated;
	}
	public void setValidated(boolean validated) {
		this.validated = validated;
	}
}
