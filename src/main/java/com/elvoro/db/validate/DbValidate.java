package com.elvoro.db.validate;

import com.elvoro.logan.utils.SpringUtil;
import com.elvoro.logan.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

import javax.sql.DataSource;

/**
 * Description: Use agreed validation rules to check the difference of current data and previous one.
 * 
 * Usage:
 * 		java -jar dbvalidate.jar  [-clean] [-db db.properties] [-rule validating rule expression] [-help]
 * 		
 *
 */

public class DbValidate {
	static String fileName = "db_validate.log";
	static String db_property = "db.properties";
	// read from the command line but currently not used
	static String rule;
	
	Properties prop;	
	String[] previous_data;
	int[] current_data = new int[ValidateStatement.values().length];

	public static void main(String[] args) throws Exception {
		if (parseCommandLine(args) == -1 ) {
			System.exit(-1);
		}

		DbValidate dv = new DbValidate();
		dv.validate();
	}
	
	/**
	 * Order matters: the current counts are collected before the log is read, and the previous
	 * line is read before the new line is appended, so readPreviousData sees the earlier run.
	 */
	private void validate() throws IOException {
		prop = makeProperties(db_property);
        runValidate();
        readPreviousData();	
        writeCurrentData();
        compareResult();
	}
	 
	/**
	 * Find the last line of current data file, read the data from this line 
	 */
	private void readPreviousData() {
        // A missing log file writes a header row instead of setting previous_data, which then
        // stays null.
        String text = "";
        try {
	        text = Utils.readLastLine(fileName);
	        previous_data = text.split(",");
	        System.out.println("Reading PreviousData: " + text);
        } catch ( FileNotFoundException e) {
        	writeTitle();
        } catch (IOException e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * write title to the result file
	 */
	private void writeTitle() {
		// The header and each data line end with a trailing comma followed by the timestamp, so
		// split(",") gives one column per statement plus the date.
		String text = generateTitle() + new Date();
		System.out.println("Writing Title: " + text);
		Utils.appendNewLine(fileName, text);
	}
	
	/**
	 * title string
	 */
	private String generateTitle() {
		StringBuilder b = new StringBuilder();
		// Each record starts with a newline, so with appendNewLine there can be blank lines
		// between records.
		b.append("\n");
		for ( ValidateStatement s: ValidateStatement.values() ) {
			b.append(s.name());
			b.append(",");
		}
		return b.toString();
	}
	
	private void writeCurrentData() {
		String text = currentDataToString() + new Date();
		System.out.println("Writing CurrentData: " + text);
		Utils.appendNewLine(fileName, text);
	}
	
	/**
	 * string for current data
	 */
	private String currentDataToString() {
		StringBuilder b = new StringBuilder();
		b.append("\n");
		for ( int i=0; i<current_data.length; i++ ) {
			b.append(current_data[i]);
			b.append(",");
		}
		return b.toString();
	}
	
	/**
	 * For each statement: previous value -> current value : difference (current less previous).
	 * A new log has no previous row, so nothing is compared.
	 */
	private void compareResult() {
		if ( previous_data == null ) {
			return;
		}
		for ( ValidateStatement s: ValidateStatement.values() ) {
			int previous = Integer.parseInt(previous_data[s.ordinal()].trim());
			int current = current_data[s.ordinal()];
			System.out.println(s.name() + " : " + previous + " -> " + current + " : " + (current - previous));
		}
	}
	
	/**
	 * Run all predefined SQLs and store the result to current data array
	 */
	private void runValidate() {
		for ( ValidateStatement s: ValidateStatement.values() ) {
			int result = runSql(s.getSql());
			System.out.println(s.name() + " : " + result);
			// Results are indexed by enum ordinal, so reordering ValidateStatement shifts columns
			// and no longer lines up with older rows in the log.
			current_data[s.ordinal()] = result;
		}
	}		
	
	/**
	 * One connection per statement; three statements open and close three connections in turn.
	 */
	private int runSql(String sql) {
		int count = 0;
		Connection conn = getConnectionOrExit(prop);
		try {
			Statement st = conn.createStatement();
			ResultSet res = st.executeQuery(sql);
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
	 * -clean: delete the result file    
	 * -db : input property file, default is db.properties in current path
	 * -rule: validation rules 
	 * -help: print the usage
	 */
	public static int parseCommandLine(String[] args) throws Exception {
		String help = "Usage: java -jar dbvalidate.jar  [-clean] [-db db.properties] [-rule validating rule expression]";
		System.out.println(help);
		
		for ( int i=0; i<args.length; i++ ) {
			// -clean deletes the log at once while parsing, so it acts before -db is applied and a
			// later run starts with a header row.
			if ( "-clean".equals(args[i])) {
				System.out.println("Clean log file [" +fileName + "]...");
				Utils.delete(fileName);
			}
			else if ( "-db".equals(args[i])) {
				// -db and -rule read the next argument and throw ArrayIndexOutOfBoundsException
				// when they are last.
				db_property = args[i+1];
				++i;
			}
			else if ( "-rule".equals(args[i])) {
				rule = args[i+1];
				++i;
			} 
			else if ( "-help".equals(args[i])) {
				// -help also skips the argument that follows it.
				System.out.println("Usage: java -jar dbvalidate.jar  [-clean] [-db db.properties] [-rule validating rule expression] [-help]");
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
