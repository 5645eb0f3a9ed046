/*
 * Reads a supplier-information record from a remote JSON API and copies its fields onto the
 * matching supplier and its remit-to addresses through further GET, PUT and POST calls. main loads
 * the settings file, installs the request headers, fetches the record and then runs the supplier
 * update before the remit update, and both updates share the record and a base URL. The JSON
 * bodies are built by field mappings read from the properties files named in the calls,
 * "suppliers.properties" and "remit.properties". setSpecialCases then overrides the purchase-order
 * fields.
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

public class HttpUpdate {

    private static Logger logger = LogManager.getLogger("");//log4j2

    public static void main(String[] args) {

        // Arguments are positional: settings file path, supplier id and start date, and fewer than
        // three throws ArrayIndexOutOfBoundsException.
        String propPath = args[0];
        String supplierID = args[1];
        String fromDate = args[2];

        Properties props = PropertiesUtils.getPropertiesByPath(propPath);
        // Headers go to HttpUtils before any request, so they must be installed before the first
        // doGet below.
        httpConfigInit(props);

        // The supplier filter is written into props first so that it is already there when the
        // query list is built from them.
        props.setProperty("get_param1", "supplier-id=" + supplierID);
        List<String> queryParamList = PropertiesUtils.getQueryParamList(props, fromDate);
        String responseStr = HttpUtils.doGet(props.getProperty("url"), queryParamList);
        logger.info("1. GET sim response:" + JSON.toJSONString(JSON.parseArray(responseStr)) + "\n");
        // Stops before get(0) would fail on an empty array.
        if (JSON.parseArray(responseStr).isEmpty()) {
            logger.info("error: sim api returned no record");
            return;
        }

        // Only the first element of the response array is used.
        JSONObject simJson = JSON.parseObject(JSON.parseArray(responseStr).get(0) + "");
        // A URL ending in "api/supplier_information" becomes one ending in "api/", so the calls
        // below can add "suppliers/<id>".
        String baseUrl = props.getProperty("url").replace("api/supplier_information", "api/");

        logger.info("2. suppliers Update starts...");
        updateSuppliers(simJson, baseUrl);
        logger.info("suppliers Update ends...\n");

        logger.info("3. Remit Update starts...");
        updateRemit(simJson, baseUrl);
        logger.info("Remit Update ends...");

    }

    private static void updateSuppliers(JSONObject simJson, String baseUrl) {
        String suppliersUrl = baseUrl + "suppliers/" + simJson.getString("supplier-id");
        // The current status is read before the body is built, because it decides whether the PUT
        // sends a status.
        String status = JSON.parseObject(HttpUtils.doGet(suppliersUrl)).getString("status");
        JSONObject suppliersJson = getSupplierJsonFromSim("suppliers.properties", simJson);
        // An "onboarding" supplier is moved to "active"; in every other case the mapped status is
        // dropped so the PUT leaves the status as it is.
        if ("onboarding".equals(status)) {
            suppliersJson.put("status", "active");
        } else {
            suppliersJson.remove("status");
        }
        logger.info("Suppliers API PUT JSON: " + JSON.toJSONString(suppliersJson, true));
        String responseStr = HttpUtils.doPut(suppliersUrl, suppliersJson.toString());
        logger.info("Suppliers API Update: " + JSON.toJSONString(JSON.parseObject(responseStr), true));
    }

    private static void httpConfigInit(Properties props) {
        HttpUtils.setHeaderParamMap(PropertiesUtils.getHeaderParamMap(props));
    }

    /**
     * With no remit-to addresses on the supplier, one is created by POST for each record address
     * that getRemitJsonFromSim accepts. Otherwise each existing address is updated by PUT, matched
     * to a record address with the same id.
     */
    private static void updateRemit(JSONObject simJson, String baseUrl) {
        String propName = "remit.properties";
        String suppliersUrl = baseUrl + "suppliers/" + simJson.getString("supplier-id");
        JSONArray remitJsonArray = JSON.parseObject(HttpUtils.doGet(suppliersUrl)).getJSONArray("remit-to-addresses");
        // A response without "remit-to-addresses" gives null here and throws NullPointerException.
        if (remitJsonArray.isEmpty()) {
            JSONArray simArray = simJson.getJSONArray("supplier-information-addresses");
            for (int i = 0; i < simArray.size(); i++) {
                JSONObject remitJson = getRemitJsonFromSim(propName, simJson, simArray.getJSONObject(i).getString("id"));
                // A null result means the address was not found or is not of kind "RTA", and that
                // address is skipped.
                if (remitJson != null) {
                    String remitCreateUrl = suppliersUrl + "/addresses";
                    logger.info("Remit API Create POST JSON: " + JSON.toJSONString(remitJson, true));
                    String responseStr = HttpUtils.doPost(remitCreateUrl, remitJson.toString());
                    logger.info("Remit API Create: " + JSON.toJSONString(JSON.parseObject(responseStr), true));
                }
            }
        } else {
            for (int i = 0; i < remitJsonArray.size(); i++) {
                JSONObject remitJsonOld = remitJsonArray.getJSONObject(i);
                String remitId = remitJsonOld.getString("id");
                JSONObject remitJsonNew = getRemitJsonFromSim(propName, simJson, remitId);
                if (remitJsonNew != null) {
                    String remitUpdateUrl = suppliersUrl + "/addresses/" + remitId;
                    logger.info("Remit API Update PUT JSON: " + JSON.toJSONString(remitJsonNew, true));
                    String responseStr = HttpUtils.doPut(remitUpdateUrl, remitJsonNew.toString());
                    logger.info("Remit API Update: " + JSON.toJSONString(JSON.parseObject(responseStr), true));
                }
            }
        }
    }

    /**
     * Each property maps a dotted supplier path (key) to a dotted record path (value). For
     * "a.b=x.y" the record is walked to x and then y, taking the first element whenever a level is
     * an array. The result v is wrapped as {"a":{"b":v}} and merged into the body. A missing level
     * yields null rather than an error.
     */
    static JSONObject getSupplierJsonFromSim(String propName, JSONObject simJson) {
        Properties props = PropertiesUtils.getPropertiesByPropName(propName);
        JSONObject supplierJson = new JSONObject();

        Enumeration enums = props.propertyNames();
        while (enums.hasMoreElements()) {
            String suppliersFieldName = enums.nextElement() + "";
            String[] suppliersFieldNames = suppliersFieldName.split("\\.");
            String[] simFieldNames = props.getProperty(suppliersFieldName).split("\\.");

            Object value = "";
            Object parentLevelObj = simJson;
            Object curLevelObj = null;
            for (int i = 0; i < simFieldNames.length; i++) {
                if (parentLevelObj instanceof JSONArray) {
                    JSONObject jo = ((JSONArray) parentLevelObj).getJSONObject(0);
                    curLevelObj = jo == null ? null : jo.get(simFieldNames[i]);
                } else {
                    curLevelObj = parentLevelObj == null ? null : ((JSONObject) parentLevelObj).get(simFieldNames[i]);
                }
                parentLevelObj = curLevelObj;
            }
            value = curLevelObj;

            // Wraps the value from the innermost key segment outward, so after the loop value is a
            // single-key object for the first segment.
            for (int i = suppliersFieldNames.length - 1; i >= 0; i--) {
                if (i > 1) {
                    System.out.println();
                }

                JSONObject json = new JSONObject();
                json.put(suppliersFieldNames[i], value);
                value = json;
            }
            // Goes down the objects already built, so keys sharing a first segment merge into
            // one nested object.
            JSONObject target = supplierJson;
            for (int i = 0; i < suppliersFieldNames.length - 1 && target.get(suppliersFieldNames[i]) instanceof JSONObject; i++) {
                target = target.getJSONObject(suppliersFieldNames[i]);
                value = ((JSONObject) value).get(suppliersFieldNames[i]);
            }
            // Only the last segment, or the first level that does not yet exist, is added, so a
            // repeated key overwrites the earlier value.
            target.putAll((JSONObject) value);
        }
        // special case
        setSpecialCases(supplierJson, simJson);

        return supplierJson;
    }

    private static void setSpecialCases(JSONObject supplierJson, JSONObject simJson) {
        // A purchase-order email forces both order methods to "Email". Without one, the record's
        // own methods are copied and po-email stays null.
        if (simJson.get("po-email") != null){
            supplierJson.put("po-method","Email");
            supplierJson.put("po-change-method","Email");
            supplierJson.put("po-email",simJson.get("po-email"));
        }else {
            supplierJson.put("po-method",simJson.get("po-method"));
            supplierJson.put("po-change-method",simJson.get("po-change-method"));
            supplierJson.put("po-email",simJson.get("po-email"));
        }
    }

    /**
     * Finds the record address whose id equals remitId, returning null if none matches or its kind
     * is not "RTA". Otherwise each property builds one field: a dotted value such as "p.street"
     * reads "street" from that address and ignores any further segments, while an undotted value
     * reads a top-level record field.
     */
    static JSONObject getRemitJsonFromSim(String propName, JSONObject simJson, String remitId) {
        Properties props = PropertiesUtils.getPropertiesByPropName(propName);
        JSONArray ja = simJson.getJSONArray("supplier-information-addresses");
        JSONObject simInnerJson = null;
        for (int i = 0; i < ja.size(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            if (remitId.equals(jo.getString("id"))) {
                simInnerJson = jo;
                break;
            }
        }
        if (simInnerJson == null) {
            logger.info("error:sim api cannot find id='" + remitId);
            return null;
        } else if (!"RTA".equals(simInnerJson.getString("kind"))) {
            logger.info("error:sim api address id='" + simInnerJson.get("id") + "' kind!='RTA'");
            return null;
        }

        JSONObject remitJson = new JSONObject();
        Enumeration enums = props.propertyNames();
        while (enums.hasMoreElements()) {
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
