/*
 * Runs RdfFileCreatingTesting on a name without an extension and checks that it finds the user
 * file stored for work 450 and writes that work's v2 Turtle file.
 */
package jp.almero.database.linkdata.test;

import static org.junit.Assert.assertTrue;

import jp.almero.database.linkdata.validator.RdfConverterTest;

import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RdfFileCreatingTestingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// Sets the storage directory property to this test's own temporary folder before any work
		// file is opened.
		System.setProperty("elteren.storage.dir", folder.getRoot().getPath());
	}

	@Test
	public void convertsTheUserFileThatTheUploadStored() throws Exception {
		// ExcelFileUploadTesting stores the upload "Mountains.xls" as the user file Mountains.txt.
		RdfConverterTest.storeTable(450);

		new RdfFileCreatingTesting().exec("Mountains");

		assertTrue(FileAccessor.getWorkFile(450, "Mountains.txt", FileType.TURTLE, FileVersion.TWO).exists());
	}
}
