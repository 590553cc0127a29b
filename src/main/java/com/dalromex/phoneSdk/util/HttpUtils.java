/*
 * Sends HTTP requests with HttpURLConnection and reports the outcome as an HttpRestData instead of
 * throwing. Both request methods build a query string with getRequestData(), append it to the URL,
 * and read a 200 response body through dealResponseResult(). They close the stream and disconnect
 * in finally blocks. The code is -1 before any response, 0 for HTTP 200 and the status itself for
 * other responses. On an IOException it is -1, with "err: " plus the message.
 */
package com.dalromex.phoneSdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 基于HttpURLConnection的请求工具类
 *
 */
public class HttpUtils {

    /***
     * POST 请求
     * 
     * @param strUrlPath
     * @param params
     * @return 请求结果
     */
    public static HttpRestData submitPostData(String strUrlPath,
                                              Map<String, Object> params, int readOutTime) {

        // Starts at -1 so the result shows failure if no response code is reached.
        HttpRestData ret = new HttpRestData();
        ret.setCode(-1);
        HttpURLConnection httpURLConnection = null;
        InputStream inptStream = null;
        String strUrl = null;
        // Parameters go in the query string even for POST; nothing is written to the request body.
        StringBuffer httpparas = HttpUtils.getRequestData(params, "utf-8");
        // 获得链接
        try {

            strUrl = strUrlPath;

            // A '?' after the first character means the URL already has a query, so parameters are
            // joined with '&'.
            if (strUrl.indexOf("?") > 0) {
                strUrl += "&" + httpparas.toString();
            } else {
                strUrl += "?" + httpparas.toString();
            }

            URL url = new URL(strUrl);// 创建链接
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // 连接超时8秒
            httpURLConnection.setConnectTimeout(8000);

            // At 0 or below no read timeout is set and the connection's default applies.
            if (readOutTime > 0) {
                // 读取超时
                httpURLConnection.setReadTimeout(readOutTime);
            }

            httpURLConnection.setDoInput(true); // 打开输入流，以便从服务器获取数据
            httpURLConnection.setDoOutput(true);// 打开输出流，以便向服务器提交数据
            httpURLConnection.setRequestMethod("POST"); // 设置以Post方式提交数据
            httpURLConnection.setUseCaches(false); // 使用Post方式不能使用缓存
            // 获得响应状态

            try {
                int response = httpURLConnection.getResponseCode();
                // Only exactly 200 counts as success; other 2xx codes are returned as their status
                // with no body read.
                if (response == 200) {
                    // 当正确响应时处理数据
                    inptStream = httpURLConnection.getInputStream();
                    // 处理响应流，必须与服务器响应流输出的编码一致
                    ret.setCode(0);
                    ret.setRest(dealResponseResult(inptStream));
                } else {
                    ret.setCode(response);
                }
            } finally {
                // Closes the body stream before the outer finally disconnects.
                if (inptStream != null) {
                    inptStream.close();
                }
            }
        } catch (IOException e) {
            ret.setCode(-1);
            ret.setRest("err: " + e.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return ret;
    }

    /***
     * GET 请求
     * 
     * @param strUrlPath
     * @param params
     * @return 请求结果
     */
    public static HttpRestData getPostData(String strUrlPath,
                                           Map<String, Object> params, int readOutTime) {

        HttpRestData ret = new HttpRestData();
        ret.setCode(-1);
        HttpURLConnection httpURLConnection = null;
        InputStream inptStream;
        String strUrl;

        StringBuffer httpparas = HttpUtils.getRequestData(params, "utf-8");
        try {
            // 获得链接
            strUrl = strUrlPath;
            // Unlike the POST method, a '?' at index 0 also counts as an existing query.
            if (strUrl.indexOf("?") >= 0)
                strUrl += "&" + httpparas.toString();
            else
                strUrl += "?" + httpparas.toString();
            URL url = new URL(strUrl);// 创建链接
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // 连接超时3秒
            httpURLConnection.setConnectTimeout(3000);
            if (readOutTime > 0) {
                // 读取超时
                httpURLConnection.setReadTimeout(readOutTime);
            }
            // 使用Get读取
            httpURLConnection.setRequestMethod("GET");
            // 连接
            httpURLConnection.connect();
            int response;

            inptStream = null;
            try {
                response = httpURLConnection.getResponseCode();
                if (response == 200) {
                    // 当正确响应时处理数据
                    inptStream = httpURLConnection.getInputStream();
                    // 处理响应流，必须与服务器响应流输出的编码一致
                    ret.setCode(0);
                    ret.setRest(dealResponseResult(inptStream));
                } else {
                    ret.setCode(response);
                }
            } finally {
                if (inptStream != null) {
                    inptStream.close();
                }
            }

        } catch (IOException e) {
            ret.setCode(-1);
            ret.setRest("err: " + e.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return ret;
    }

    /****
     * 重组参数
     ***/
    public static StringBuffer getRequestData(Map<String, Object> params,
                                              String encode) {

        // Builds key=value pairs joined by '&'. Keys are added as they are and values are
        // URL-encoded from their string form, so a null value becomes "null". Example: a=1 and
        // b="x y" give a=1&b=x+y, in the map's iteration order.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                stringBuffer
                        .append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode("" + entry.getValue(), encode))
                        .append("&");
            }
            // Drops the trailing '&'. With an empty map this throws, the exception is caught and
            // an empty buffer is returned; a null map ends the same way.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

    /***
     * 转换字符为字符串
     **/
    public static String dealResponseResult(InputStream inputStream) throws IOException {
        // Reads to end of stream in 1 KB chunks and decodes with the platform default charset; a
        // read error goes to the caller, as the request's failure. The caller closes the stream.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        // Bytes are gathered before decoding, so a multi-byte character split across two reads
        // stays intact.
        return new String(byteArrayOutputStream.toByteArray());

    }
}
