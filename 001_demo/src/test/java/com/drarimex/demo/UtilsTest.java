/*
 * Checks DbUtils when no database answers and HttpUtils.writeToFile on a temporary file, with no
 * server running.
 */
package com.drarimex.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

    @Test
    void dbUtilsWithNoDatabaseReturnsNoConnectionAndInsertReportsFailure() {
        DbUtils db = new DbUtils("jdbc:oracle:thin:@localhost:1/XE", "demo", "demo");

        // Both calls are expected to fail quietly: getConnection gives null and insertDB returns
        // false instead of throwing.
        assertNull(db.getConnection());
        assertFalse(db.insertDB("{\"id\":1}", "1", "suppliers", "2026-01-01"));
    }

    @Test
    void writeToFileCreatesAFileThenOverwritesIt(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("out.json");
        HttpUtils.writeToFile(file.toString(), "first content");
        assertEquals("first content", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));

        // The shorter second text proves truncation: writing in place would leave 'secondcontent'.
        HttpUtils.writeToFile(file.toString(), "second");
        assertEquals("second", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }
}
