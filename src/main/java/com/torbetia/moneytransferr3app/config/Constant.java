/*
 * Holds string and number constants shared across the app. They include service paths appended to
 * a base URL, HTTP header and method names, map URL templates, deep-link markers, asset paths and
 * country codes.
 */
package com.torbetia.moneytransferr3app.config;

public class Constant {
	public static final String ROOT_FOLDER = "root";
	public static final int PADDING_BOUND = 100;
	public static final String WU_HTTP_PLUGIN_ERROR_CODE= "errorCode";
    public static final String WU_HTTP_PLUGIN_ERROR_MESSAGE= "errorMessage";
	
	/**
	 * Host names only, without a scheme or path; any matching against them is done by callers.
	 */
	public static final String[] TRUSTED_DOMAINS = new String[] { 
            "www.sendco.example", "dispatcherp.sendco.example", 
            "dispatcherc.sendco.example", "dispatcher.sendco.example", 
            "partnernet.sendco.example", 
            "www2.sendco.example" 
            };
	 
	public static final String HTTPS_PROTOCOL = "https";
	public static final String CONTENT_TYPE = "Content-Type";
    public static final String APPLICATION_JSON = "application/json";
    public static final String APPLICATION_XML = "application/xml";
    /**
     * "UTF8" is a charset alias that Java accepts for UTF-8.
     */
    public static final String ENCODING_UTF8 = "UTF8";
    public static final String INTENT_TYPE = "text/html";
	public static final String NOTIFICATION_VALUE_OPTED= "Opted";
    public static final String NOTIFICATION_VALUE_DENIED= "Denied";
    public static final String INITIALIZE_APP_URL = "/InitializeApp";
    public static final String CREATE_SESSION_URL = "/CreateSession";
    public static final String CREATE_SESSION_URL_FOUNDATION = "/GwpCreateSession";
    public static final String FEE_ENQUIRY_URL = "/FeeInquiryEstimated";
    public static final String GET_AGENT_LOCATION_URL = "/GetAgentLocations";
    public static final String REQUEST_METHOD_POST= "POST";
    public static final String REQUEST_METHOD_GET= "GET";


    
    //Agent Locator
    public static final String TARGET_LOCATION = "Target Location"; 
    public static final String CURRENT_LOCATION = "Current Location";
    /**
     * Takes two %s values for String.format, the start address first and the destination second.
     */
    public static final String GOOGLE_MAPS_DIRECTION_BASE_URL = "http://www.maps.google.com/maps?f=d&saddr=%s&daddr=%s";
    /**
     * Takes a single %s for the address.
     */
    public static final String GEO_LOCATION_GOOGLE_URL = "http://maps.googleapis.com/maps/api/geocode/json?address=%s&sensor=false";
    public static final String ON_AGENT_LOCATOR_KEY = "onAgentLocator";

    public static final String INTENT_CHOOSER= "E-mail";

    //Deep-linking
    public static final String DEEP_LINK_APPBOY_ABANDON_CART = "appboyurl";
    public static final String DEEP_LINK_KOCHAVA = "kochavaurl";
    /**
     * Used as a query-parameter name, so it is matched by exact key, not as a substring.
     */
    public static final String DEEP_LINK_BRANCH_IO = "a.deeplink.id";

    public static final String WIKO_PROMO_VALID_DATE = "06/04/2017";
    public static final int WIKO_PROMO_VALID_DAYS = 30;

    // IDENTITY Toolkit response keys
    public static final String IDENTITY_TOOLKIT_RESPONSEKEY_ERROR = "error";
    public static final String IDENTITY_TOOLKIT_RESPONSEKEY_TOKEN = "token";
    public static final String IDENTITY_TOOLKIT_RESPONSEKEY_EMAIL = "email";

    // Asset paths
    public static final String CONFIG_PATH = "www/config.json";
    /**
     * Unlike the other two asset paths, this one starts with a slash.
     */
    public static final String STATIC_JSON_PATH = "/www/static-data/Static-Content.json";
    public static final String EVENTS_PATH = "www/events.json";

    // Foundation enabled countries
    public static final String[] foundationEnabledCountryList = new String[]{"PL", "NL", "CA", "RU", "BE", "CH", "LU", "NO", "DK", "FI", "SE"};

    //TapNGo
    public static final String TAP_N_GO_URI = "com.hktpayment.tapngo";
}
