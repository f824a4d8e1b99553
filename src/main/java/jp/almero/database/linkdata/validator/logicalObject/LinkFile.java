package jp.almero.database.linkdata.validator.logicalObject;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsed link table. The single header values and the header lists stay null until their row
 * is read, so a reader can take only the first row of each header. Subjects and their row value
 * lists are index-aligned: row list i belongs to subject i, and slot j of a row list to property j.
 */
public class LinkFile {

	/**
	 * The nanopublication context of a property column.
	 */
	public enum ContextType {
		Assertion, Condition, Provenance
	}

	private String fileName;
	private String lang;
	private String license;
	private String templateGeneratedFrom;
	private String downloadFrom;
	private String dmdZipFileURL;

	private List<LinkDataToolResource> propertyList;
	private List<XSDDatatype> objectTypeList;
	private List<String> langList;
	private List<ContextType> contextList;
	private List<String> attributionUrlList;
	private List<String> attributionNameList;

	private List<LinkDataToolResource> subjectList = new ArrayList<LinkDataToolResource>();
	private List<List<LinkDataToolResource>[]> rowResourceListsList = new ArrayList<List<LinkDataToolResource>[]>();

	// Both namespace maps keep their order of insertion, so the outputs declare them in table order.
	private Map<String, String> nsMap = new LinkedHashMap<String, String>();
	private Map<String, String> forcingNsMap = new LinkedHashMap<String, String>();
	private int forcingNsCnt = 0;

	// subject URI -> property URI -> the resources of that pair, in table order
	private Map<String, Map<String, List<LinkDataToolResource>>> subjectPropertyResourceListMap =
			new LinkedHashMap<String, Map<String, List<LinkDataToolResource>>>();

	// graph line -> how many links it stands for
	private Map<String, Integer> graphMap = new LinkedHashMap<String, Integer>();

	public void addSubjectList(LinkDataToolResource subject) {
		this.subjectList.add(subject);
	}

	public void addRowResourceLists(List<LinkDataToolResource>[] rowResourceLists) {
		this.rowResourceListsList.add(rowResourceLists);
	}

	public void addNsMap(String ns, String nsUrl) {
		this.nsMap.put(ns, nsUrl);
	}

	public void addForcingNsMap(String ns, String nsUrl) {
		this.forcingNsMap.put(ns, nsUrl);
	}

	/**
	 * Gives 1, 2, 3 ... on successive calls, the numbers of the forcing prefixes "l.1", "l.2" ...
	 */
	public int countUpForcingNsCnt() {
		return ++forcingNsCnt;
	}

	public void addSubjectPropertyResourceListMap(String subjectUri, String propertyUri, LinkDataToolResource resource) {
		Map<String, List<LinkDataToolResource>> propertyMap = subjectPropertyResourceListMap.get(subjectUri);
		if (propertyMap == null) {
			propertyMap = new LinkedHashMap<String, List<LinkDataToolResource>>();
			subjectPropertyResourceListMap.put(subjectUri, propertyMap);
		}
		List<LinkDataToolResource> resourceList = propertyMap.get(propertyUri);
		if (resourceList == null) {
			resourceList = new ArrayList<LinkDataToolResource>();
			propertyMap.put(propertyUri, resourceList);
		}
		resourceList.add(resource);
	}

	public void addGraph(String key) {
		Integer cnt = graphMap.get(key);
		graphMap.put(key, cnt == null ? 1 : cnt + 1);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getTemplateGeneratedFrom() {
		return templateGeneratedFrom;
	}

	public void setTemplateGeneratedFrom(String templateGeneratedFrom) {
		this.templateGeneratedFrom = templateGeneratedFrom;
	}

	public String getDownloadFrom() {
		return downloadFrom;
	}

	public void setDownloadFrom(String downloadFrom) {
		this.downloadFrom = downloadFrom;
	}

	public void setDmdZipFileURL(String dmdZipFileURL) {
		this.dmdZipFileURL = dmdZipFileURL;
	}

	public List<LinkDataToolResource> getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(List<LinkDataToolResource> propertyList) {
		this.propertyList = propertyList;
	}

	public List<XSDDatatype> getObjectTypeList() {
		return objectTypeList;
	}

	public void setObjectTypeList(List<XSDDatatype> objectTypeList) {
		this.objectTypeList = objectTypeList;
	}

	public List<String> getLangList() {
		return langList;
	}

	public void setLangList(List<String> langList) {
		this.langList = langList;
	}

	public List<ContextType> getContextList() {
		return contextList;
	}

	public void setContextList(List<ContextType> contextList) {
		this.contextList = contextList;
	}

	public List<String> getAttributionUrlList() {
		return attributionUrlList;
	}

	public void setAttributionUrlList(List<String> attributionUrlList) {
		this.attributionUrlList = attributionUrlList;
	}

	public List<String> getAttributionNameList() {
		return attributionNameList;
	}

	public void setAttributionNameList(List<String> attributionNameList) {
		this.attributionNameList = attributionNameList;
	}

	public List<LinkDataToolResource> getSubjectList() {
		return subjectList;
	}

	public List<List<LinkDataToolResource>[]> getRowResourceListsList() {
		return rowResourceListsList;
	}

	public Map<String, String> getNsMap() {
		return nsMap;
	}

	public Map<String, String> getForcingNsMap() {
		return forcingNsMap;
	}

	public Map<String, Map<String, List<LinkDataToolResource>>> getSubjectPropertyResourceListMap() {
		return subjectPropertyResourceListMap;
	}

	public Map<String, Integer> getGraphMap() {
		return graphMap;
	}
}
