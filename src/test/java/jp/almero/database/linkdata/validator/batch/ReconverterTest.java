/*
 * Drives Reconverter against files on disk under a temporary storage root. The cases are a single
 * work with one output type chosen, a work whose USER file is invalid, and every work reached
 * through the users.txt and works.txt tables. The checks look at which outputs exist afterwards
 * and at the exact content of files that must be rebuilt or left untouched.
 */
package jp.almero.database.linkdata.validator.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jp.almero.database.linkdata.validator.RdfConverterTest;
import jp.almero.database.linkdata.validator.UploadValidatorTest;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.db.Work;
import org.elteren.service.entity.file.WorkFile;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReconverterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		System.setProperty("elteren.storage.dir", folder.getRoot().getPath());
	}

	@Test
	public void rebuildsOnlyTheChosenTypeOfAWork() throws Exception {
		RdfConverterTest.storeTable(5);
		WorkFile metaFile = RdfConverterTest.output(FileType.META, FileVersion.ONE);
		String meta = UploadValidatorTest.read(metaFile);
		// A stray property row is appended, so the equality check below shows that the rebuilt
		// META file drops it.
		Files.write(metaFile.getFile().toPath(), (meta + "property\t\thttp://stale.org/p\r\n").getBytes(StandardCharsets.UTF_8));

		Reconverter reconverter = new Reconverter();
		// Only META is chosen, and the HTML and TURTLE checks below show that no other output is
		// made.
		reconverter.setCreateMeta(true);
		reconverter.reconvertByWork(new Work(5));

		// The rebuilt META file keeps the mappings that it held.
		assertEquals(meta, UploadValidatorTest.read(metaFile));
		// The mapping URI carries rdf1s5i, the formal work id of work 5.
		assertTrue(meta.contains("propertyMapping\thttp://elteren.org/property/rdf1s5i#name\thttp://schema.org/name\r\n"));
		assertFalse(RdfConverterTest.output(FileType.HTML, FileVersion.ONE).exists());
		assertFalse(RdfConverterTest.output(FileType.TURTLE, FileVersion.TWO).exists());
	}

	@Test
	public void invalidUserFileKeepsItsStoredFiles() throws Exception {
		WorkFile user = FileAccessor.getWorkFile(5, "Broken.txt", FileType.USER);
		WorkFile template = FileAccessor.getWorkFile(5, "Broken.txt", FileType.TEMPLATE);
		// Both folders are made by hand, because nothing has stored a file for work 5 yet in this
		// test.
		Files.createDirectories(user.getFile().getParentFile().toPath());
		Files.createDirectories(template.getFile().getParentFile().toPath());
		// No property row: the file is not valid.
		Files.write(user.getFile().toPath(), "#file_name\tBroken\nA\tvalue\n".getBytes(StandardCharsets.UTF_8));
		Files.write(template.getFile().toPath(), "old\n".getBytes(StandardCharsets.UTF_8));

		Reconverter reconverter = new Reconverter();
		reconverter.setCreateUser(true);
		reconverter.setCreateTemplate(true);
		reconverter.reconvertByWork(new Work(5));

		// Neither file is opened for writing.
		assertEquals("[Broken.txt]", Arrays.toString(user.getFile().getParentFile().list()));
		assertEquals("[Broken.txt]", Arrays.toString(template.getFile().getParentFile().list()));
		assertEquals("#file_name\tBroken\nA\tvalue\n", UploadValidatorTest.read(user));
		assertEquals("old\n", UploadValidatorTest.read(template));
	}

	@Test
	public void rebuildsTheWorksOfEveryUser() throws Exception {
		// A users.txt line is "<user id><TAB><account>" and a works.txt line is "<work
		// number><TAB><user id>". Here work 5 belongs to user 1 and work 6 to user 2.
		Files.write(new File(folder.getRoot(), "users.txt").toPath(), "1\talice\n2\tbob\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder.getRoot(), "works.txt").toPath(), "5\t1\n6\t2\n".getBytes(StandardCharsets.UTF_8));
		// Work 7 also gets a stored table, so its missing output below comes from its having no
		// works.txt row, not from lacking input.
		for (long work = 5; work <= 7; work++) {
			RdfConverterTest.storeTable(work);
		}

		Reconverter reconverter = new Reconverter();
		reconverter.setCreateTurtle(true);
		reconverter.reconvertAll();

		assertTrue(FileAccessor.getWorkFile(5, "Mountains.txt", FileType.TURTLE, FileVersion.TWO).exists());
		assertTrue(FileAccessor.getWorkFile(6, "Mountains.txt", FileType.TURTLE, FileVersion.TWO).exists());
		// Work 7 belongs to no user.
		assertFalse(FileAccessor.getWorkFile(7, "Mountains.txt", FileType.TURTLE, FileVersion.TWO).exists());
		// Only TURTLE was chosen, so no JSON file appears.
		assertFalse(FileAccessor.getWorkFile(5, "Mountains.txt", FileType.JSON, FileVersion.TWO).exists());
	}
}
