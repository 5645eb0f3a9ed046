/*
 * Records a payment on one invoice with a single PUT. main reads seven arguments in order:
 * properties path, invoice id, check number, amount paid, notes, payment date, paid. It sends them
 * all as strings, sets only the headers from the properties, and logs the request and the
 * response.
 */
package com.drarimex.demo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpUpdatePayment {
    private static Logger logger = LogManager.getLogger("");
    public static void main( String[] args ){
        String propPath = args[0];
        String invoiceId = args[1];
        String checkNumber  = args[2];
        String amountPaid = args[3];
        String paymentNotes = args[4];
        String paymentDate = args[5];
        String paid = args[6];

        Properties props = PropertiesUtils.getPropertiesByPath(propPath);
        String url = "https://procurement-test.example/api/invoices/"+invoiceId;

        // http config init
        httpConfigInit(props);

        // Body shape: payments.payment holds check-number, amount-paid, notes and payment-date.
        // paid, payment-date and payment-notes are repeated at the top level.
        JSONObject json = new JSONObject();
        json.put("payments", new JSONObject());
        json.getJSONObject("payments").put("payment", new JSONObject());
        json.getJSONObject("payments").getJSONObject("payment").put("check-number", checkNumber);
        json.getJSONObject("payments").getJSONObject("payment").put("amount-paid", amountPaid);
        json.getJSONObject("payments").getJSONObject("payment").put("notes", paymentNotes);
        json.getJSONObject("payments").getJSONObject("payment").put("payment-date",paymentDate);
        json.put("paid", paid);
        json.put("payment-date", paymentDate);
        json.put("payment-notes", paymentNotes);
        logger.info("URL:"+url+"\n");
        logger.info("PUT:"+ JSON.toJSONString(json, true)+"\n");
        String responseStr = HttpUtils.doPut(url, json.toString());
        logger.info("PUT response:"+JSON.toJSONString(JSONObject.parseObject(responseStr), true)+"\n");
    }

    /**
     * Only headers are set here. The proxy stays at the HttpUtils default of null, so the PUT goes
     * direct.
     */
    private static void httpConfigInit(Properties props) {
        HttpUtils.setHeaderParamMap(PropertiesUtils.getHeaderParamMap(props));
    }
}
