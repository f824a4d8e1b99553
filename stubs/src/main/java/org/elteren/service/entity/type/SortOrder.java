/*
 * Stand-in for the platform's sort order of database lists (org.elteren.service), which can't be
 * had.
 */
package org.elteren.service.entity.type;

public enum SortOrder {
	ASCENDING
}
