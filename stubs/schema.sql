-- Stand-in schema: the tables of the application whose database these tools check, cut down to
-- the columns that DbUtil, DbValidate and SimpleDataSource query. It is not that application's
-- own schema; load it into a local database to try the tools.
CREATE TABLE aws_process_session (ps_id integer);
CREATE TABLE aws_final_document_content_bin ();
CREATE TABLE aws_engine (eng_id integer);
