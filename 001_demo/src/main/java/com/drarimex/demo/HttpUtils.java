/*
 * Wraps Apache HttpClient for JSON GET, PUT and POST calls, and also writes strings to files.
 * Proxy host, port and header map are static fields read on every request, so setRequestConfig and
 * setHeaderParamMap apply to all later calls in the process. Each call builds and closes its own
 * client, applies the headers and a fixed timeout config, and returns the body as a string. An
 * IOException is logged and yields "", and a non-success status is only logged.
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
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpUtils {
    private static Logger logger = LogManager.getLogger("");
    /**
     * While null, requests are sent without a proxy.
     */
    private static String proxyHost = null;
    private static Integer proxyPort = 0;
    private static Map<String, String> httpHeaderMap = new HashMap<>();

    /**
     * Each pair is appended as given, followed by "&", after a "?" that is added even for an empty
     * list. ["a=1","b=2"] gives "url?a=1&b=2&", and no pairs give "url?". Pairs must already be
     * URL-encoded.
     */
    public static String doGet(String url, List<String> queryParamList) {
        StringBuilder params = new StringBuilder();
        for (String v : queryParamList) {
            params.append(v + "&");
        }

        url += "?" + params;
        HttpGet httpGet = new HttpGet(url);
        for(Map.Entry<String, String> entry: getHeaderParamMap().entrySet()){
            httpGet.setHeader(entry.getKey(), entry.getValue());
        }

        httpGet.setConfig(getRequestConfig());
        String responseStr="";
        try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
             CloseableHttpResponse response = httpClient.execute(httpGet);) {
            HttpEntity responseEntity = response.getEntity();
            logger.info("GET Response Status:" + response.getStatusLine());
            if (responseEntity != null) {
                responseStr = EntityUtils.toString(responseEntity);
            }
        } catch (IOException e) {
            logger.error("doGet IOException", e);
        }
        return responseStr;
    }

    public static String doGet(String url) {
        return doGet(url, new ArrayList<>());
    }

    /**
     * The pool-request, connect and socket timeouts are each 5000 ms, and redirects are followed.
     * A proxy is set only while proxyHost is non-null.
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
     * Passing a null host turns the proxy off for later requests.
     */
    public static void setRequestConfig(String proxyHost, int proxyPort) {
        HttpUtils.proxyHost = proxyHost;
        HttpUtils.proxyPort = proxyPort;
    }

    private static Map<String, String> getHeaderParamMap() {
        return httpHeaderMap;
    }

    /**
     * Keeps the caller's map itself, so later changes to it reach later requests.
     */
    public static void setHeaderParamMap(Map<String, String> httpHeaderMap) {
        HttpUtils.httpHeaderMap = httpHeaderMap;
    }

    public static String doPut(String url, String jsonString) {
        HttpPut httpPut = new HttpPut(url);
        for(Map.Entry<String, String> entry: getHeaderParamMap().entrySet()){
            httpPut.setHeader(entry.getKey(), entry.getValue());
        }

        httpPut.setConfig(getRequestConfig());

        // The body is sent as UTF-8 with content type application/json.
        StringEntity entity = new StringEntity(jsonString, "UTF-8");
        entity.setContentType("application/json");
        httpPut.setEntity(entity);

        String responseStr="";
        try ( CloseableHttpClient httpClient = HttpClientBuilder.create().build();
              CloseableHttpResponse response = httpClient.execute(httpPut)){
            HttpEntity responseEntity = response.getEntity();
            logger.info("PUT Response Status:"+ response.getStatusLine());
            if(responseEntity != null) {
                responseStr = EntityUtils.toString(responseEntity);
            }
        } catch (IOException e) {
            logger.error("doPut", e);
        }
        return responseStr;
    }

    /**
     * Same flow as doPut except for the method.
     */
    public static String doPost(String url, String jsonString) {
        HttpPost httpPost = new HttpPost(url);
        for(Map.Entry<String, String> entry: getHeaderParamMap().entrySet()){
            httpPost.setHeader(entry.getKey(), entry.getValue());
        }

        httpPost.setConfig(getRequestConfig());

        StringEntity entity = new StringEntity(jsonString, "UTF-8");
        entity.setContentType("application/json");
        httpPost.setEntity(entity);

        String responseStr="";
        try ( CloseableHttpClient httpClient = HttpClientBuilder.create().build();
              CloseableHttpResponse response = httpClient.execute(httpPost)){
            HttpEntity responseEntity = response.getEntity();
            logger.info("POST Response Status:"+ response.getStatusLine());
            if(responseEntity != null) {
                responseStr = EntityUtils.toString(responseEntity);
            }
        } catch (IOException e) {
            logger.error("doPost", e);
        }
        return responseStr;
    }

    /**
     * createNewFile only reports whether the file was new. FileWriter then truncates the file and
     * writes content either way, using the platform default charset. IOExceptions are logged, not
     * thrown.
     */
    public static void writeToFile(String filename, String content) {
        File file = new File(filename);
        try {
            if (file.createNewFile()) {
                logger.info("File created: " + file.getName());
            } else {
                logger.info("File already exists.");
            }

        } catch (IOException e) {
            logger.error("IO Exception", e);

        }

        try (FileWriter writer = new FileWriter(filename)) {
            writer.write(content);
            logger.info("Successfully wrote to the file.");
        } catch (IOException e) {
            logger.error("IO Exception", e);
        }
    }
}
