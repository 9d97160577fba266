package com.vellenex.visonicalerts.utils;

import java.util.regex.Pattern;

/**
 * Patterns in the manner of android.util.Patterns, kept here so every Android version checks
 * addresses the same way.
 */
public final class BackportedPatterns {

    private static final String IP_ADDRESS_PART = "(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])";

    private static final String IP_ADDRESS = "(" + IP_ADDRESS_PART + "\\.){3}" + IP_ADDRESS_PART;

    /**
     * A label starts and ends with a letter or digit and may hold hyphens between; non-ASCII
     * letters are allowed for internationalised names.
     */
    private static final String LABEL_CHAR = "[a-zA-Z0-9\\u00a1-\\uffff]";
    private static final String LABEL = LABEL_CHAR + "([a-zA-Z0-9\\u00a1-\\uffff-]{0,61}" + LABEL_CHAR + ")?";

    /**
     * The top-level domain is letters only, or a punycode (xn--) label.
     */
    private static final String TOP_LEVEL_DOMAIN = "([a-zA-Z\\u00a1-\\uffff]{2,63}|xn--[a-zA-Z0-9-]{1,59})";

    private static final String HOST_NAME = "(" + LABEL + "\\.)+" + TOP_LEVEL_DOMAIN;

    private static final String PORT = "(:[0-9]{1,5})?";

    /**
     * A host name or an IPv4 address, optionally followed by ":port", e.g. "panel.example.com",
     * "10.0.0.5:8443".
     */
    public static final Pattern DOMAIN_NAME = Pattern.compile("(" + HOST_NAME + "|" + IP_ADDRESS + ")" + PORT);
}
