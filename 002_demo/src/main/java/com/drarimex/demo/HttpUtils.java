/*
 * Static helpers that send GET, PUT and POST requests with Apache HttpClient, plus a plain file
 * writer. The proxy and the header map are shared static state, set through setRequestConfig and
 * setHeaderParamMap. Every request copies all headers and builds a fresh RequestConfig, so the
 * latest settings apply. Each call opens and closes its own client and returns the response body
 * as a string. It returns "" when there is no entity or an IOException is logged. The status line
 * is only logged, so the body of an error response comes back like any other.
 */
package com.drarimex.demo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpUtils {

    private static Logger logger = LogManager.getLogger("");
    /**
     * A null host means requests go direct; proxyPort is used only once a host is set.
     */
    private static String proxyHost = null;
    private static Integer proxyPort = 0;
    /**
     * Replaced by reference in setHeaderParamMap; empty until then, so requests carry no custom
     * headers.
     */
    private static Map<String, String> httpHeaderMap = new HashMap<>();


    /**
     * Each param is appended verbatim followed by "&". For example, ["a=1","b=2"] gives
     * url?a=1&b=2& and an empty list gives url? with nothing after it.
     */
    public static String doGet(String url, List<String> queryParamList) {
        StringBuilder params = new StringBuilder();
        for (String param : queryParamList
        ) {
            params.append(param + "&");
        }
        url = url + "?" + params;
        HttpGet httpGet = new HttpGet(url);
        // setHeader replaces any header of the same name already on the request.
        for (Map.Entry<String, String> entry : getHeaderParamMap().entrySet()) {
            httpGet.setHeader(entry.getKey(), entry.getValue());
        }

        // RequestConfig Setting

        httpGet.setConfig(getRequestConfig());
        String responseStr = "";
        // Try-with-resources closes the response first, then the client.
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
             CloseableHttpResponse response = httpClient.execute(httpGet);
        ) {
            HttpEntity responseEntity = response.getEntity();
            logger.info("GET Response Status:" + response.getStatusLine());

            if (responseEntity != null) {
               // The body is read inside the block because the stream is gone once the response
               // closes.
               responseStr = EntityUtils.toString(responseEntity);
            }
        } catch (IOException ex) {
            // The exception is logged, not rethrown; callers get "" or whatever was read before
            // the failure.
            logger.error("doGet IOException", ex);
        }
        return responseStr;
    }

    /**
     * Still goes through the query builder, so the URL ends with "?".
     */
    public static String doGet(String url) {
        return doGet(url, new ArrayList<>());
    }

    /**
     * Connection request, connect and socket timeouts are each 5000 ms, redirects are followed,
     * and a proxy is added only when proxyHost is non-null.
     */
    private static RequestConfig getRequestConfig() {
        RequestConfig.Builder builder = RequestConfig.custom();
        builder.setConnectionRequestTimeout(5000);
        builder.setConnectTimeout(5000);
        builder.setSocketTimeout(5000);
        builder.setRedirectsEnabled(true);
        if (proxyHost != null) {
            builder.setProxy(new HttpHost(proxyHost, proxyPort));
        }
        return builder.build();
    }


    /**
     * Only stores the values; they take effect when getRequestConfig is next called.
     */
    public static void setRequestConfig(String proxyHost, int proxyPort) {
        HttpUtils.proxyHost = proxyHost;
        HttpUtils.proxyPort = proxyPort;
    }


    private static Map<String, String> getHeaderParamMap() {
        return httpHeaderMap;
    }

    /**
     * The caller's map is kept as is, so later changes to it affect subsequent requests.
     */
    public static void setHeaderParamMap(Map<String, String> httpHeaderMap) {
        HttpUtils.httpHeaderMap = httpHeaderMap;
    }

    public static String doPut(String url, String jsonString) {
        // Fully qualified because HttpPut in this package would otherwise shadow the library
        // class.
        org.apache.http.client.methods.HttpPut httpPut = new org.apache.http.client.methods.HttpPut(url);
        for (Map.Entry<String, String> entry : getHeaderParamMap().entrySet()) {
            httpPut.setHeader(entry.getKey(), entry.getValue());
        }
        // RequestConfig Setting
        httpPut.setConfig(getRequestConfig());

        // The body is encoded as UTF-8 and labeled application/json.
        StringEntity entity = new StringEntity(jsonString, "UTF-8");
        entity.setContentType("application/json");
        httpPut.setEntity(entity);

        String responseStr = "";
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
             CloseableHttpResponse response = httpClient.execute(httpPut);) {
            HttpEntity responseEntity = response.getEntity();
            logger.info("PUT Response Status:" + response.getStatusLine());

           if (responseEntity != null) {
                responseStr = EntityUtils.toString(responseEntity);
            }
        } catch (IOException ex) {
            logger.error("doPut", ex);
        }
        return responseStr;
    }

    /**
     * Same flow as doPut, but sends a POST.
     */
    public static String doPost(String url, String jsonString) {
        HttpPost httpPost = new HttpPost(url);
        for (Map.Entry<String, String> entry : getHeaderParamMap().entrySet()) {
            httpPost.setHeader(entry.getKey(), entry.getValue());
        }

        // RequestConfig Setting
        httpPost.setConfig(getRequestConfig());
        StringEntity entity = new StringEntity(jsonString, "UTF-8");
        entity.setContentType("application/json");
        httpPost.setEntity(entity);

        String responseStr = "";
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
             CloseableHttpResponse response = httpClient.execute(httpPost);) {
            HttpEntity responseEntity = response.getEntity();
            logger.info("POST Response Status:" + response.getStatusLine());

            if (responseEntity != null) {
               responseStr = EntityUtils.toString(responseEntity);
            }
        } catch (IOException ex) {
            logger.error("doPost", ex);
        }
        return responseStr;
    }


    /**
     * createNewFile only decides which message is logged; FileWriter then truncates and overwrites
     * either way. Failures in either step are logged, not thrown, and the write is still attempted
     * after a failed create.
     */
    public static void writeToFile(String filename, String content) {

        // create a file
        File file = new File(filename);
        try {
            if (file.createNewFile()) {
                logger.info("File created: " + file.getName());
            } else {
                logger.info("File already exists.");
            }
        } catch (IOException ex) {
            logger.error("IO Exception", ex);
        }

        //write file
        try (FileWriter writer = new FileWriter(filename);) {
            writer.write(content);
            logger.info("Successfully wrote to the file.");
        } catch (IOException ex) {
            logger.error("IO Exception", ex);
        }

    }
}
