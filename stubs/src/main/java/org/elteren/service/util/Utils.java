/*
 * Stand-in for the platform's utilities (org.elteren.service), which can't be had.
 */
package org.elteren.service.util;

public class Utils {

	/**
	 * The formal work id of a work's number: 450 gives "rdf1s450i".
	 */
	public static String getWorkId(long id) {
		return "rdf1s" + id + "i";
	}
}
