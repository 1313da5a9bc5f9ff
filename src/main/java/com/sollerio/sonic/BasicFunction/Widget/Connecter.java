package com.sollerio.sonic.BasicFunction.Widget;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Single HTTP client of the company server. The base URL is the setting "sonic.server" (a system
 * property); by default it points at this machine.
 */
public class Connecter {
    private static Connecter instance;
    private final String baseUrl;

    private Connecter() {
        baseUrl = System.getProperty("sonic.server", "http://127.0.0.1:8080/");
    }

    public static synchronized Connecter getInstance() {
        if (instance == null) {
            instance = new Connecter();
        }
        return instance;
    }

    /**
     * GETs base URL + path and returns the body, or null on any failure.
     */
    public String getJSONContent(String path) {
        try {
            return readBody(open(baseUrl + path));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the account and password and returns the server's JSON answer, or null on failure.
     */
    public String Login(String account, String password) {
        try {
            HttpURLConnection conn = open(baseUrl + "login");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "account=" + URLEncoder.encode(account, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            return readBody(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads an absolute URL into the app's files folder as name plus the URL's file extension
     * and returns the absolute path, or null on failure. The last argument is not used.
     */
    public String getFile(Context context, String url, String name, Object x) {
        if (url == null) {
            return null;
        }
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        File file = new File(context.getFilesDir(), dot < 0 ? name : name + fileName.substring(dot));
        try {
            HttpURLConnection conn = open(url);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            copy(in, out);
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        return conn;
    }

    private static String readBody(HttpURLConnection conn) throws IOException {
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        in.close();
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
