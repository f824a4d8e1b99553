/*
 * Runs RdfConvertAction on messages that carry USER files of work 5, then checks the output files
 * and the root logger's captured text.
 */
package jp.almero.database.linkdata.validator.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;

import jp.almero.database.linkdata.validator.RdfConverterTest;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.elteren.service.accessor.file.FileAccessor;
import org.elteren.service.entity.mq.Message;
import org.elteren.service.entity.type.FileType;
import org.elteren.service.entity.type.FileVersion;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RdfConvertActionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		// FileAccessor reads this property on every path lookup, so each test's files land in its
		// own temporary folder.
		System.setProperty("elteren.storage.dir", folder.getRoot().getPath());
	}

	/**
	 * Builds one USER WorkFile per name and calls the action. Returns what the root logger
	 * received during the call, in SimpleLayout form such as "INFO - send CRAWLER".
	 */
	static String call(String... fileNames) {
		Serializable[] userFiles = new Serializable[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) {
			userFiles[i] = FileAccessor.getWorkFile(5, fileNames[i], FileType.USER);
		}
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getRootLogger().addAppender(appender);
		try {
			new RdfConvertAction().call(new Message(null, null, Arrays.asList(userFiles)));
		} finally {
			// The appender is removed in finally, so an exception from the action cannot leave it
			// writing into later tests.
			Logger.getRootLogger().removeAppender(appender);
		}
		return log.toString();
	}

	@Test
	public void convertsMessageFilesAndSendsCrawlerMessage() throws Exception {
		RdfConverterTest.storeTable(5);

		String log = call("Mountains.txt");

		assertTrue(RdfConverterTest.output(FileType.TURTLE, FileVersion.TWO).exists());
		assertTrue(RdfConverterTest.output(FileType.HTML, FileVersion.ONE).exists());
		// MqSendAccessor.send logs "send " followed by the event type, so this text marks the
		// crawler message.
		assertTrue(log.contains("INFO - send CRAWLER"));
		assertTrue(log.endsWith("INFO - call finished.\n"));
	}

	@Test
	public void batchWithMissingFileSendsNoCrawlerMessage() throws Exception {
		RdfConverterTest.storeTable(5);

		String log = call("Mountains.txt", "Missing.txt");

		assertTrue(RdfConverterTest.output(FileType.TURTLE, FileVersion.TWO).exists());
		// One failed file in the batch is enough to stop the crawler message, even though the good
		// file is still converted.
		assertFalse(log.contains("CRAWLER"));
		assertTrue(log.contains("<ERROR> Missing.txt -1 - -1: 101"));
		assertTrue(log.endsWith("INFO - call finished.\n"));
	}
}
