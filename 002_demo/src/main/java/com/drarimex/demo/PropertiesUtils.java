/*
 * Loads Properties from a filesystem path or a classpath resource, and pulls HTTP headers and
 * query parameters from entries whose keys contain a marker substring. Loading failures are logged
 * and an empty or partly loaded Properties is returned. Entries are read through propertyNames,
 * whose order Properties does not define, so the order of the query list is not fixed.
 */
package com.drarimex.demo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PropertiesUtils {

    private static Logger logger = LogManager.getLogger("");

    /**
     * Matches keys containing "header_param" anywhere; each value is split on "&" into name and
     * value. For example, "Accept&application/json" gives Accept: application/json. Parts after
     * the second are ignored, a value with no "&" throws ArrayIndexOutOfBoundsException, and for
     * duplicate names the last one enumerated wins.
     */
    public static Map<String, String> getHeaderParamMap(Properties props) {

        Map<String, String> headerParamMap = new HashMap<>();
        for (Enumeration enums = props.propertyNames(); enums.hasMoreElements(); ) {

            String key = enums.nextElement() + "";
            if (key.contains("header_param")) {
                String[] headerParam = props.getProperty(key).split("&");
                headerParamMap.put(headerParam[0], headerParam[1]);
            }
        }
        return headerParamMap;
    }

    public static List<String> getQueryParamList(Properties props, String fromDate) {

        List<String> queryParamList = new ArrayList<>();
        for (Enumeration enums = props.propertyNames(); enums.hasMoreElements(); ) {

            String key = enums.nextElement() + "";
            if (key.contains("get_param")) {
                String getParam = props.getProperty(key);
                // Only a value exactly equal to "updated-at[gt]=" gets the date appended, so with
                // fromDate D it becomes "updated-at[gt]=D"; other get_param values pass unchanged.
                if ("updated-at[gt]=".equals(getParam)) {
                    getParam = getParam + fromDate;
                }
                queryParamList.add(getParam);
            }
        }
        return queryParamList;
    }

    public static Properties getPropertiesByPath(String propName) {
        Properties props = new Properties();
        // A missing file raises FileNotFoundException, an IOException, so it is logged and an
        // empty Properties is returned.
        try (InputStream in = new FileInputStream(propName)) {
            props.load(in);
        } catch (IOException ex) {
            logger.error("PropertiesUtils->getPropertiesByPath: IOException", ex);
        }
        return props;
    }
    public static Properties getPropertiesByPropName(String propName) {
        Properties props = new Properties();
        // The name is resolved from the classpath root through HttpPut's class loader.
        try (InputStream in = HttpPut.class.getClassLoader().getResourceAsStream(propName)) {
            props.load(in);
        } catch (IOException ex) {
            logger.error("PropertiesUtils->getPropertiesByPropName: IOException", ex);
        }
        return props;
    }



}
