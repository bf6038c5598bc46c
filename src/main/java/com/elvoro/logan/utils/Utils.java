package com.elvoro.logan.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers for the line-based result log.
 */
public class Utils {

	/**
	 * The last line of the file that is not blank; "" when there is none. A missing file throws
	 * FileNotFoundException.
	 */
	public static String readLastLine(String fileName) throws IOException {
		String last = "";
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			while ( (line = br.readLine()) != null ) {
				// Lines of only whitespace are skipped, so a trailing blank line still yields the
				// last data row.
				if ( line.trim().length() > 0 ) {
					last = line;
				}
			}
		} finally {
			br.close();
		}
		return last;
	}

	/**
	 * Appends the text and a line break, creating the file if needed.
	 */
	public static void appendNewLine(String fileName, String text) {
		try {
			FileWriter w = new FileWriter(fileName, true);
			try {
				w.write(text);
				w.write(System.lineSeparator());
			} finally {
				w.close();
			}
		} catch (IOException e) {
			// A failed write is only printed, and the caller gets no error.
			e.printStackTrace();
		}
	}

	public static void delete(String fileName) {
		// The result of delete is ignored, so a missing file is not an error.
		new File(fileName).delete();
	}
}
