package com.valrizo.webappframe.frame.utils;

public final class ContentValue {

    /**
     * Whether the page's geolocation requests are granted.
     */
    public static boolean enableLocate = true;
}
