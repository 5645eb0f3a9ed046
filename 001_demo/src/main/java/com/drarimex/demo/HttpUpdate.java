/*
 * Command-line job that reads one supplier-information record over HTTP and pushes it into the
 * supplier and remit-to-address endpoints of the same API. main loads a properties file, sets the
 * shared HttpUtils proxy and headers, fetches records filtered by supplier id and a from date, and
 * passes the first one to updateSuppliers and then to updateRemit. Each of those re-reads the
 * supplier by id and builds its request body by mapping record fields through a named properties
 * file. It then sends the body with PUT or POST.
 */
package com.drarimex.demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpUpdate {

    private static Logger logger = LogManager.getLogger("");

    /**
     * Expects three arguments in this order: properties path, supplier id, from date.
     */
    public static void main(String[] args) {
        String propPath = args[0];
        String supplierID = args[1];
        String fromDate = args[2];

        // fetch from properties file
        Properties props = PropertiesUtils.getPropertiesByPath(propPath);
        // http config init
        httpConfigInit(props);
        // write request param in properties
        props.setProperty("get_param1", "supplier-id="+supplierID);
        // get_param1 is written into props first so that it is present when the properties go to
        // getQueryParamList with fromDate.
        List<String> queryParamList = PropertiesUtils.getQueryParamList(props, fromDate);
        // query sim
        String responseStr = HttpUtils.doGet(props.getProperty("url"), queryParamList);

        logger.info("1. GET sim response:"+JSON.toJSONString(JSON.parseArray(responseStr))+"\n");
        // The response must be a JSON array, and it is parsed again at each use. An empty array
        // ends the run before any PUT or POST is sent.
        if (JSON.parseArray(responseStr).isEmpty()) {
            logger.info("error: sim api returned no record");
            return;
        }
        // Only the first element of the response array is used.
        JSONObject simJson = JSON.parseObject(JSON.parseArray(responseStr).get(0)+"");
        // The supplier endpoints share the base of the query URL: "host/api/supplier_information"
        // becomes "host/api/", and "suppliers/<id>" is appended later.
        String baseUrl = props.getProperty("url").replace("api/supplier_information", "api/");
        // 1. supplier update
        logger.info("2. suppliers Update starts...");
        updateSuppliers(simJson, baseUrl);
        logger.info("suppliers Update ends...\n");
        // 2. remit update
        logger.info("3. Remit Update starts...");
        updateRemit(simJson, baseUrl);
        logger.info("Remit Update ends...");
    }

    /**
     * A supplier still "onboarding" is sent status "active". For any other status the key is
     * removed, so the PUT body carries no status. Responses are logged, not checked.
     */
    private static void updateSuppliers(JSONObject simJson, String baseUrl) {
        // 1. confirm if it is onboarding in supplier or not
        String suppliersUrl = baseUrl + "suppliers/" + simJson.getString("supplier-id");
        String status = JSON.parseObject(HttpUtils.doGet(suppliersUrl)).getString("status");
        // 2. prepare the json for put from suppliers.properties ...
        JSONObject suppliersJson = getSupplierJsonFromSim("suppliers.properties", simJson);
        if("onboarding".equals(status)) {
            suppliersJson.put("status", "active");
        } else {
            suppliersJson.remove("status");
        }
        logger.info("Suppliers API PUT JSON: "+ JSON.toJSONString(suppliersJson, true));
        String responseStr = HttpUtils.doPut(suppliersUrl, suppliersJson.toString());
        logger.info("Suppliers API Update: "+ JSON.toJSONString(JSON.parseObject(responseStr), true));
    }

    /**
     * Must run before the first request, because HttpUtils reads the proxy and headers from static
     * fields. A missing or non-numeric proxy_port makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static void httpConfigInit(Properties props) {
        // http config init
        HttpUtils.setRequestConfig(props.getProperty("proxy_hostname"), Integer.parseInt(props.getProperty("proxy_port")));
        HttpUtils.setHeaderParamMap(PropertiesUtils.getHeaderParamMap(props));
    }

    /**
     * If the supplier has no remit-to-addresses, one is created by POST to
     * suppliers/<id>/addresses. Otherwise every existing address receives a PUT of the same
     * rebuilt body at suppliers/<id>/addresses/<address id>. A null body from getRemitJsonFromSim
     * means nothing is sent.
     */
    private static void updateRemit(JSONObject simJson, String baseUrl) {
        String propName = "remit.properties";
        String suppliersUrl = baseUrl + "suppliers/" + simJson.getString("supplier-id");
        JSONArray remitJsonArray = JSON.parseObject(HttpUtils.doGet(suppliersUrl)).getJSONArray("remit-to-addresses");
        // 1. decide if it is post or put
        if(remitJsonArray.isEmpty()) {
            // 2. if no Add remit-to-address -> post
            JSONObject remitJson = getRemitJsonFromSim(propName, simJson);
            if(remitJson != null) {
                String remitCreateUrl = suppliersUrl + "/addresses";
                logger.info("Remit API Create POST JSON: "+ JSON.toJSONString(remitJson, true));
                String responseStr = HttpUtils.doPost(remitCreateUrl, remitJson.toString());
                logger.info("Remit API Create: " + JSON.toJSONString(JSON.parseObject(responseStr), true));
            }



        } else {
            // 2. modify remit-to-address -> put
            for(int i=0;i<remitJsonArray.size();i++) {
                String remitId = remitJsonArray.getJSONObject(i).getString("id");
                JSONObject remitJsonNew = getRemitJsonFromSim(propName, simJson);
                if(remitJsonNew!= null) {
                    String remitUpdateUrl = suppliersUrl + "/addresses/" +remitId;
                    logger.info("Remit API Update PUT JSON: "+JSON.toJSONString(remitJsonNew, true));
                    String responseStr = HttpUtils.doPut(remitUpdateUrl, remitJsonNew.toString());
                    logger.info("Remit API Update: "+ JSON.toJSONString(JSON.parseObject(responseStr), true));
                }

            }

        }
    }



    /**
     * Property keys are dotted supplier paths and property values are dotted paths into simJson.
     * Each value path is followed, the value found is wrapped under the key's segments, and the
     * result is merged into supplierJson. propertyNames has no defined order, so when two keys
     * write the same leaf, whichever comes last wins.
     */
    static JSONObject getSupplierJsonFromSim(String propName, JSONObject simJson) {
        Properties props = PropertiesUtils.getPropertiesByPropName(propName);

        JSONObject supplierJson = new JSONObject();
        Enumeration enums = props.propertyNames();
        while (enums.hasMoreElements()) {
            String suppliersFieldName = enums.nextElement()+"";
            String[] suppliersFieldNames = suppliersFieldName.split("\\.");
            String simFieldNameStr = props.getProperty(suppliersFieldName);
            String[] simFieldNames = simFieldNameStr.split("\\.");

            Object value = "";
            Object parentLevelObj = simJson;
            Object curLevelObj = null;
            // At a JSONArray level only element 0 is searched. A missing key gives null, which
            // carries down to the end. Example: "addresses.city" on {"addresses":[{"city":"X"}]}
            // yields "X".
            for(int i=0;i<simFieldNames.length;i++){
                if(parentLevelObj instanceof JSONArray) {
                    JSONObject jo = ((JSONArray) parentLevelObj).getJSONObject(0);
                    curLevelObj = jo==null?null:jo.get(simFieldNames[i]);
                } else {
                    curLevelObj = parentLevelObj==null?null:((JSONObject) parentLevelObj).get(simFieldNames[i]);
                }
                parentLevelObj = curLevelObj;
            }
            value = curLevelObj;
            // Wraps from the innermost segment outward: key "a.b" with value v gives
            // {"a":{"b":v}}.
            for(int i=suppliersFieldNames.length-1;i>=0;i--) {
                if(i>1) System.out.println( );
                JSONObject json = new JSONObject();
                json.put(suppliersFieldNames[i], value);
                value = json;
            }
            // Goes down the objects already built, so keys that share a first segment merge.
            // E.g. a.b and a.c give {"a":{"b":..,"c":..}}.
            JSONObject target = supplierJson;
            for(int i=0;i<suppliersFieldNames.length-1 && target.get(suppliersFieldNames[i]) instanceof JSONObject;i++) {
                target = target.getJSONObject(suppliersFieldNames[i]);
                value = ((JSONObject) value).get(suppliersFieldNames[i]);
            }
            // Descent stops at the first key that does not already hold a JSONObject, and putAll
            // then replaces that key. A single-segment key is always replaced outright.
            target.putAll((JSONObject) value);
        }
        setSpecialCases(supplierJson, simJson);
        return supplierJson;
    }

    /**
     * Runs after the mapping loop, so it overrides whatever suppliers.properties gave these three
     * keys. With a po-email present, both methods become "email". Without one, the record's
     * methods are copied and po-email is put as null.
     */
    private static void setSpecialCases(JSONObject supplierJson, JSONObject simJson) {
        // Special mapping rules
        if(simJson.get("po-email") != null) {
            supplierJson.put("po-method","email");
            supplierJson.put("po-change-method","email");
            supplierJson.put("po-email",simJson.get("po-email"));
        } else {
            supplierJson.put("po-method",simJson.get("po-method"));
            supplierJson.put("po-change-method",simJson.get("po-change-method"));
            supplierJson.put("po-email",simJson.get("po-email"));
        }
    }

    /**
     * Picks the "RTA" entry of supplier-information-addresses with the latest updated-at and maps
     * it through remit.properties into a flat object. Returns null when there is no RTA entry. A
     * dotted property value reads only its second segment from that address, so "x.street" reads
     * "street". An undotted value reads that top-level field of simJson.
     */
    static JSONObject getRemitJsonFromSim(String propName, JSONObject simJson) {
        Properties props = PropertiesUtils.getPropertiesByPropName(propName);
        // choose the latest address
        JSONArray ja = simJson.getJSONArray("supplier-information-addresses");
        JSONObject simInnerJson = new JSONObject();
        int latestIndex = -1;
        Date latestDate = new Date(0);
        for(int i=0;i<ja.size();i++) {
            JSONObject jo = ja.getJSONObject(i);
            Date date = convertStrToDate(jo.getString("updated-at"));
            // The comparison is strict, so among equal dates the earliest index wins.
            if("RTA".equals(jo.getString("kind")) && date.compareTo(latestDate)>0) {
                latestDate = date;
                latestIndex = i;
            }
        }
        if(latestIndex != -1) {
            simInnerJson = ja.getJSONObject(latestIndex);
            JSONObject remitJson = new JSONObject();
            Enumeration enums = props.propertyNames();
            while (enums.hasMoreElements()) {
                String remitFieldName = enums.nextElement()+"";
                String simFieldNameStr = props.getProperty(remitFieldName);
                String[] simFieldNames = simFieldNameStr.split("\\.");
                if(simFieldNames.length>1) {
                    remitJson.put(remitFieldName, simInnerJson.get(simFieldNames[1]));
                } else {
                    remitJson.put(remitFieldName, simJson.get(simFieldNames[0]));
                }
            }

            return remitJson;
        } else {
            // no eligible record
            logger.info("Cannot find eligible address records from SIM.");
            return null;
        }
    }

    /**
     * Expects year-month-dayThh:mm:ss followed by the literal text +08:00, read in the JVM default
     * zone. Any failure, null input included, prints the stack trace and returns the fixed
     * fallback Date.
     */
    private static Date convertStrToDate(String dateStr) {
        Date date = new Date(1220227200);
        try {
            date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+'08:00").parse(dateStr);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return date;
    }
}
