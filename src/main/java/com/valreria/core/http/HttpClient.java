/*
 * Runs one blocking HTTP exchange, described by an HttpRequest, over HttpURLConnection. The result
 * goes into a new instance of the caller's builder class. It configures the connection, sends
 * headers and an optional body, then reads the status, the message and, only for 200, the body.
 * Streams and the connection are released in finally, also when an exception propagates.
 */
package com.valreria.core.http;

import com.valreria.core.internal.util.Preconditions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Map;

public class HttpClient {

    public static <T extends HttpResponseBuilder> T execute (HttpRequest request, Class<T> responseBuilderClass) throws IOException, IllegalAccessException, InstantiationException {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn = null;

        // Connecting and reading block for up to the request's timeouts, so this runs only on a
        // worker thread.
        Preconditions.checkNotMainThread(HttpClient.class.getCanonicalName() + "#execute(HttpRequestOld) method should be called from the worker thread");
        Preconditions.checkNotNull(request, "request cannot be null");

        try {
            conn = (HttpURLConnection) request.getUrl().openConnection();
            conn.setReadTimeout(request.getReadTimeout());
            conn.setConnectTimeout(request.getConnectTimeout());
            conn.setRequestMethod(request.getMethod());
            conn.setDoInput(true);

            // Output is enabled only for non-GET methods, and it has to be set before connect.
            if ( !"GET".equals(request.getMethod())) {
                conn.setDoOutput(true);
            }
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            conn.connect();

            String body = request.getBody();
            os = null;
            // A null body opens no output stream, so a non-GET request without a body is sent with
            // none.
            if (body != null) {
                os = conn.getOutputStream();
            }

            if (os !=null) {
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(body);
                writer.flush();
                writer.close();
                os.close();
            }

            // Get the InputStream part.
            int statusCode = conn.getResponseCode();
            String message = conn.getResponseMessage();
            String responseBody = null;

            // Only a 200 has its body read; other codes such as 201 or 204 return a null body but
            // keep their status and message.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    StringBuilder builder = new StringBuilder();
                    String line;
                    while((line = reader.readLine()) != null) {
                        // readLine strips line breaks, so a multi-line body comes back joined
                        // without them; decoding uses the platform default charset.
                        builder.append(line);
                    }
                    responseBody = builder.toString();
                }
            }

            // The class needs an accessible no-arg constructor, or IllegalAccessException or
            // InstantiationException reach the caller. The chained setters' return values are
            // ignored and this instance is returned.
            T httpResponseBuilder = responseBuilderClass.newInstance();
            httpResponseBuilder.setStatusCode(statusCode)
                    .setMessage(message)
                    .setBody(responseBody);


            return httpResponseBuilder;

        } finally {

            try {
                if (is != null) {
                    is.close();
                }

                if (os != null) {
                    os.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (conn != null) {
                conn.disconnect();
            }
        }
    }

}
