/*
 * Writes text payloads into an Oracle table over JDBC. A DbUtils holds the URL and credentials it
 * was built with. getConnection opens a fresh DriverManager connection from them, and insertDB
 * takes one such connection per call, binds its arguments plus the text as a CLOB, inserts one
 * row, then closes both the statement and the connection.
 */
package com.drarimex.demo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.CLOB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DbUtils {
    private static Logger logger = LogManager.getLogger("");
    private String url;
    private String username;
    private String password;

    DbUtils(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public Connection getConnection() {
        logger.info("Oracle JDBC Connection Testing ~");
        Connection conn = null;
        try {
            conn = DriverManager.getConnection(url, username, password);
        } catch (SQLException e) {
            logger.error(String.format("SQL State: %s%n%s",e.getSQLState(), e.getMessage()));
        }
        // On SQLException conn is still null here, so callers must check for null; in insertDB the
        // null makes prepareCall throw, and that call then returns false.
        return conn;
    }



    /**
     * Returns false when the row could not be written; the cause is logged.
     */
    public boolean insertDB(String content, String requestId, String datatype, String fromDate) {
        // Values go in by position: the id (NVL falls back to the sequence only when the first
        // placeholder is bound to NULL), datatype, fromDate, the insert time, a fixed -1 and the
        // CLOB, so the table's column order must match.
        String sqlInsert = "INSERT INTO pru_coupa_intf_json VALUES (NVL(?, coupa_seq.NEXTVAL), ?, ?, SYSTIMESTAMP, -1, ?)";

        try (Connection conn  = getConnection();
                OraclePreparedStatement ops  = (OraclePreparedStatement) conn.prepareCall(sqlInsert);) {

             conn.setAutoCommit(false);

             // The content is copied into a temporary CLOB from position 1 and bound as the fourth
             // placeholder.
             CLOB clob = CLOB.createTemporary(conn, true, 1);
             clob.setString(1, content);

             // A non-numeric requestId throws NumberFormatException, which the catch below logs
             // and reports as false.
             ops.setInt(1, Integer.parseInt(requestId));
             ops.setString(2, datatype);
             ops.setString(3, fromDate);
             ops.setCLOB(4, clob);
             ops.executeUpdate();
             return true;
        } catch (Exception e) {
             logger.error("Exception", e);
             return false;
        }
    }
}
