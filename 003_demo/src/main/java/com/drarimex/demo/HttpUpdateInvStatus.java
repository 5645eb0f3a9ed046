/*
 * Sets one custom field, the invoice integration status, on the invoice whose id is given, with a
 * single PUT. Arguments are positional: settings path, invoice id and status. Proxy and header
 * settings from the properties file go into HttpUtils before the request. The response is parsed
 * as a JSON object for logging.
 */
package com.drarimex.demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpUpdateInvStatus {

    private static Logger logger = LogManager.getLogger("");//log4j2

    public static void main(String[] args) {

        String propPath = args[0];
        String id = args[1];
        String invoiceIntegrationStatus = args[2];
        Properties props = PropertiesUtils.getPropertiesByPath(propPath);
        String url = "https://tenant-test.example/api/invoices/" + id;

        httpConfigInit(props);

        // The body is {"custom-fields":{"invoice-integration-status":<status>}}, so only that
        // field is sent.
        JSONObject json = new JSONObject();
        json.put("custom-fields", new JSONObject());
        json.getJSONObject("custom-fields").put("invoice-integration-status", invoiceIntegrationStatus);

        logger.info("URL:" + url + "\n");
        logger.info("PUT:" + JSON.toJSONString(json, true) + "\n");
        String responseStr = HttpUtils.doPut(url, json.toString());
        logger.info("PUT response:" + JSON.toJSONString(JSONObject.parseObject(responseStr), true) + "\n");
    }

    private static List<String> getQueryParamList(Properties props) {
        List<String> queryParamList = new ArrayList<String>();
        Enumeration enums = props.propertyNames();
        while (enums.hasMoreElements()) {
            String k = enums.nextElement() + "";
            if (k.contains("get_param")) {
                String getParam = props.getProperty(k);
                queryParamList.add(getParam);
            }
        }
        return queryParamList;
    }

    private static void httpConfigInit(Properties props) {
        // proxy_port must parse as an integer, or Integer.parseInt throws NumberFormatException
        // before any request is made.
        HttpUtils.setRequestConfig(props.getProperty("proxy_hostname"), Integer.parseInt(props.getProperty("proxy_port")));
        HttpUtils.setHeaderParamMap(PropertiesUtils.getHeaderParamMap(props));
    }

}
