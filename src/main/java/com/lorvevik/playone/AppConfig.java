package com.lorvevik.playone;

public class AppConfig {
    public static final String API_KEY = "playone-dev-key";

    public static String getApiKey() {
        return API_KEY;
    }

    /**
     * The API server is a setting, read from the system property "playone.api.url"; it must end
     * with "/" because paths are appended to it.
     */
    public static String getApiServerUrl() {
        return System.getProperty("playone.api.url", "http://127.0.0.1:8089/api/");
    }
}
