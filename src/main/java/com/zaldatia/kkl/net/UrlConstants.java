/*
 * Base address constant; its trailing slash lets relative api/ paths append directly.
 */
package com.zaldatia.kkl.net;

public class UrlConstants {

    public static final String BaseUrl = "https://api.service.example/";
}
