/*
 * Holds the tool's configuration in one eagerly created instance: header labels, identifiers, RDF
 * vocabulary URIs, namespace prefixes and an upload size limit. The private constructor runs init
 * once, which reads linkdatatool.properties from the classpath and copies its keys into the
 * fields. getInstance then hands out that same instance, and with no setters the values fixed at
 * class initialization stay for the life of the class loader. When the resource cannot be found,
 * init does nothing, and every field keeps its initializer, which is null for the fields declared
 * without one.
 */
package jp.almero.database.linkdata.validator.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class LinkDataToolConstants {

	/**
	 * Created during class initialization, which the JVM runs once per class loader, so concurrent
	 * first calls to getInstance all see the same fully built object.
	 */
	private static final LinkDataToolConstants instance = new LinkDataToolConstants();
	
	/**
	 * Fields without an initializer stay null unless init finds the properties file and a matching
	 * key.
	 */
	private String labelIdentifier;
	private String linkIdentifier;
	
	private String fileNameHeader;
	private String langHeader;
	private String classHeader;
	private String propertyLabelHeader;
	private String propertyUrlHeader;
	private String propertyHeader;
	private String objectTypeHeader;
	private String nanopubHeader;
	private String attributionUrlHeader;
	private String attributionNameHeader;
	private String licenseHeader;
	private String namespaceHeader;
	private String templateGeneratedFromHeader;
	private String downloadFromHeader;
	private String dmdZipFileHeader;
	
	private String langOther;
	
	/**
	 * These initializers act only as fallbacks for a missing file. Once the file loads, init
	 * overwrites each of them with getProperty's result, which is null for an absent key, except
	 * propertyUri, which keeps its default. thisResource and thisProperty are never touched by
	 * init.
	 */
	private String labelUri = "http://www.w3.org/2000/01/rdf-schema#label";
	private String typeUri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";
	private String propertyUri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property";
	private String attributionUrlUri = "http://creativecommons.org/ns#attributionURL";
	private String attributionNameUri = "http://creativecommons.org/ns#attributionName";
	private String licenseUri = "http://creativecommons.org/ns#license";
	private String attributionUri = "http://creativecommons.org/ns#Attribution";
	private String equivalentPropertyUri = "http://www.w3.org/2002/07/owl#equivalentProperty";

	private String longUri; 
	private String latUri;
	private String altUri;
	
	private String rdfNs = "rdf";
	private String rdfUriPrefix = "http://www.w3.org/1999/02/22-rdf-syntax-ns";
	
	private String rdfsNs = "rdfs";
	private String rdfsUriPrefix = "http://www.w3.org/2000/01/rdf-schema";
	
	private String ccNs = "cc";
	private String ccUriPrefix = "http://creativecommons.org/ns";
	
	private String xsdNs = "xsd";
	private String xsdUriPrefix = "http://www.w3.org/2001/XMLSchema";
	
	private String dcNs = "dc";
	private String dcUriPrefix = "http://purl.org/dc/elements/1.1/";
	
	private String owlNs = "owl";
	private String owlUriPrefix = "http://www.w3.org/2002/07/owl";
	
	private String ccLicenseUriPrefix = "http://creativecommons.org/";
	private String linkdataUrlPrefix = "http://elteren.org/";
	private String biolodUrl = "http://biolod.org";
	
	/**
	 * 50 * 1024 * 1024 is 52,428,800, well within int range; the properties file's value replaces
	 * it whenever that file is found.
	 */
	private int maxUserFileSize = 50*1024*1024; // 50MB

	/**
	 * Placeholder strings with no properties key, so they always keep these values.
	 */
	private String thisResource = "THIS_RESOURCE";
	private String thisProperty = "THIS_PROPERTY";
	
	private LinkDataToolConstants() {
		init();
	}
	
	/**
	 * Every assignment runs only after prop.load succeeds. An IOException from load therefore
	 * skips all of them and leaves the field initializers in place, and its stack trace is printed
	 * rather than rethrown, so construction still completes.
	 */
	private void init() {
		
		Properties prop = new Properties();
		// getResourceAsStream returns null rather than throwing when the resource is absent, which
		// the check below depends on.
		InputStream is = this.getClass().getClassLoader().getResourceAsStream(
				"linkdatatool.properties");

		if (is != null) {
			try {
				prop.load(is);
				
				this.labelIdentifier = prop.getProperty("linkdataTool.labelIdentifier");
				this.linkIdentifier = prop.getProperty("linkdataTool.linkIdentifier");
				
				this.fileNameHeader = prop.getProperty("linkdataTool.fileNameHeader");
				this.langHeader = prop.getProperty("linkdataTool.langHeader");
				this.classHeader = prop.getProperty("linkdataTool.classHeader");
				this.propertyLabelHeader = prop.getProperty("linkdataTool.propertyLabelHeader");
				this.propertyUrlHeader = prop.getProperty("linkdataTool.propertyUrlHeader");
				this.propertyHeader = prop.getProperty("linkdataTool.propertyHeader");
				this.objectTypeHeader = prop.getProperty("linkdataTool.objectTypeHeader");
				this.nanopubHeader = prop.getProperty("linkdataTool.nanopubHeader");
				this.attributionUrlHeader = prop.getProperty("linkdataTool.attributionUrlHeader");
				this.attributionNameHeader = prop.getProperty("linkdataTool.attributionNameHeader");
				this.licenseHeader = prop.getProperty("linkdataTool.licenseHeader");
				this.namespaceHeader = prop.getProperty("linkdataTool.namespaceHeader");
				this.templateGeneratedFromHeader = prop.getProperty("linkdataTool.templateGeneratedFromHeader");
				this.downloadFromHeader = prop.getProperty("linkdataTool.downloadFromHeader");
				this.dmdZipFileHeader = prop.getProperty("linkdataTool.dmdZipFileHeader");
				
				this.langOther = prop.getProperty("linkdataTool.langOther");
				
				this.labelUri = prop.getProperty("linkdataTool.labelUri");
				this.typeUri = prop.getProperty("linkdataTool.typeUri");
				this.attributionUrlUri = prop.getProperty("linkdataTool.attributionUrlUri");
				this.attributionNameUri = prop.getProperty("linkdataTool.attributionNameUri");
				this.licenseUri = prop.getProperty("linkdataTool.licenseUri");
				this.attributionUri = prop.getProperty("linkdataTool.attributionUri");
				this.equivalentPropertyUri = prop.getProperty("linkdataTool.equivalentPropertyUri");
				
				this.longUri = prop.getProperty("linkdataTool.longUri");
				this.latUri = prop.getProperty("linkdataTool.latUri");
				this.altUri = prop.getProperty("linkdataTool.altUri");
				
				this.rdfNs = prop.getProperty("linkdataTool.rdfNs");
				this.rdfUriPrefix = prop.getProperty("linkdataTool.rdfUriPrefix");
				
				this.rdfsNs = prop.getProperty("linkdataTool.rdfsNs");
				this.rdfsUriPrefix = prop.getProperty("linkdataTool.rdfsUriPrefix");
				
				this.ccNs = prop.getProperty("linkdataTool.ccNs");
				this.ccUriPrefix = prop.getProperty("linkdataTool.ccUriPrefix");
	
				this.xsdNs = prop.getProperty("linkdataTool.xsdNs");
				this.xsdUriPrefix = prop.getProperty("linkdataTool.xsdUriPrefix");
				
				this.dcNs = prop.getProperty("linkdataTool.dcNs");
				this.dcUriPrefix = prop.getProperty("linkdataTool.dcUriPrefix");
	
				this.owlNs = prop.getProperty("linkdataTool.owlNs");
				this.owlUriPrefix = prop.getProperty("linkdataTool.owlUriPrefix");
				
				this.ccLicenseUriPrefix = prop.getProperty("linkdataTool.ccLicenseUriPrefix");
				this.linkdataUrlPrefix = prop.getProperty("linkdataTool.linkdataUrlPrefix");
				this.biolodUrl = prop.getProperty("linkdataTool.biolodUrl");
			
				// keeps the default when the key is absent
				this.propertyUri = prop.getProperty("linkdataTool.propertyUri") == null ? this.propertyUri : prop.getProperty("linkdataTool.propertyUri");
				// This key must be present and hold a decimal integer such as 52428800.
				// Integer.parseInt throws NumberFormatException on null or non-numeric text, and
				// the IOException catch does not intercept that exception. It then leaves the
				// constructor and surfaces as ExceptionInInitializerError on first use of the
				// class.
				this.maxUserFileSize = Integer.parseInt(prop.getProperty("linkdataTool.maxUserFileSize"));
					
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every path once the stream was obtained; a failure while closing is
				// ignored, since all values have been read by then.
				try {
					is.close();
				} catch (IOException e) {
				}
			}

		}

	}
	
	/**
	 * Returns the single shared instance; the properties file cannot be reloaded after class
	 * initialization.
	 */
	public static LinkDataToolConstants getInstance() {
		return instance;
	}

	public String getLabelIdentifier() {
		return labelIdentifier;
	}


	public String getLinkIdentifier() {
		return linkIdentifier;
	}


	public String getFileNameHeader() {
		return fileNameHeader;
	}


	public String getLangHeader() {
		return langHeader;
	}


	public String getClassHeader() {
		return classHeader;
	}


	public String getPropertyLabelHeader() {
		return propertyLabelHeader;
	}


	public String getPropertyUrlHeader() {
		return propertyUrlHeader;
	}


	public String getPropertyHeader() {
		return propertyHeader;
	}


	public String getObjectTypeHeader() {
		return objectTypeHeader;
	}


	public String getNanopubHeader() {
		return nanopubHeader;
	}


	public String getAttributionUrlHeader() {
		return attributionUrlHeader;
	}


	public String getAttributionNameHeader() {
		return attributionNameHeader;
	}


	public String getLicenseHeader() {
		return licenseHeader;
	}


	public String getNamespaceHeader() {
		return namespaceHeader;
	}


	public String getTemplateGeneratedFromHeader() {
		return templateGeneratedFromHeader;
	}


	public String getDownloadFromHeader() {
		return downloadFromHeader;
	}


	public String getDmdZipFileHeader() {
		return dmdZipFileHeader;
	}


	public String getLangOther() {
		return langOther;
	}


	public String getLabelUri() {
		return labelUri;
	}


	public String getTypeUri() {
		return typeUri;
	}


	/**
	 * Never null: the default applies when the file is missing, and init keeps that default when
	 * the key is absent.
	 */
	public String getPropertyUri() {
		return propertyUri;
	}


	public String getAttributionUrlUri() {
		return attributionUrlUri;
	}


	public String getAttributionNameUri() {
		return attributionNameUri;
	}


	public String getLicenseUri() {
		return licenseUri;
	}


	public String getAttributionUri() {
		return attributionUri;
	}


	public String getEquivalentPropertyUri() {
		return equivalentPropertyUri;
	}


	public String getLongUri() {
		return longUri;
	}


	public String getLatUri() {
		return latUri;
	}


	public String getAltUri() {
		return altUri;
	}


	public String getCcLicenseUriPrefix() {
		return ccLicenseUriPrefix;
	}


	public String getLinkdataUrlPrefix() {
		return linkdataUrlPrefix;
	}


	public String getBiolodUrl() {
		return biolodUrl;
	}


	public String getRdfNs() {
		return rdfNs;
	}


	public String getRdfUriPrefix() {
		return rdfUriPrefix;
	}


	public String getRdfsNs() {
		return rdfsNs;
	}


	public String getRdfsUriPrefix() {
		return rdfsUriPrefix;
	}


	public String getCcNs() {
		return ccNs;
	}


	public String getCcUriPrefix() {
		return ccUriPrefix;
	}


	public String getXsdNs() {
		return xsdNs;
	}


	public String getXsdUriPrefix() {
		return xsdUriPrefix;
	}


	public String getDcNs() {
		return dcNs;
	}


	public String getDcUriPrefix() {
		return dcUriPrefix;
	}


	public String getOwlNs() {
		return owlNs;
	}


	public String getOwlUriPrefix() {
		return owlUriPrefix;
	}


	/**
	 * Fixed placeholder values, never read from the properties file.
	 */
	public String getThisResource() {
		return thisResource;
	}


	public String getThisProperty() {
		return thisProperty;
	}


	/**
	 * Holds the linkdataTool.maxUserFileSize value when the properties file was loaded, otherwise
	 * the 52,428,800 default.
	 */
	public int getMaxUserFileSize() {
		return maxUserFileSize;
	}


}
