package jp.almero.database.linkdata.validator.logicalObject;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;

import jp.almero.database.linkdata.validator.logicalObject.LinkFile.ContextType;

/**
 * One cell of a link table: a subject, a property or an object. A resource has a URI, and may have
 * a qname and a label; a literal has a value with its datatype and language.
 */
public class LinkDataToolResource {
	private String uri;
	private String qname;
	// The qname made up for a property whose namespace the table does not declare.
	private String forcingQname;
	private String label;
	private String value;
	private boolean literal = false;
	private XSDDatatype datatype;
	private ContextType context;
	private String lang;
	// The property URI that the latest property mapping gives this property.
	private String latestMappedUri;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getQname() {
		return qname;
	}

	public void setQname(String qname) {
		this.qname = qname;
	}

	public String getForcingQname() {
		return forcingQname;
	}

	public void setForcingQname(String forcingQname) {
		this.forcingQname = forcingQname;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isLiteral() {
		return literal;
	}

	public void setLiteral(boolean literal) {
		this.literal = literal;
	}

	public XSDDatatype getDatatype() {
		return datatype;
	}

	public void setDatatype(XSDDatatype datatype) {
		this.datatype = datatype;
	}

	public void setContext(ContextType context) {
		this.context = context;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getLatestMappedUri() {
		return latestMappedUri;
	}

	public void setLatestMappedUri(String latestMappedUri) {
		this.latestMappedUri = latestMappedUri;
	}
}
