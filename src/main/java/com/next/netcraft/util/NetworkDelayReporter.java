/*
 * Reports measured delays to a metrics endpoint, tagging each report with the device's public IP
 * and its Wi-Fi DHCP DNS server. init stores the Context and starts a FetchIpTask, which reads the
 * local DNS and fetches the public IP off the main thread, then stores the IP back on the main
 * thread. report sends a GET through the shared static async client once an IP is known; while it
 * is still empty it starts another fetch and drops that report.
 */
package com.next.netcraft.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkDelayReporter {
    static com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();
    Context context;
    private String publicIp = "";
    String localDns = "";
    FetchIpTask fetchTask = null;

    String reportUrl = "http://report.metrics.example/report?v=1&_aid=APP_ID&_mid=performance&_tid=netdelay&";
    com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new com.loopj.android.http.AsyncHttpResponseHandler() {
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.e("ip_test" , "success");
        }

        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e("ip_test" , "fail");
        }
    };

    /**
     * DHCP integers hold the address with the first octet in the low byte, so bytes are taken
     * lowest first; e.g. 0x0100A8C0 becomes 192.168.0.1. Four bytes are always a legal length, so
     * the UnknownHostException branch is not expected.
     */
    public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = {
                (byte)(0xff & hostAddress),
                (byte)(0xff & (hostAddress >> 8)),
                (byte)(0xff & (hostAddress >> 16)),
                (byte)(0xff & (hostAddress >> 24)) };
        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) { throw new AssertionError(); }
    }

    public static String getLocalDns(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wm.getDhcpInfo();
        int dns1 = dhcpInfo.dns1;
        InetAddress dns1Address = intToInetAddress(dns1);
        String dns1Ip = dns1Address.getHostAddress();
        return dns1Ip;
    }

    /**
     * An AsyncTask instance can execute only once, so each fetch builds a new task.
     */
    private void initFetch() {
        fetchTask = new FetchIpTask();
        executeFetch();
    }

    private void executeFetch() {
        fetchTask.execute("http://isp.lookup.example/");
    }

    public String getPublicIp() {
        return publicIp;
    }

    private class FetchIpTask extends AsyncTask<String, Void, String> {
        private String fetchIp(String Url) {
            Log.e("ip_test_begin:" , Url);
            String result = "";
            HttpURLConnection connection = null;
            try {
                URL url = new URL(Url);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setRequestMethod("GET");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                    StringBuilder sb = new StringBuilder();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    inputStream.close();
                    int start;
                    // The body is cut from the first { through the first } and parsed as JSON; no
                    // braces gives an empty result, as do a non-200 status, an I/O failure or a
                    // missing ip field, which optString turns into an empty string.
                    int end;
                    if ((start = sb.indexOf("{")) == -1
                            || (end = sb.indexOf("}")) == -1) {
                        return "";
                    }
                    String jsonString = sb.substring(start, end + 1);
                    if (jsonString != null) {
                        try {
                            JSONObject json = new JSONObject(jsonString);
                            result = json.optString("ip");
                            result = result == null ? "" : result;
                        } catch (JSONException e) {
                            // log json error
                            e.printStackTrace();
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        /**
         * Runs on the background thread, so the DNS lookup through WifiManager also happens off
         * the main thread; only the first URL is used.
         */
        protected String requestIp(String... urls) {
            localDns = getLocalDns(context);
            return fetchIp(urls[0]);
        }

        /**
         * Called from onPostExecute on the main thread, the same thread report is expected to read
         * publicIp on.
         */
        protected void storePublicIp(String ip) {
            publicIp = ip;
        }

        // 这个方法会运行在子线程里面 负责发送http请求
        @Override
        protected String doInBackground(String... urls) {
            return requestIp(urls);
        }

        // 这个方法运行在主线程，参数就是doInBackgroudn方法的返回值
        @Override
        protected void onPostExecute(String result) {
            storePublicIp(result);
        }
    }

    public void init(Context context) {
        this.context = context;
        initFetch();
    }

    public void report(String node, int delay) {
        // When init was never called fetchTask is null, so the report goes out with an empty IP.
        if (publicIp.isEmpty() && fetchTask != null) {
            initFetch();
        } else {
            // The IP is appended bare after the URL's trailing &; e.g. node n1 with delay 35 then
            // adds &localdns=<dns>&server=n1&response=35ms.
            String url = reportUrl + publicIp;
            url += "&localdns=" + localDns;
            url += "&server=" + node;
            url += "&response=" + Integer.toString(delay) + "ms";
            Log.e("ip_test_report" , url);
            httpClient.get(url, responseHandler);
        }
    }
}
