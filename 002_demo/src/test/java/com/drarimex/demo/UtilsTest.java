/*
 * Tests PropertiesUtils and HttpUtils without a server, giving PropertiesUtils a Properties object
 * built in code.
 */
package com.drarimex.demo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsTest {

    @Test
    void propertiesUtilsReadsHeadersAndQueryParametersAndToleratesAMissingFile() {
        Properties props = new Properties();
        props.setProperty("url", "https://procurement-test.example/api/supplier_information");
        props.setProperty("header_param1", "Accept&application/json");
        props.setProperty("get_param1", "supplier-id=11");
        props.setProperty("get_param2", "updated-at[gt]=");

        // '&' splits a header_ entry into name and value, so 'Accept&application/json' becomes
        // Accept mapped to application/json; the url entry ends up in neither result.
        assertEquals(Collections.singletonMap("Accept", "application/json"), PropertiesUtils.getHeaderParamMap(props));
        // Properties has no fixed key order, so the list is compared as a set; get_param1 comes
        // back unchanged, while get_param2, which ends in '=', gets the date appended.
        assertEquals(new HashSet<>(Arrays.asList("supplier-id=11", "updated-at[gt]=2026-01-01")),
                new HashSet<>(PropertiesUtils.getQueryParamList(props, "2026-01-01")));
        // A missing file is expected to give empty Properties rather than an exception.
        assertTrue(PropertiesUtils.getPropertiesByPath("missing.properties").isEmpty());
    }

    @Test
    void writeToFileCreatesAFileThenOverwritesIt(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("out.json");
        HttpUtils.writeToFile(file.toString(), "first content");
        assertEquals("first content", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));

        HttpUtils.writeToFile(file.toString(), "second");
        assertEquals("second", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }
}
