/*
 * Tests UploadValidator on one small mountain table given as text and as a workbook.
 * validateUploadFile returns counts and codes, read returns the parsed LinkFile or null, and
 * createFiles writes the user, template, META and graph files of a work, which the tests read back
 * and compare as exact strings. Each test points storage at a fresh temporary folder.
 */
package jp.almero.database.linkdata.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.almero.database.linkdata.validator.logicalObject.LinkFile;
import jp.almero.database.linkdata.validator.logicalObject.UploadFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport.Report;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.type.FileType;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UploadValidatorTest {
	/**
	 * Fuji's near cell holds two objects joined by |, Takao's row has no near cell, and the
	 * string:en object type gives the name column a language.
	 */
	static final String TABLE =
			"#file_name\tMountains\n"
			+ "#license\thttp://creativecommons.org/licenses/by/4.0/\n"
			+ "#namespace\tex\thttp://example.org/ns#\n"
			+ "#property\tname\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\thttp://www.w3.org/2003/01/geo/wgs84_pos#long\tex:near\n"
			+ "#object_type\tstring:en\tdouble\tdouble\n"
			+ "Fuji\tMount Fuji\t35.36\t138.73\tex:Gotemba|ex:Fujinomiya\n"
			+ "ex:Takao\tMount Takao\t35.62\t139.24\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		System.setProperty("elteren.storage.dir", folder.getRoot().getPath());
	}

	/**
	 * Encodes as UTF-8; RdfConverterTest uses this helper for its uploads too.
	 */
	public static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void validatesTextTable() {
		ValidityReport report = new UploadValidator().validateUploadFile("Mountains.txt", stream(TABLE), true);

		assertTrue(report.isValid());
		assertEquals(0, report.getReportList().size());
		assertEquals(2, report.getValidSubjectNum());
		// Fuji has five links (name, lat, long and two near objects) and Takao three, so 8 in all.
		assertEquals(8, report.getValidLinkNum());
		assertEquals("http://creativecommons.org/licenses/by/4.0/", report.getLicense());
		assertEquals("Mountains", report.getFileName());
	}

	@Test
	public void validatesExcelWorkbook() throws Exception {
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		String[] lines = TABLE.split("\n");
		for (int i = 0; i < lines.length; i++) {
			Row row = sheet.createRow(i);
			String[] cells = lines[i].split("\t");
			for (int j = 0; j < cells.length; j++) {
				// Number-like cells are stored as numeric cells, so the workbook path must turn
				// them back into the same text; the counts below match the text table.
				if (cells[j].matches("[0-9.]+")) {
					row.createCell(j).setCellValue(Double.parseDouble(cells[j]));
				} else {
					row.createCell(j).setCellValue(cells[j]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);

		ValidityReport report = new UploadValidator().validateUploadFile("Mountains.xlsx", new ByteArrayInputStream(out.toByteArray()), true);

		assertTrue(report.isValid());
		assertEquals(2, report.getValidSubjectNum());
		assertEquals(8, report.getValidLinkNum());
		assertEquals("Mountains", report.getFileName());
	}

	@Test
	public void formulaCellIsReportedAtItsPosition() throws Exception {
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("#property");
		sheet.getRow(0).createCell(1).setCellFormula("1+2");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);

		ValidityReport report = new UploadValidator().validateUploadFile("f.xlsx", new ByteArrayInputStream(out.toByteArray()), true);

		assertFalse(report.isValid());
		Report rep = report.getReportList().get(0);
		assertEquals(Report.CODE_COMMON_ERROR_FORMULA_CELL, rep.getCode());
		assertEquals(1, rep.getLineNumber());
		assertEquals(2, rep.getColumnNumber());
	}

	@Test
	public void tableWithoutPropertyRowIsNotValid() {
		ValidityReport report = new UploadValidator().validateUploadFile("t.txt", stream("#file_name\tt\nFuji\tMount Fuji\n"), true);

		assertFalse(report.isValid());
		// Without a #property row the first report is the missing-property-line code.
		assertEquals(Report.CODE_LINK_NO_PROPERTY_LINE, report.getReportList().get(0).getCode());
	}

	@Test
	public void readsValidUploadOnly() {
		LinkFile linkFile = new UploadValidator().read("Mountains.txt", stream(TABLE), true);

		assertEquals("Mountains", linkFile.getFileName());
		assertEquals(4, linkFile.getPropertyList().size());
		// A bare subject cell is kept as the label, while a prefixed one is expanded through
		// #namespace to a full URI.
		assertEquals("Fuji", linkFile.getSubjectList().get(0).getLabel());
		assertEquals("http://example.org/ns#Takao", linkFile.getSubjectList().get(1).getUri());
		// Row lists follow the subject order: row 1 is Takao, slot 0 is the name column, and its
		// first value is Mount Takao.
		assertEquals("Mount Takao", linkFile.getRowResourceListsList().get(1)[0].get(0).getValue());

		// A table with no #property row reads as null rather than an empty LinkFile.
		assertNull(new UploadValidator().read("t.txt", stream("Fuji\tMount Fuji\n"), true));
	}

	@Test
	public void createsUserTemplateMetaAndGraphFiles() throws Exception {
		// All four files belong to work 7, whose id is rdf1s7i in the URIs below.
		WorkFile user = FileAccessor.getWorkFile(7, "Mountains.txt", FileType.USER);
		WorkFile meta = FileAccessor.getWorkFile(7, "Mountains.txt", FileType.META);
		WorkFile template = FileAccessor.getWorkFile(7, "Mountains.txt", FileType.TEMPLATE);
		WorkFile graph = FileAccessor.getWorkFile(7, "Mountains.txt", FileType.GRAPH);
		// A mapping stored before the upload is kept in the new META and graph files.
		OutputStream os = meta.create();
		os.write("propertyMapping\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\thttp://schema.org/latitude\r\n".getBytes(StandardCharsets.UTF_8));
		os.close();

		UploadFileInformation info = new UploadFileInformation("Mountains.txt", stream(TABLE),
				user.create(), meta.create(), template.create(), graph.create(), "rdf1s7i");
		ValidityReport report = new UploadValidator().createFiles(info, true);

		assertTrue(report.isValid());
		assertEquals(0, report.getReportList().size());
		// The user file uses CRLF line endings, starts with #LINK, moves #license ahead of
		// #file_name, adds #download-from built from the work id, and pads Takao's row with a
		// trailing tab for the empty near column.
		assertEquals("#LINK\r\n"
				+ "#license\thttp://creativecommons.org/licenses/by/4.0/\r\n"
				+ "#file_name\tMountains\r\n"
				+ "#download-from\thttp://elteren.org/work/rdf1s7i\r\n"
				+ "#namespace\tex\thttp://example.org/ns#\r\n"
				+ "#property\tname\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\thttp://www.w3.org/2003/01/geo/wgs84_pos#long\tex:near\r\n"
				+ "#object_type\tstring:en\tdouble\tdouble\r\n"
				+ "Fuji\tMount Fuji\t35.36\t138.73\tex:Gotemba|ex:Fujinomiya\r\n"
				+ "ex:Takao\tMount Takao\t35.62\t139.24\t\r\n", read(user));

		String templateText = read(template);
		// In the template the name column is replaced by its full property URI for the work.
		assertTrue(templateText.contains("#property\thttp://elteren.org/property/rdf1s7i#name\t"));
		// The bare subject Fuji becomes a full resource URI, while ex:Takao stays prefixed.
		assertTrue(templateText.endsWith("\r\nhttp://elteren.org/resource/rdf1s7i#Fuji\r\nex:Takao\r\n"));

		// One property line per column, with a label only for name; each propertyMapping line
		// follows its property, and a blank line ends the file.
		assertEquals("property\tname\thttp://elteren.org/property/rdf1s7i#name\r\n"
				+ "property\t\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\r\n"
				+ "propertyMapping\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\thttp://schema.org/latitude\r\n"
				+ "property\t\thttp://www.w3.org/2003/01/geo/wgs84_pos#long\r\n"
				+ "property\t\thttp://example.org/ns#near\r\n\r\n", read(meta));

		// Each graph line counts its links; subjects are grouped by their domain.
		assertEquals("http://elteren.org/resource/rdf1s7i\thttp://elteren.org/property/rdf1s7i#name\tLITERAL\t1\r\n"
				+ "http://elteren.org/resource/rdf1s7i\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\tLITERAL\t1\r\n"
				+ "propertyMapping\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\thttp://schema.org/latitude\r\n"
				+ "http://elteren.org/resource/rdf1s7i\thttp://www.w3.org/2003/01/geo/wgs84_pos#long\tLITERAL\t1\r\n"
				+ "http://elteren.org/resource/rdf1s7i\thttp://example.org/ns#near\thttp://example.org\t2\r\n"
				+ "http://example.org\thttp://elteren.org/property/rdf1s7i#name\tLITERAL\t1\r\n"
				+ "http://example.org\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\tLITERAL\t1\r\n"
				+ "propertyMapping\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\thttp://schema.org/latitude\r\n"
				+ "http://example.org\thttp://www.w3.org/2003/01/geo/wgs84_pos#long\tLITERAL\t1\r\n", read(graph));
	}

	@Test
	public void labelPropertyKeepsItsColumnWithoutWorkId() throws Exception {
		WorkFile user = FileAccessor.getWorkFile(7, "Labels.txt", FileType.USER);
		// With a null work id the name column keeps its label, and the user file ends with the
		// table as given.
		UploadFileInformation info = new UploadFileInformation("Labels.txt", stream("#property\tname\thttp://x.org/p#size\nA\tApple\tbig\n"),
				user.create(), FileAccessor.getWorkFile(7, "Labels.txt", FileType.META).create(),
				FileAccessor.getWorkFile(7, "Labels.txt", FileType.TEMPLATE).create(), FileAccessor.getWorkFile(7, "Labels.txt", FileType.GRAPH).create(), null);

		// createFiles succeeds without a work id.
		assertTrue(new UploadValidator().createFiles(info, true).isValid());
		assertTrue(read(user).endsWith("#property\tname\thttp://x.org/p#size\r\nA\tApple\tbig\r\n"));
	}

	/**
	 * Reads the whole backing file as UTF-8, so line endings and trailing tabs are compared
	 * exactly.
	 */
	public static String read(WorkFile workFile) throws Exception {
		return new String(Files.readAllBytes(workFile.getFile().toPath()), StandardCharsets.UTF_8);
	}
}
