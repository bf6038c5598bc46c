/*
 * Runs DbValidate twice on one test database, with its result log pointed at a temporary file, and
 * checks that the second run reads the first run's row and prints how each count changed.
 */
package com.elvoro.db.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class DbValidateTest {

	@Test
	public void secondRunComparesItsCountsWithThePreviousRow() throws Throwable {
		TestDb db = new TestDb("validate");
		db.execute("insert into aws_process_session values (1), (2)");
		File log = File.createTempFile("db_validate", ".log");
		// fileName is static, so it is saved here and restored in finally, keeping the log path of
		// other tests unchanged.
		String saved = DbValidate.fileName;
		DbValidate.fileName = log.getPath();
		try {
			String first = TestDb.stdout(() -> DbValidate.main(new String[] {"-clean", "-db", db.properties.getPath()}));
			// The first run has no earlier row to compare with, so it prints no change lines.
			assertFalse(first, first.contains("->"));

			db.execute("insert into aws_process_session values (7)");
			db.execute("insert into aws_final_document_content_bin default values");
			String second = TestDb.stdout(() -> DbValidate.main(new String[] {"-db", db.properties.getPath()}));

			assertTrue(second, second.contains("Reading PreviousData: 2,2,0,"));
			// Each change reads old -> new : difference; the last id goes from 2 to 7, giving 5.
			assertTrue(second, second.contains("LAST_PSID : 2 -> 7 : 5"));
			assertTrue(second, second.contains("PSCOUNT : 2 -> 3 : 1"));
			assertTrue(second, second.contains("FDCOUNT : 0 -> 1 : 1"));
			List<String> rows = Files.readAllLines(log.toPath()).stream()
					.filter(l -> !l.isEmpty()).collect(Collectors.toList());
			// The log holds a header and one row per run, so there are three non-blank lines.
			assertEquals(3, rows.size());
			assertTrue(rows.get(0), rows.get(0).startsWith("LAST_PSID,PSCOUNT,FDCOUNT,"));
			assertTrue(rows.get(2), rows.get(2).startsWith("7,3,1,"));
		} finally {
			DbValidate.fileName = saved;
			log.delete();
		}
	}
}
