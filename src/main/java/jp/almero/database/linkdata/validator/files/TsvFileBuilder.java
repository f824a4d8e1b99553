/*
 * Writes a LinkFile as UTF-8 tab-separated text with CRLF line ends, in two forms: a full data
 * file and a template. Both public methods wrap the caller's stream in a buffered writer, write
 * the shared header block through createHeaderText, then write one line per subject, and close the
 * writer in a finally block. The full form follows each subject with its row's cells, joining
 * multi-valued cells with "|". The template form writes only the subject column. A property entry
 * that is null drops its column from the header rows and from the data rows, so the columns stay
 * aligned by index.
 */
package jp.almero.database.linkdata.validator.files;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;

import jp.almero.database.linkdata.validator.logicalObject.LinkDataToolResource;
import jp.almero.database.linkdata.validator.logicalObject.LinkFile;
import jp.almero.database.linkdata.validator.util.LinkDataToolConstants;

public class TsvFileBuilder {
	public void buildTsvFile(FileOutputStream fos, LinkFile linkFile) throws Exception {
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			osw = new OutputStreamWriter(fos,"UTF-8");
			bw = new BufferedWriter(osw);
		
			// createHeaderText returns the writer it was given. Passing false lets property labels
			// appear in the header row.
			bw = createHeaderText(bw, linkFile, false);
	
			if (linkFile.getSubjectList() != null) {
				for (int i=0; i<linkFile.getSubjectList().size(); i++) {
					// The subject cell uses the label, then the qname, then the URI. If all three
					// are missing, Writer.append(null) writes the four characters "null".
					if (linkFile.getSubjectList().get(i).getLabel()!=null && linkFile.getSubjectList().get(i).getLabel().length() > 0) {
						bw.append(linkFile.getSubjectList().get(i).getLabel());
					}
					else if (linkFile.getSubjectList().get(i).getQname() != null && linkFile.getSubjectList().get(i).getQname().length() > 0) {
						bw.append(linkFile.getSubjectList().get(i).getQname());
					}
					else {
						bw.append(linkFile.getSubjectList().get(i).getUri());
					}
		
					// Row i of rowResourceListsList belongs to subject i. A null list, or a list
					// shorter than the subject list, leaves the subject alone on its line.
					if (linkFile.getRowResourceListsList()!=null && linkFile.getRowResourceListsList().size()>i && linkFile.getRowResourceListsList().get(i)!=null) {
						// Array index j lines up with property index j, the same index the header
						// used for that column.
						for (int j=0; j<linkFile.getRowResourceListsList().get(i).length; j++) {
							// A column is written, tab included, only when the property at the
							// same index exists, as in the header. Otherwise the whole column is
							// left out of the row.
							if (linkFile.getPropertyList().size()>j && linkFile.getPropertyList().get(j) !=null) {
								bw.append("\t");
		
								// A null cell list still gets its tab, so the column is present
								// but empty.
								if (linkFile.getRowResourceListsList().get(i)[j]!=null) {
									for (int k=0; k<linkFile.getRowResourceListsList().get(i)[j].size(); k++) {
										// Values are joined with "|", so A and B give "A|B". A
										// null entry still gets its separator, so [A, null, B]
										// gives "A||B".
										if (k != 0) {
											bw.append("|");
										}
		
										if (linkFile.getRowResourceListsList().get(i)[j].get(k)!=null) {
											// A literal writes its raw value. Any other resource
											// writes its qname, then its URI. A resource with
											// neither writes nothing, but its separator remains.
											if (linkFile.getRowResourceListsList().get(i)[j].get(k).isLiteral()) {
												bw.append(linkFile.getRowResourceListsList().get(i)[j].get(k).getValue());
											}
											else if (linkFile.getRowResourceListsList().get(i)[j].get(k).getQname() != null && linkFile.getRowResourceListsList().get(i)[j].get(k).getQname().length() > 0) {
												bw.append(linkFile.getRowResourceListsList().get(i)[j].get(k).getQname());
											}
											else if (linkFile.getRowResourceListsList().get(i)[j].get(k).getUri() != null && linkFile.getRowResourceListsList().get(i)[j].get(k).getUri().length() > 0) {
												bw.append(linkFile.getRowResourceListsList().get(i)[j].get(k).getUri());
											}
										}
									}
								}
							}
						}
					}
		
					bw.append("\r\n");
				}
			}
		
			// Flushing inside the try block lets a write failure reach the caller, because
			// IOExceptions from close in the finally block are ignored.
			bw.flush();
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			// Closing the BufferedWriter also closes the wrapped writer and the caller's stream,
			// so the caller cannot write to that stream afterwards.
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
	 * Builds the template form. The header is written with isTemplate true, so property columns
	 * use qname or URI instead of labels. Each subject line holds only its qname or URI, with no
	 * cells.
	 */
	public void buildTemplateTsvFile(FileOutputStream fos, LinkFile linkFile) throws Exception {
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			osw = new OutputStreamWriter(fos,"UTF-8");
			bw = new BufferedWriter(osw);
		
			bw = createHeaderText(bw, linkFile, true);
	
			if (linkFile.getSubjectList()!=null) {
				for (int i=0; i< linkFile.getSubjectList().size(); i++) {
					if (linkFile.getSubjectList().get(i).getQname() != null && linkFile.getSubjectList().get(i).getQname().length() > 0) {
						bw.append(linkFile.getSubjectList().get(i).getQname());
					}
					else {
						bw.append(linkFile.getSubjectList().get(i).getUri());
					}
		
					bw.append("\r\n");
				}
			}
		
			bw.flush();
		}
		catch (Exception e) {
			throw e;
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
	 * Header line order: identifier, language, attribution URLs, attribution names, license, file
	 * name, template source, download source, one namespace line per prefix, then the property,
	 * object-type and nanopub rows. Any exception is printed and rethrown, so the caller does not
	 * go on with a partial header.
	 */
	private BufferedWriter createHeaderText(BufferedWriter bw, LinkFile linkFile, boolean isTemplate) throws Exception {
		try {
			// The link identifier line always comes first and does not depend on the LinkFile.
			bw.append(LinkDataToolConstants.getInstance().getLinkIdentifier() + "\r\n");
			
			if (linkFile.getLang()!=null && linkFile.getLang().length()>0) {
				bw.append(LinkDataToolConstants.getInstance().getLangHeader() + "\t" + linkFile.getLang() + "\r\n");
			}
			
			// Null or empty entries are skipped. A "|" goes before each written entry whose list
			// index is above zero.
			if (linkFile.getAttributionUrlList()!=null && linkFile.getAttributionUrlList().size()>0) {
				bw.append(LinkDataToolConstants.getInstance().getAttributionUrlHeader() + "\t");
				for (int i=0; i<linkFile.getAttributionUrlList().size(); i++) {
					if (linkFile.getAttributionUrlList().get(i)!=null && linkFile.getAttributionUrlList().get(i).length()>0) {
						if (i>0) {
							bw.append("|");
						}
						
						bw.append(linkFile.getAttributionUrlList().get(i));
					}
				}
				
				bw.append("\r\n");
			}
			
			if (linkFile.getAttributionNameList()!=null && linkFile.getAttributionNameList().size()>0) {
				bw.append(LinkDataToolConstants.getInstance().getAttributionNameHeader() + "\t");
				for (int i=0; i<linkFile.getAttributionNameList().size(); i++) {
					if (linkFile.getAttributionNameList().get(i)!=null && linkFile.getAttributionNameList().get(i).length()>0) {
						if (i>0) {
							bw.append("|");
						}
						
						bw.append(linkFile.getAttributionNameList().get(i));
					}
				}
				
				bw.append("\r\n");
			}
			
			if (linkFile.getLicense()!=null && linkFile.getLicense().length()>0) {
				bw.append(LinkDataToolConstants.getInstance().getLicenseHeader());
				bw.append("\t" + linkFile.getLicense() + "\r\n");
			}
				
			if (linkFile.getFileName()!=null && linkFile.getFileName().length()>0) {
				bw.append(LinkDataToolConstants.getInstance().getFileNameHeader());
				bw.append("\t" + linkFile.getFileName() + "\r\n");
			}
		
			if (linkFile.getTemplateGeneratedFrom()!=null && linkFile.getTemplateGeneratedFrom().length()>0) {
				bw.append(LinkDataToolConstants.getInstance().getTemplateGeneratedFromHeader());
				bw.append("\t" + linkFile.getTemplateGeneratedFrom() + "\r\n");
			}
			
			if (linkFile.getDownloadFrom()!=null && linkFile.getDownloadFrom().length()>0) {
				bw.append(LinkDataToolConstants.getInstance().getDownloadFromHeader());
				bw.append("\t" + linkFile.getDownloadFrom() + "\r\n");
			}
			
			// Writes one line per prefix: the namespace header, the prefix and the URL,
			// tab-separated. The line order is the map's iteration order.
			if (linkFile.getNsMap()!=null && linkFile.getNsMap().size()>0) {
				Iterator<String> nsIt = linkFile.getNsMap().keySet().iterator();
				while (nsIt.hasNext()) {
					String ns = nsIt.next();
					String nsUrl = linkFile.getNsMap().get(ns);
					
					bw.append(LinkDataToolConstants.getInstance().getNamespaceHeader());
					bw.append("\t" + ns + "\t" + nsUrl + "\r\n");
				}
			}
		
			bw.append(LinkDataToolConstants.getInstance().getPropertyHeader());
		
			// The property list must not be null at this point. Otherwise the NullPointerException
			// is printed and rethrown.
			for (int i=0; i<linkFile.getPropertyList().size(); i++) {
				if (linkFile.getPropertyList().get(i)!=null) {
					// In template mode labels are skipped. A property with no label, qname or URI
					// still gets a bare tab, so later columns keep their index.
					if (isTemplate==false && linkFile.getPropertyList().get(i).getLabel()!=null && linkFile.getPropertyList().get(i).getLabel().length() > 0) {
						bw.append("\t" + linkFile.getPropertyList().get(i).getLabel());
					}
					else if (linkFile.getPropertyList().get(i).getQname() != null && linkFile.getPropertyList().get(i).getQname().length() > 0) {
						bw.append("\t" + linkFile.getPropertyList().get(i).getQname());
					}
					else if (linkFile.getPropertyList().get(i).getUri() != null && linkFile.getPropertyList().get(i).getUri().length() > 0) {
						bw.append("\t" + linkFile.getPropertyList().get(i).getUri());
					}
					else {
						bw.append("\t");
					}
				}
			}
			bw.append("\r\n");
		
			if (linkFile.getObjectTypeList()!=null) {
				bw.append(LinkDataToolConstants.getInstance().getObjectTypeHeader());
		
				for (int i=0; i<linkFile.getObjectTypeList().size(); i++) {
					if (linkFile.getPropertyList().size()>i && linkFile.getPropertyList().get(i) !=null) {
						bw.append("\t" + (linkFile.getObjectTypeList().get(i) == null ? "" : linkFile.getObjectTypeList().get(i).getURI().substring(linkFile.getObjectTypeList().get(i).getURI().indexOf("#")+1)));
						if (linkFile.getLangList()!=null && linkFile.getLangList().size()>i && linkFile.getLangList().get(i)!=null && linkFile.getLangList().get(i).length()>0) {
							bw.append(":" + linkFile.getLangList().get(i));
						}
					}
				}
		
				bw.append("\r\n");
			}
			
			if (linkFile.getContextList()!=null) {
				bw.append(LinkDataToolConstants.getInstance().getNanopubHeader());
		
				// Nanopub cells follow the same property-index rule as the object-type row. A null
				// context writes an empty cell.
				for (int i=0; i<linkFile.getContextList().size(); i++) {
					if (linkFile.getPropertyList().size()>i && linkFile.getPropertyList().get(i) !=null) {
						bw.append("\t" + (linkFile.getContextList().get(i) == null ? "" : linkFile.getContextList().get(i)));
					}
				}
		
				bw.append("\r\n");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		return bw;
	}
}
