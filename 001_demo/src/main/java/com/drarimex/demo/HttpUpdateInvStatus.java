/*
 * Sets the invoice-integration-status custom field of one invoice. main takes a properties path,
 * an invoice id and a status value, and sets up the HttpUtils proxy and headers from the
 * properties. It then PUTs {"custom-fields":{"invoice-integration-status":value}} to that invoice
 * and logs the response.
 */
package com.drarimex.demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpUpdateInvStatus {
    private static Logger logger = LogManager.getLogger("");
    public static void main( String[] args ){
        String propPath = args[0];
        String id = args[1];
        String invoiceIntegrationStatus  = args[2];

        Properties props = PropertiesUtils.getPropertiesByPath(propPath);
        String url = "https://procurement-test.example/api/invoices/"+id;

        // http config init
        httpConfigInit(props);

        JSONObject json = new JSONObject();
        json.put("custom-fields", new JSONObject());
        json.getJSONObject("custom-fields").put("invoice-integration-status",invoiceIntegrationStatus);
        logger.info("URL:"+url+"\n");
        logger.info("PUT:"+ JSON.toJSONString(json, true)+"\n");
        String responseStr = HttpUtils.doPut(url, json.toString());
        logger.info("PUT response:"+JSON.toJSONString(JSONObject.parseObject(responseStr), true)+"\n");
    }

    /**
     * A missing or non-numeric proxy_port throws NumberFormatException here, before any request is
     * sent.
     */
    private static void httpConfigInit(Properties props) {
        // http config init
        HttpUtils.setRequestConfig(props.getProperty("proxy_hostname"), Integer.parseInt(props.getProperty("proxy_port")));
        HttpUtils.setHeaderParamMap(PropertiesUtils.getHeaderParamMap(props));
    }
}
