/*
 * Checks formatUrlForNt on one query string.
 */
package jp.almero.database.linkdata.validator.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinkDataToolUtilTest {

	@Test
	public void queryValuesKeepEmptyValuesAndEqualsSigns() {
		// Only the = inside a value becomes %3D, and the empty id= pair stays.
		assertEquals("http://example.org/item?id=&q=a%3Db", LinkDataToolUtil.formatUrlForNt("http://example.org/item?id=&q=a=b"));
	}
}
