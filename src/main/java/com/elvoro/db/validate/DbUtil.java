package com.elvoro.db.validate;

import com.elvoro.logan.utils.SpringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Run SQL against certain database. The script need 'db.properties' file as input for connecting the database.
 * In some case, you may edit this file to suite your need.
 * 
 * Usage (example):
 * 		java -jar dbutil.jar -sql "select count(*) from aws_process_session" -db db.properties
 *
 */

public class DbUtil {
	static String db_property = "db.properties";
	static String sql;

	Properties prop;

	/**
	 * Runs one query and prints a single integer; exit status is -1 only if parsing returns -1,
	 * which the parser never does.
	 */
	public static void main(String[] args) throws Exception {
		if (parseCommandLine(args) == -1 ) {
			System.exit(-1);
		}

		DbUtil dv = new DbUtil();
		dv.prop = makeProperties(db_property);

		int result = dv.runSql(sql);
		
		System.out.print(result);
	}

	private int runSql(String sql) {
		int count = 0;
		// A new connection is opened per query and closed in finally; a failed connection ends the
		// process with status 1 instead of returning.
		Connection conn = getConnectionOrExit(prop);
		try {
			Statement st = conn.createStatement();
			ResultSet res = st.executeQuery(sql);
			// Only the last row's first column survives the loop; with no rows the result stays
			// 0, and an SQLException ends the process with status 1.
			while ( res.next() ) {
				count = res.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			System.exit(1);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}			
		}
		return count; 
	}
	
	
	
	/**
	 * -db : input property file, default is db.properties in current path
	 * -sql: the SQL to run; the last row's first column is printed
	 * -help: print the usage
	 */
	public static int parseCommandLine(String[] args) throws Exception {
		String help = "Usage: java -jar dbutil.jar  [-db db.properties] [-sql sql]";
		System.out.println(help);
		
		// The -db and -sql flags read args[i+1], so either given as the last argument throws
		// ArrayIndexOutOfBoundsException.
		for ( int i=0; i<args.length; i++ ) {
			if ( "-db".equals(args[i])) {
				db_property = args[i+1];
				++i;
			}
			else if ( "-sql".equals(args[i])) {
				sql = args[i+1];
				++i;
			} 
			else if ( "-help".equals(args[i])) {
				System.out.println(help);
				++i;
			} 
		}
		return 0;
	}		
	
	private static Properties makeProperties( String propertyFileName )
			throws IOException {
		Properties props = new Properties();
		InputStream in = null;

		if (new File(propertyFileName).isFile()) {
			in = new FileInputStream(propertyFileName);
		}
		if (in == null) {
			in = SpringUtil.getResource(propertyFileName).getInputStream();
		}
		if (in != null) {
			try {
				props.load(in);
			} finally {
				try {
					in.close();
				} catch (IOException ignore) {
				}
			}
		}
		return props;
	}
	
	/**
	 * Returns null only after System.exit(1), which the compiler still needs for the method to
	 * end.
	 */
	private static Connection getConnectionOrExit(Properties props) {
		try {
			DataSource ds = SimpleDataSource.newInstance(props);
			return ds.getConnection();

		} catch (SQLException e) {
			System.err.println("Error: can't create database connection: "
					+ e.getMessage());
			System.exit(1);
			return null;
		}
	
	}
	
	private static boolean getOptionalPropertyBoolean(Properties props,
			String name, String dflt) {
		return Boolean.valueOf(props.getProperty(name, dflt)).booleanValue();
	}
	
	private static void close(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException ignore) {
			}
		}
	}

	private static void close(Statement statement) {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException ignore) {
			}
		}
	}

}
