/*
 * Stand-in for the platform's file types (org.elteren.service), which can't be had.
 */
package org.elteren.service.entity.type;

public enum FileType {
	USER, META, TEMPLATE, GRAPH, HTML, TURTLE, XML, JSON, KML, USER_EXCEL, TEMPLATE_EXCEL
}
