package com.melvator.common;

public class AppConfig {
    /**
     * The union API's address, ending with "/"; ApiClient puts it before each API path. A setting
     * (not a constant), so that a run can point it at another server.
     */
    public static String BASE_URL = "http://union.example/";
}
