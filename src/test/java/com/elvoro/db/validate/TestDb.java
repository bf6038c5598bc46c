/*
 * Sets up a named in-memory H2 database from the schema script, along with a temporary properties
 * file pointing at it. stdout captures what a piece of code prints.
 */
package com.elvoro.db.validate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.function.ThrowingRunnable;

/**
 * An H2 database in memory, loaded with stubs/schema.sql, and the properties file that names it.
 */
class TestDb {
	final String url;
	final File properties;

	TestDb(String name) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the database alive after execute closes its connection, so rows
		// persist between calls.
		url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
		// A name used earlier in the same JVM still holds its old tables and rows, so they are
		// dropped first.
		execute("DROP ALL OBJECTS");
		execute("RUNSCRIPT FROM 'stubs/schema.sql'");
		properties = File.createTempFile(name, ".properties");
		properties.deleteOnExit();
		FileWriter w = new FileWriter(properties);
		w.write("datasource.drivers=org.h2.Driver\ndatasource.url=" + url + "\ndatasource.username=sa\n");
		w.close();
	}

	void execute(String sql) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			c.createStatement().execute(sql);
		}
	}

	/** What the code prints to System.out while it runs. */
	static String stdout(ThrowingRunnable code) throws Throwable {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			code.run();
		} finally {
			// System.out is restored even when the code throws.
			System.setOut(old);
		}
		return out.toString();
	}
}
