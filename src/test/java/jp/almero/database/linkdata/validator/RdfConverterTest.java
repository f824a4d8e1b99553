/*
 * Drives RdfConverter.convertValidatedFile end to end. storeTable runs a real upload, so the work
 * holds a validated user file and META mappings; info points every output of work 5 at its target;
 * each test then parses or reads the written outputs back. Each test points storage at a fresh
 * temporary folder.
 */
package jp.almero.database.linkdata.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.almero.database.linkdata.validator.logicalObject.ConvertFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.UploadFileInformation;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport;
import jp.almero.database.linkdata.validator.logicalObject.ValidityReport.Report;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;
import org.elteren.service.util.Utils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

public class RdfConverterTest {
	/**
	 * Name and height have no namespace, so they get work-based property URIs; the _ex:near column
	 * has an empty object type and holds a resource; the Takao row stops after the longitude,
	 * leaving near and height empty.
	 */
	static final String TABLE =
			"#file_name\tMountains\n"
			+ "#lang\ten\n"
			+ "#license\thttp://creativecommons.org/licenses/by/4.0/\n"
			+ "#attributionName\tMountain Club\n"
			+ "#namespace\t_ex\thttp://example.org/ns#\n"
			+ "#property\tname\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\thttp://www.w3.org/2003/01/geo/wgs84_pos#long\t_ex:near\theight\n"
			+ "#object_type\tstring\tdouble\tdouble\t\tinteger\n"
			+ "Fuji\tMount Fuji & co\t35.36\t138.73\t_ex:Gotemba\t3776\n"
			+ "_ex:Takao\tMount Takao\t35.62\t139.24\n";
	/**
	 * The URI the name column gets for work 5; storeTable builds the same form for any work, so
	 * its mapping lines name this property.
	 */
	static final String NAME = "http://elteren.org/property/rdf1s5i#name";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		System.setProperty("elteren.storage.dir", folder.getRoot().getPath());
	}

	/**
	 * Stores the table as the user file Mountains.txt of a work, with two mappings of its name
	 * property in its META file.
	 */
	public static void storeTable(long work) throws Exception {
		String name = "http://elteren.org/property/rdf1s" + work + "i#name";
		// The META file is written before the upload with two mappings of name; the later line,
		// schema.org/name, is the latest mapping, which the tests expect in the v2 outputs.
		OutputStream os = FileAccessor.getWorkFile(work, "Mountains.txt", FileType.META).create();
		os.write(("propertyMapping\t" + name + "\thttp://schema.org/alternateName\r\n"
				+ "propertyMapping\t" + name + "\thttp://schema.org/name\r\n").getBytes(StandardCharsets.UTF_8));
		os.close();
		UploadFileInformation info = new UploadFileInformation("Mountains.txt", UploadValidatorTest.stream(TABLE),
				FileAccessor.getWorkFile(work, "Mountains.txt", FileType.USER).create(),
				FileAccessor.getWorkFile(work, "Mountains.txt", FileType.META).create(),
				FileAccessor.getWorkFile(work, "Mountains.txt", FileType.TEMPLATE).create(),
				FileAccessor.getWorkFile(work, "Mountains.txt", FileType.GRAPH).create(), Utils.getWorkId(work));
		// The upload must succeed, or the conversion tests would run without a validated user
		// file.
		assertTrue(new UploadValidator().createFiles(info, true).isValid());
	}

	/**
	 * Every output lives in work 5 under Mountains.txt and differs only by type and version, which
	 * matches storeTable(5).
	 */
	public static WorkFile output(FileType type, FileVersion version) {
		return FileAccessor.getWorkFile(5, "Mountains.txt", type, version);
	}

	static Model model(FileType type, String lang) throws Exception {
		Model model = ModelFactory.createDefaultModel();
		InputStream is = output(type, FileVersion.TWO).open();
		model.read(is, null, lang);
		is.close();
		return model;
	}

	/**
	 * The validated input is the work's USER file; only the two Excel targets are parameters, so a
	 * test can swap in targets that fail to write.
	 */
	static ConvertFileInformation info(WorkFile userExcel, WorkFile templateExcel) {
		return new ConvertFileInformation("Mountains.txt", output(FileType.USER, FileVersion.ONE),
				output(FileType.TURTLE, FileVersion.ONE), output(FileType.TURTLE, FileVersion.TWO),
				output(FileType.XML, FileVersion.ONE), output(FileType.XML, FileVersion.TWO),
				output(FileType.JSON, FileVersion.ONE), output(FileType.JSON, FileVersion.TWO),
				output(FileType.HTML, FileVersion.ONE), output(FileType.KML, FileVersion.ONE), output(FileType.KML, FileVersion.TWO),
				userExcel, templateExcel, "rdf1s5i");
	}

	@Test
	public void convertsValidatedFileIntoEveryFormat() throws Exception {
		storeTable(5);
		ConvertFileInformation info = info(output(FileType.USER_EXCEL, FileVersion.ONE), output(FileType.TEMPLATE_EXCEL, FileVersion.ONE));

		ValidityReport report = new RdfConverter().convertValidatedFile(Arrays.asList(info));

		assertTrue(report.isValid());
		// Fuji has five values (name, lat, long, near, height) and Takao three (name, lat, long),
		// giving 8 links.
		assertEquals(8, report.getValidLinkNum());

		String fuji = "http://elteren.org/resource/rdf1s5i#Fuji";
		Model turtle = model(FileType.TURTLE, "TURTLE");
		Model rdfXml = model(FileType.XML, "RDF/XML");
		// Turtle and RDF/XML must hold the same graph, blank nodes aside.
		assertTrue(turtle.isIsomorphicWith(rdfXml));
		assertTrue(turtle.contains(turtle.createResource(fuji), turtle.createProperty(NAME), "Mount Fuji & co", "en"));
		// The bare subject cell becomes the rdfs:label, with the language en from #lang.
		assertTrue(turtle.contains(turtle.createResource(fuji), turtle.createProperty("http://www.w3.org/2000/01/rdf-schema#label"), "Fuji", "en"));
		assertTrue(turtle.contains(turtle.createResource(fuji), turtle.createProperty("http://example.org/ns#near"), turtle.createResource("http://example.org/ns#Gotemba")));
		assertTrue(turtle.contains(turtle.createResource(fuji), turtle.createProperty("http://elteren.org/property/rdf1s5i#height"), turtle.createTypedLiteral(3776)));
		// The latest mapping, schema.org/name, is declared as equivalent to the name property.
		assertTrue(turtle.contains(turtle.createResource(NAME), turtle.createProperty("http://www.w3.org/2002/07/owl#equivalentProperty"), turtle.createResource("http://schema.org/name")));
		assertEquals(1, turtle.listResourcesWithProperty(turtle.createProperty("http://creativecommons.org/ns#license"),
				turtle.createResource("http://creativecommons.org/licenses/by/4.0/")).toList().size());

		// v2 writes the latest mapping of a property as the predicate, v1 the property itself.
		JSONObject jsonV1 = JSONObject.fromObject(UploadValidatorTest.read(output(FileType.JSON, FileVersion.ONE)));
		JSONObject jsonV2 = JSONObject.fromObject(UploadValidatorTest.read(output(FileType.JSON, FileVersion.TWO)));
		assertEquals("Mount Fuji & co", jsonV1.getJSONObject(fuji).getJSONArray(NAME).getJSONObject(0).getString("value"));
		// The v1 JSON keeps the property itself and has no key for the mapped URI.
		assertFalse(jsonV1.getJSONObject(fuji).has("http://schema.org/name"));
		assertEquals("Mount Fuji & co", jsonV2.getJSONObject(fuji).getJSONArray("http://schema.org/name").getJSONObject(0).getString("value"));
		// The literal's language follows the value onto the mapped predicate.
		assertEquals("en", jsonV2.getJSONObject(fuji).getJSONArray("http://schema.org/name").getJSONObject(0).getString("lang"));

		String kml = UploadValidatorTest.read(output(FileType.KML, FileVersion.TWO));
		assertTrue(kml.contains("<name>Fuji</name>"));
		// Coordinates are longitude first, then latitude; with no altitude column the altitude is
		// 0.0.
		assertTrue(kml.contains("<coordinates>138.73,35.36,0.0</coordinates>"));
		// A subject without a label is named by its "name" column.
		assertTrue(kml.contains("<name>Mount Takao</name>"));
		// Only the v2 KML is written; the v1 target stays absent.
		assertFalse(output(FileType.KML, FileVersion.ONE).exists());

		String html = UploadValidatorTest.read(output(FileType.HTML, FileVersion.ONE));
		assertTrue(html.contains("<title>Mountains</title>"));
		// The HTML escapes & as &amp;, puts the subject in a th cell, and shows a prefixed object
		// as its qname linked to the expanded URI.
		assertTrue(html.contains("<tr><th>Fuji</th><td>Mount Fuji &amp; co</td><td>35.36</td><td>138.73</td><td><a href=\"http://example.org/ns#Gotemba\">_ex:Gotemba</a></td><td>3776</td></tr>"));

		Sheet sheet = new HSSFWorkbook(output(FileType.USER_EXCEL, FileVersion.ONE).open()).getSheetAt(0);
		// The last row holds Takao, so the row before it is Fuji, and cell 1 is its name value.
		assertEquals("Mount Fuji & co", sheet.getRow(sheet.getLastRowNum() - 1).getCell(1).getStringCellValue());
		sheet = new HSSFWorkbook(output(FileType.TEMPLATE_EXCEL, FileVersion.ONE).open()).getSheetAt(0);
		// The template keeps the prefixed subject as written in the table.
		assertEquals("_ex:Takao", sheet.getRow(sheet.getLastRowNum()).getCell(0).getStringCellValue());
	}

	@Test
	public void coordinatesThatAreNotNumbersGiveNoPlacemark() throws Exception {
		// Writes the USER file directly, skipping the upload, so no META file is stored for this
		// work.
		OutputStream os = output(FileType.USER, FileVersion.ONE).create();
		// North has a latitude that is not a number, and High an altitude that is not one.
		os.write(("#property\thttp://www.w3.org/2003/01/geo/wgs84_pos#lat\thttp://www.w3.org/2003/01/geo/wgs84_pos#long\thttp://www.w3.org/2003/01/geo/wgs84_pos#alt\n"
				+ "North\tnorth\t138.73\t10\n"
				+ "High\t35.36\t138.73\thigh\n").getBytes(StandardCharsets.UTF_8));
		os.close();

		ValidityReport report = new RdfConverter().convertValidatedFile(Arrays.asList(info(output(FileType.USER_EXCEL, FileVersion.ONE), output(FileType.TEMPLATE_EXCEL, FileVersion.ONE))));

		assertTrue(report.isValid());
		String kml = UploadValidatorTest.read(output(FileType.KML, FileVersion.TWO));
		assertFalse(kml.contains("<name>North</name>"));
		// An altitude that is not a number is 0.
		assertTrue(kml.contains("<coordinates>138.73,35.36,0.0</coordinates>"));
		assertTrue(output(FileType.TURTLE, FileVersion.TWO).exists());
		assertTrue(output(FileType.TEMPLATE_EXCEL, FileVersion.ONE).exists());
	}

	/**
	 * A target whose stream is already closed, so every write to it fails.
	 */
	WorkFile closedTarget(FileType type) throws IOException {
		// A FileOutputStream throws IOException on write once closed, so the converter gets a
		// stream that fails on its first write.
		final File file = folder.newFile();
		return new WorkFile(5, "Mountains.txt", type, FileVersion.ONE) {
			@Override
			public OutputStream create() throws IOException {
				FileOutputStream fos = new FileOutputStream(file);
				fos.close();
				return fos;
			}
		};
	}

	@Test
	public void excelWriteFailuresAreReported() throws Exception {
		storeTable(5);

		ValidityReport report = new RdfConverter().convertValidatedFile(Arrays.asList(info(closedTarget(FileType.USER_EXCEL), closedTarget(FileType.TEMPLATE_EXCEL))));

		// Both failures are reported, the user Excel one first and the template Excel one second.
		assertFalse(report.isValid());
		assertEquals(Report.CODE_COMMON_VALIDATED_OUTPUT_UNAVAILABLE, report.getReportList().get(0).getCode());
		assertEquals(Report.CODE_COMMON_TEMPLATE_OUTPUT_UNAVAILABLE, report.getReportList().get(1).getCode());
	}
}
