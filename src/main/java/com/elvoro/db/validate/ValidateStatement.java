package com.elvoro.db.validate;

/**
 * All statement to generate current data will be defined here. 
 *
 */
public enum ValidateStatement {
	/**
	 * Each query must return an integer in column 1 of its last row; LAST_PSID gives 0 on an empty
	 * table because SQL NULL reads as 0.
	 */
	LAST_PSID("Select max(PS_ID) from aws_process_session"),
	PSCOUNT("Select count(*) from aws_process_session"),
	FDCOUNT("select count(*) from aws_final_document_content_bin"); 
	
	private final String sql;
	
	ValidateStatement(String sql) {
		this.sql = sql;
	}
	
	public String getSql() {
		return sql;
	}
}
