/*
 * Checks SimpleDataSource in three ways: built from the properties file that a system property
 * names, built from Properties with bad settings, and returned by its JNDI object factory. Bad
 * settings are expected to fail with an IllegalStateException whose message names the missing key
 * or the driver class that cannot be loaded.
 */
package com.elvoro.db.validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import javax.naming.Reference;

import org.junit.Test;

public class SimpleDataSourceTest {

	@Test
	public void newInstanceConnectsToTheDatabaseOfThePropertyFile() throws Exception {
		TestDb db = new TestDb("simple");
		db.execute("insert into aws_engine values (12)");
		// newInstance() with no argument finds the properties file through this system property,
		// which is cleared in finally so later tests don't pick it up.
		System.setProperty("aws.test.driver.propertyFile", db.properties.getPath());
		try (Connection c = SimpleDataSource.newInstance().getConnection()) {
			ResultSet r = c.createStatement().executeQuery("select eng_id from aws_engine");
			assertTrue(r.next());
			assertEquals(12, r.getInt(1));
		} finally {
			System.clearProperty("aws.test.driver.propertyFile");
		}
	}

	@Test
	public void constructionErrorsNameTheMissingKeyOrTheDriverClass() {
		Properties p = new Properties();
		p.setProperty("datasource.drivers", "org.h2.Driver");
		p.setProperty("datasource.username", "sa");
		assertFails(p, "missing property 'datasource.url'");
		p.setProperty("datasource.url", "jdbc:h2:mem:x");
		// The list now holds two drivers, and only the unknown second one is expected in the
		// message.
		p.setProperty("datasource.drivers", "org.h2.Driver no.such.Driver");
		assertFails(p, "'no.such.Driver'");
	}

	private static void assertFails(Properties p, String message) {
		try {
			SimpleDataSource.newInstance(p);
			fail("no error for " + message);
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void jndiFactoryResolvesOnlyReferencesToSimpleDataSource() throws Exception {
		Properties p = new Properties();
		p.setProperty("datasource.drivers", "org.h2.Driver");
		p.setProperty("datasource.url", "jdbc:h2:mem:x");
		p.setProperty("datasource.username", "sa");
		SimpleDataSource ds = SimpleDataSource.newInstance(p);
		// The factory hands back a data source that is set statically, so it has to be set before
		// getObjectInstance is called.
		SimpleDataSource.SimpleDataSourceFactory.setSimpleDataSource(ds);
		SimpleDataSource.SimpleDataSourceFactory factory = new SimpleDataSource.SimpleDataSourceFactory();

		assertSame(ds, factory.getObjectInstance(SimpleDataSource.getJndiReference(), null, null, null));
		// A reference to any other class name yields null, even when it names this factory.
		assertNull(factory.getObjectInstance(new Reference("java.lang.String",
				SimpleDataSource.SimpleDataSourceFactory.class.getName(), null), null, null, null));
	}
}
