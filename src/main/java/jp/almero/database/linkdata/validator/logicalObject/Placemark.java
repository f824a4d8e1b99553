/*
 * Plain bean for one KML placemark, filled through its setters; uri and description can be set,
 * but this class gives no getter for them.
 */
package jp.almero.database.linkdata.validator.logicalObject;

/**
 * One point of the KML output: a subject with its coordinates and its values as an HTML table.
 */
public class Placemark {
	private String uri;
	private String name;
	/**
	 * RdfConverterTest expects these written as lng,lat,alt, for example 138.73,35.36,0.0 when the
	 * table has no altitude.
	 */
	private double lat;
	private double lng;
	private double alt;
	private String description;
	private String descriptionV2;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getAlt() {
		return alt;
	}

	public void setAlt(double alt) {
		this.alt = alt;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescriptionV2() {
		return descriptionV2;
	}

	public void setDescriptionV2(String descriptionV2) {
		this.descriptionV2 = descriptionV2;
	}
}
