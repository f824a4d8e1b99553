/*
 * Stand-in for the platform's file versions (org.elteren.service), which can't be had.
 */
package org.elteren.service.entity.type;

public enum FileVersion {
	ONE, TWO
}
