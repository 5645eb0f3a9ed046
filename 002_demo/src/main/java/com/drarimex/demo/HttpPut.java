/*
 * Reads a properties file named on the command line, points the shared HTTP helper at its proxy
 * and headers, and fetches supplier records changed after a given date. It takes the first record
 * returned and, against a base URL derived from the configured one, activates a supplier still in
 * "onboarding" state, then creates or updates its remit-to addresses. Request bodies are built
 * from the classpath resources suppliers.properties and remit.properties. In each, a key names a
 * target field and its value names a source field, either top-level or as "parent.child".
 */
package com.drarimex.demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpPut {

    private static Logger logger = LogManager.getLogger("");

    /*
    *   args:
    *   properties_path,   from_date
    * */
    public static void main(String[] args) {

        // Both arguments are required; with fewer than two, an ArrayIndexOutOfBoundsException is
        // thrown before any request is made.
        String propPath = args[0];
        String fromDate = args[1];
        Properties props = PropertiesUtils.getPropertiesByPath(propPath);
        // Must run before putToApi, because HttpUtils reads the proxy and header map from static
        // fields when it builds each request.
        httpConfigInit(props);
        putToApi(props, fromDate);
    }

    private static void putToApi(Properties props, String fromDate) {
        List<String> queryParamList = PropertiesUtils.getQueryParamList(props, fromDate);
        String responseStr = HttpUtils.doGet(props.getProperty("url"), queryParamList);
        logger.info("1. GET sim response:" + JSON.toJSONString(JSON.parseArray(responseStr)) + "\n");
        // An empty array means no supplier changed after fromDate, so nothing is updated.
        if (JSON.parseArray(responseStr).isEmpty()) {
            logger.info("error: sim api returned no record");
            return;
        }
        // Only the first record is used; the element is turned into a string and parsed again to
        // get a JSONObject.
        JSONObject simJson = JSON.parseObject(JSON.parseArray(responseStr).get(0) + "");

        // For example, a URL ending in "/api/supplier_information" becomes one ending in "/api/",
        // so supplier-id 42 later resolves to ".../api/suppliers/42"; replace acts on every
        // occurrence.
        String baseUrl = props.getProperty("url").replace("api/supplier_information", "api/");

        //update suppliers
        logger.info("2. suppliers Update starts...");
        // Suppliers are updated before remit addresses; updateRemit fetches the supplier record
        // again and so sees any change made here.
        updateSuppliers(simJson, baseUrl);
        logger.info("suppliers Update ends...\n");

        logger.info("3. Remit Update starts...");
        updateRemit(simJson, baseUrl);
        logger.info("Remit Update ends...");


    }

    private static void updateSuppliers(JSONObject simJson, String baseUrl) {
        String suppliersUrl = baseUrl + "suppliers/" + simJson.getString("supplier-id");
        // Only the exact status "onboarding" leads to a PUT; any other value, including a missing
        // status (null), is just logged.
        String status = JSON.parseObject(HttpUtils.doGet(suppliersUrl)).getString("status");
        if ("onboarding".equals(status)) {
            JSONObject suppliersJson = getSupplierJsonFromSim("suppliers.properties", simJson);
            // Set after the mapping, so it overrides any status copied from the source record.
            suppliersJson.put("status", "active");
            logger.info("Suppliers API Update: " + HttpUtils.doPut(suppliersUrl, suppliersJson.toString()));
        } else {
            logger.info("error: Suppliers status=" + status);
        }
    }

    private static void httpConfigInit(Properties props) {
        // proxy_port must be present and parse as an int, otherwise Integer.parseInt throws
        // NumberFormatException.
        HttpUtils.setRequestConfig(props.getProperty("proxy_hostname"),
                Integer.parseInt(props.getProperty("proxy_port")));
        HttpUtils.setHeaderParamMap(PropertiesUtils.getHeaderParamMap(props));
    }

    /**
     * If the supplier has no remit addresses yet, one POST is sent per source address. Otherwise
     * one PUT is sent per existing address, looked up in the source by the same id. In both cases
     * getRemitJsonFromSim returns null for addresses not of kind "RTA", and those are skipped.
     */
    private static void updateRemit(JSONObject simJson, String baseUrl) {
        String propName = "remit.properties";
        String suppliersUrl = baseUrl + "suppliers/" + simJson.getString("supplier-id");

        JSONArray remitJsonArray = JSON.parseObject(HttpUtils.doGet(suppliersUrl)).getJSONArray("remit-to-addresses");

        if (remitJsonArray.isEmpty()) {

            //An empty []
            JSONArray simArray = simJson.getJSONArray("supplier-information-addresses");
            for (int i = 0; i < simArray.size(); i++) {
                JSONObject remitJson = getRemitJsonFromSim(propName, simJson,
                        simArray.getJSONObject(i).getString("id"));
                if (remitJson != null) {
                    String remitCreateUrl = suppliersUrl + "/addresses";
                    logger.info("Remit API Create: " + HttpUtils.doPost(remitCreateUrl, remitJson.toString()));
                }
            }
        } else {
            for (int i = 0; i < remitJsonArray.size(); i++) {
                JSONObject remitJsonOld = remitJsonArray.getJSONObject(i);
                String remitId = remitJsonOld.getString("id");
                JSONObject remitJsonNew = getRemitJsonFromSim(propName, simJson, remitId);
                if (remitJsonNew != null) {
                    String remitUpdateUrl = suppliersUrl + "/addresses/" + remitId;
                    logger.info("Remit API Update: " + HttpUtils.doPut(remitUpdateUrl, remitJsonNew.toString()));
                }
            }
        }
    }

    /**
     * For each mapping, a dotted value reads the child field of the named nested object, and the
     * key is skipped when that object is absent; a plain value copies a top-level field. Only the
     * first two segments count: with "name=company.name", the target "name" gets
     * simJson.company.name.
     */
    static JSONObject getSupplierJsonFromSim(String propName, JSONObject simJson) {

        Properties props = PropertiesUtils.getPropertiesByPropName(propName);
        JSONObject supplierJson = new JSONObject();
        for (Enumeration enums = props.propertyNames(); enums.hasMoreElements(); ) {

            String suppliersFieldName = enums.nextElement() + "";
            String[] simFieldNames = props.getProperty(suppliersFieldName).split("\\.");
            if (simFieldNames.length > 1) {
                if (simJson.getJSONObject(simFieldNames[0]) != null) {
                    supplierJson.put(suppliersFieldName, simJson
                            .getJSONObject(simFieldNames[0]).get(simFieldNames[1]));
                }
            } else {
                supplierJson.put(suppliersFieldName, simJson.get(simFieldNames[0]));
            }
        }
        return supplierJson;
    }

    /**
     * Finds the source address whose id equals remitId. For dotted mapping values, only the second
     * segment is read, from that address; plain values read top-level source fields. For example,
     * "city=a.city" takes the matched address's city.
     */
    static JSONObject getRemitJsonFromSim(String propName, JSONObject simJson, String remitId) {

        Properties props = PropertiesUtils.getPropertiesByPropName(propName);

        JSONArray ja = simJson.getJSONArray("supplier-information-addresses");
        JSONObject simInnerJson = new JSONObject();
        // get the remit-id JSONObject
        for (int i = 0; i < ja.size(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            if (remitId.equals(jo.getString("id"))) {
                simInnerJson = jo;
                break;
            }
        }

        // If no address matched, simInnerJson stays empty and kind is null, so this also returns
        // null.
        if (!"RTA".equals(simInnerJson.getString("kind"))) {
            logger.info("error:sim api kind='RTA'");
            return null;
        }

        JSONObject remitJson = new JSONObject();
        for (Enumeration enums = props.propertyNames(); enums.hasMoreElements(); ) {

            String remitFieldName = enums.nextElement() + "";
            String[] simFieldNames = props.getProperty(remitFieldName).split("\\.");
            if (simFieldNames.length > 1) {
                remitJson.put(remitFieldName, simInnerJson.get(simFieldNames[1]));
            } else {
                remitJson.put(remitFieldName, simJson.get(simFieldNames[0]));
            }
        }
        return remitJson;
    }
}
