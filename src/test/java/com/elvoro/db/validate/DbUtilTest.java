/*
 * Runs DbUtil from its command line against a test database and checks that the output ends with
 * the last row's value: 4, 9, 6 sorted by ps_id put 9 last.
 */
package com.elvoro.db.validate;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DbUtilTest {

	@Test
	public void printsTheIntegerInTheLastRowOfTheQuery() throws Throwable {
		TestDb db = new TestDb("dbutil");
		db.execute("insert into aws_process_session values (4), (9), (6)");

		String out = TestDb.stdout(() -> DbUtil.main(new String[] {"-db", db.properties.getPath(),
				"-sql", "select ps_id from aws_process_session order by ps_id"}));

		assertTrue(out, out.endsWith("\n9"));
	}
}
