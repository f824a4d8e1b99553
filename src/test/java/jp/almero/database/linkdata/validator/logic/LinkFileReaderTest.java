/*
 * Feeds LinkFileReader small tab-separated texts and checks the LinkFile it builds and the
 * validity reports it raises. Header rows such as #namespace, #property, #object_type, #lang,
 * #nanopub, #file_name and #attributionURL shape the property columns. Each later row gives a
 * subject and one cell per property. Reports are compared as one string of code@line,column
 * entries, so their order and their positions are both tested.
 */
package jp.almero.database.linkdata.validator.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.almero.database.linkdata.validator.logicalObject.LinkDataToolResource;
import jp.almero.database.linkdata.validator.logicalObject.LinkFile;
import jp.almero.database.linkdata.validator.logicalObject.LinkFile.ContextType;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport.Report;

import org.junit.Test;

public class LinkFileReaderTest {
	static final String LABEL = "http://www.w3.org/2000/01/rdf-schema#label";

	/**
	 * Joins the lines with "\n" and reads them as file t.txt under the given work id, which may be
	 * null.
	 */
	static LinkFileReader read(String workId, String... lines) {
		LinkFileReader reader = new LinkFileReader("t.txt", workId);
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append("\n");
		}
		reader.readTsv(new BufferedReader(new StringReader(sb.toString())), true);
		return reader;
	}

	/**
	 * Formats each report as code@line,column, separated by spaces, for example "128@2,2 129@2,3".
	 * Lines count from 1 over the whole text, and columns count over the tab-separated cells.
	 */
	static String reports(LinkFileReader reader) {
		StringBuilder sb = new StringBuilder();
		for (Report report : reader.getValidityReport().getReportList()) {
			sb.append(report.getCode()).append("@").append(report.getLineNumber()).append(",").append(report.getColumnNumber()).append(" ");
		}
		return sb.toString().trim();
	}

	@Test
	public void namespacesGiveQnamesAndUndeclaredOnesForcingQnames() {
		LinkFileReader reader = read(null,
				"#namespace\tex\thttp://example.org/ns#",
				"#namespace\t1x\tnot-a-url",
				"#property\thttp://example.org/ns#height\thttp://other.org/vocab/weight\thttp://other.org/vocab/age\tex:near",
				"ex:A\t3776\t12\t5\tex:B|http://example.org/ns#C");
		LinkFile linkFile = reader.getLinkFile();

		// Both reports sit on the second row, at the prefix cell 1x and at the URL cell, and that
		// namespace is not kept.
		assertEquals("128@2,2 129@2,3", reports(reader));
		assertEquals(1, linkFile.getNsMap().size());
		List<LinkDataToolResource> properties = linkFile.getPropertyList();
		assertEquals("ex:height", properties.get(0).getQname());
		assertEquals("l.1:weight", properties.get(1).getForcingQname());
		// The second property of the same undeclared namespace reuses its prefix.
		assertEquals("l.1:age", properties.get(2).getForcingQname());
		assertEquals("{l.1=http://other.org/vocab/}", linkFile.getForcingNsMap().toString());
		assertEquals("http://example.org/ns#near", properties.get(3).getUri());

		LinkDataToolResource subject = linkFile.getSubjectList().get(0);
		assertEquals("http://example.org/ns#A", subject.getUri());
		assertEquals("ex:A", subject.getQname());
		// Index 3 is the fourth property column, ex:near. Its cell splits at "|" into two
		// resources, one written as a qname and one as a full URI.
		List<LinkDataToolResource> objects = linkFile.getRowResourceListsList().get(0)[3];
		assertEquals("http://example.org/ns#B", objects.get(0).getUri());
		assertEquals("ex:C", objects.get(1).getQname());
		assertFalse(objects.get(1).isLiteral());
		// Column 0 holds 3776 under height, and that value stays a literal.
		assertTrue(linkFile.getRowResourceListsList().get(0)[0].get(0).isLiteral());
	}

	@Test
	public void objectTypesCarryDatatypeAndLanguage() {
		LinkFileReader reader = read(null,
				"#lang\ten",
				"#property\thttp://x.org/p#a\thttp://x.org/p#b\thttp://x.org/p#c\thttp://x.org/p#d\thttp://x.org/p#e\thttp://x.org/p#f",
				"#object_type\tstring:ja\tinteger\tstring:other\tstring:zz\tnosuchtype\t",
				"http://x.org/s\tやま\t7\tplain\tzz\tq\tfile-lang");
		LinkFile linkFile = reader.getLinkFile();

		// The two reports point at string:zz and nosuchtype, the fifth and sixth cells of the
		// #object_type row.
		assertEquals("318@3,5 314@3,6", reports(reader));
		// Only the first column gets a language of its own.
		assertEquals(Arrays.asList("ja", null, null, null, null), linkFile.getLangList());
		assertEquals("http://www.w3.org/2001/XMLSchema#integer", linkFile.getObjectTypeList().get(1).getURI());
		// nosuchtype gives no datatype, only its report.
		assertNull(linkFile.getObjectTypeList().get(4));

		List<LinkDataToolResource>[] row = linkFile.getRowResourceListsList().get(0);
		assertEquals("ja", row[0].get(0).getLang());
		// A language tag does not remove the string datatype from the literal.
		assertEquals("http://www.w3.org/2001/XMLSchema#string", row[0].get(0).getDatatype().getURI());
		assertEquals("http://www.w3.org/2001/XMLSchema#integer", row[1].get(0).getDatatype().getURI());
		// A column without a language of its own takes the file's language.
		assertEquals("en", row[2].get(0).getLang());
		assertEquals("en", row[5].get(0).getLang());
		// The sixth column has no object type, so its literal carries only the file language.
		assertNull(row[5].get(0).getDatatype());
	}

	@Test
	public void nanopubContextsKeepOnlyAssertionsInTheStatements() {
		LinkFileReader reader = read(null,
				"#property\thttp://x.org/p#a\thttp://x.org/p#b\thttp://x.org/p#c\thttp://x.org/p#d",
				"#nanopub\t\tCondition\tprovenance\tbogus",
				"http://x.org/s\t1\t2\t3\t4");
		LinkFile linkFile = reader.getLinkFile();

		// bogus in the fifth cell is the only report, and the empty second cell counts as an
		// assertion.
		assertEquals("315@2,5", reports(reader));
		assertEquals(Arrays.asList(ContextType.Assertion, ContextType.Condition, ContextType.Provenance, null), linkFile.getContextList());
		Map<String, List<LinkDataToolResource>> statements = linkFile.getSubjectPropertyResourceListMap().get("http://x.org/s");
		// Only column a, the Assertion column, reaches the subject's statements. Condition and
		// Provenance values stay in the row lists, as the next check shows.
		assertEquals("[http://x.org/p#a]", statements.keySet().toString());
		assertEquals("2", linkFile.getRowResourceListsList().get(0)[1].get(0).getValue());
		// All four cells count as valid links, whatever their context.
		assertEquals(4, reader.getValidityReport().getValidLinkNum());
	}

	@Test
	public void subjectsGivenAsLabelsGetWorkUrisAndLabelStatements() {
		LinkFileReader reader = read("rdf1s9i",
				"#lang\tja",
				"#property\theight",
				"富士 山\t3776");
		LinkFile linkFile = reader.getLinkFile();

		LinkDataToolResource subject = linkFile.getSubjectList().get(0);
		String uri = "http://elteren.org/resource/rdf1s9i#%E5%AF%8C%E5%A3%AB%20%E5%B1%B1";
		// The label is percent-encoded as UTF-8, its space included, and appended to the work's
		// resource namespace.
		assertEquals(uri, subject.getUri());
		assertEquals("富士 山", subject.getLabel());
		LinkDataToolResource property = linkFile.getPropertyList().get(0);
		assertEquals("http://elteren.org/property/rdf1s9i#height", property.getUri());
		// A property of the work's own namespace takes the work id as its prefix.
		assertEquals("rdf1s9i:height", property.getForcingQname());

		Map<String, List<LinkDataToolResource>> statements = linkFile.getSubjectPropertyResourceListMap().get(uri);
		// Besides the row's values, a label subject gets an rdfs:label statement that carries the
		// file's #lang.
		LinkDataToolResource label = statements.get(LABEL).get(0);
		assertEquals("富士 山", label.getValue());
		assertEquals("ja", label.getLang());
		assertEquals("3776", statements.get(property.getUri()).get(0).getValue());

		// Without a work id the label stays without a URI until setWorkId gives one.
		reader = read(null, "#property\theight", "富士 山\t3776");
		assertNull(reader.getLinkFile().getSubjectList().get(0).getUri());
		reader.setWorkId("rdf1s9i");
		assertEquals(uri, reader.getLinkFile().getSubjectList().get(0).getUri());
		// setWorkId also fills the LinkFile's download address from the work id.
		assertEquals("http://elteren.org/work/rdf1s9i", reader.getLinkFile().getDownloadFrom());
	}

	@Test
	public void warningsPointAtTheirRowAndColumn() {
		LinkFileReader reader = read(null,
				"#file_name\tbad-name",
				"#file_name\tgood_name",
				"#attributionURL\thttp://ok.org/|nope",
				"#property\thttp://x.org/p#a\t\thttp://x.org/p#c",
				"#object_type\tinteger",
				"",
				"http://x.org/s\tten\t\t3",
				"\torphan",
				"http://x.org/t");

		// Each report pairs with a cell or row. They are, in order: bad-name, the nope part of the
		// attribution cell, the blank property cell, ten under integer, the row with no subject,
		// and, at column -1, the row that has a subject but no values. The blank row draws none.
		assertEquals("132@1,2 122@3,2 316@4,3 323@7,2 321@8,1 324@9,-1", reports(reader));
		assertFalse(reader.getValidityReport().isValid());
		// The later #file_name row replaces the earlier one.
		assertEquals("good_name", reader.getLinkFile().getFileName());
		// The cell splits at "|", and only the part that passed is kept.
		assertEquals(Arrays.asList("http://ok.org/"), reader.getLinkFile().getAttributionUrlList());
		// The blank property cell keeps its slot, so the last value stays under its own property.
		assertEquals(3, reader.getLinkFile().getPropertyList().size());
		assertNull(reader.getLinkFile().getPropertyList().get(1));
		assertEquals("3", reader.getLinkFile().getSubjectPropertyResourceListMap().get("http://x.org/s").get("http://x.org/p#c").get(0).getValue());
		// Two subjects are counted as valid even though the file as a whole is not valid.
		assertEquals(2, reader.getValidityReport().getValidSubjectNum());
	}
}
