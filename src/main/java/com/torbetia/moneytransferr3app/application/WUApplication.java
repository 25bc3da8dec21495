/*
 * Keeps app-wide settings in one shared instance, split into two tiers. Plain fields hold feature
 * flags, session strings and server-supplied values; they live in memory only and start from their
 * declared defaults each time the process starts. Typed accessors read and write one private
 * SharedPreferences file whose values survive restarts. Every persisted setter goes through
 * savePreference, and getters read through the getPreference helpers, whose defaults decide what
 * an unset key returns unless the getter checks contains and substitutes its own. Login tokens,
 * remembered emails, fingerprint credentials and kiosk config pass through WuCryptUtil on the way
 * in and out.
 */
package com.torbetia.moneytransferr3app.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbetia.moneytransferr3app.eu.R;
import com.torbetia.moneytransferr3app.fingerprint.WuCryptUtil;

import org.json.JSONObject;

/**
 * Obtained only through getInstance; the constructor is private, so every caller shares the same
 * fields and the same preferences file.
 */
public class WUApplication {
    /**
     * Keys under which values are persisted; changing any of these strings leaves data already
     * saved on a device under the old key, where the getters no longer find it.
     */
    private static final String VISITOR_ID = "keyVisitorId";
    private static final String VERSION = "keyVersion";
    private static final String ERROR_CODE = "keyErrorCode";
    private static final String EXTENDED_LOGIN_TOKEN = "keyExtendedLoginToken";
    private static final String REMEMBER_ME_EMAIL = "keyRememberMeEmail";
    private static final String FINGERPRINT_USERNAME = "fingerprintEmail";
    private static final String FINGERPRINT_PASSWORD = "fingerprintPassword";
    private static final String US_USERNAME_ENCRY = "UsUsernameEncryption";
    private static final String SNP_HOST_NAME = "snpHostName";
    private static final String HOST_NAME = "hostName";
    private static final String URL_DIGITAL = "urlDigital";
    private static final String URL_DIGITAL_FOUNDATION = "urlDigitalCS";
    private static final String URL_RETAIL = "urlRetail";
    private static final String IS_NATIVE_HTTP = "nativeHTTP";
    private static final String THREE_DS_HOST_NAME = "threeDsHostName";
    private static final String KIOSK_CONFIG = "kioskConfig";
    private static final String USER_LANG = "userLanguage";
    private static final String USER_COUNTRY = "userCountry";
    private static final String LOCALE_ARRAY = "localeArray";
    private static final String LOCALE_SELECTED = "localeSelected";
    private static final String CONTENT_VERSION = "contentVersion";
    private static final String AVAILABLE_LANGUAGES = "availableLanguages";
    private static final String IS_TRANSACTIONAL = "isTransactional";
    private static final String IS_SCREEN_LOCK_OPTED = "isScreenLockOpted";
    private static final String IS_FINGERPRINT_OPTED = "isFingerprintOpted";
    private static final String IS_FINGERPRINT_OPT_AVAILABLE = "fingerprintOptAvailable";
    private static final String IS_SCREEN_LOCK_OPT_AVAILABLE = "screenLockOptAvailable";
    private static final String COOKIE_SETTINGS = "cookieSettings";
    private static final String FIRST_LAUNCH_TIME = "firstLaunchTime";
    private static final String WIDGET_DATA = "";
    private static final String LINK_FLOW = "linkFlow";
    private static final String LINK_TOKEN = "linkToken";
    private static final String FIRST_LAUNCH = "firstLaunch";
    private static final String IS_COUNTRY_CHOSEN_TRIGGERED = "isCountryChosen";
    private static final String PRE_INSTALLED = "preInstalled";
    private static final String IS_WELCOME_EXPERIENCE = "isWelcomeExperience";
    private static final String SHOW_WUPAYINS = "showWUPayInstruction";
    private static final String SHOW_RATING = "showRating";
    private static final String THEME = "theme";
    private static final String IS_APP_UPDATED = "isAppUpdated";
    private static final String TIME_LAPSE_SET_DATE_MILLIS = "timeLapseSetDateMillis";
    private static final String R2_R3_MIGRATION_DONE = "R2R3MigrationDone";
    private static final String DID_ASSET_WIDGETS_HAS_BEEN_COPIED = "didAssetWidgetHasBeenCopied";
    private static final String DID_OTHER_COUNTRY_ASSET_DELETED = "didOtherCountryAssetDeleted";


    /**
     * Feature flags from here on are never written to preferences: each is false on a fresh
     * process until a setter runs, so they must be set again after every restart.
     */
    private boolean isLocalyticsEnabled = false;

    private boolean isLocalyticsEnabledCS = false;

    /**
     * Kept so the encrypting getters and setters can pass it to WuCryptUtil.getInstance.
     */
    private Context context = null;

    private boolean isAnalyticsEnabled = false;

    private boolean isKochavaEnabled = false;

    private boolean isAppboyEnabled = false;

    private boolean isBranchIoEnabled = false;

    private boolean isIovationEnabled = false;

    private boolean isHelpshiftEnabled = false;

    private boolean isHelpshiftChatEnabled = false;


    /**
     * Opened once in the constructor in private mode and used by every persisted accessor below.
     */
    private SharedPreferences sharedpreferences = null;

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static WUApplication wuApp = null;


    /**
     * Stores the context and opens the preferences file; both stay fixed for the life of the
     * instance.
     */
    private WUApplication (Context context){
        this.context = context;
        sharedpreferences = context.getSharedPreferences("Western Union Digital", Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on the first call only; later calls return that same object and ignore
     * their context argument, so the context from the very first call is the one retained for
     * preferences and encryption.
     */
    public static WUApplication getInstance(Context context){
        if(null == wuApp){
            wuApp = new WUApplication(context);
        }
        return wuApp;

    }

    public boolean isAnalyticsEnabled() {
        return isAnalyticsEnabled;
    }

    public void setAnalyticsEnabled(boolean isAnalyticsEnabled) {
        this.isAnalyticsEnabled = isAnalyticsEnabled;
    }

    public boolean isKochavaEnabled() {
        return isKochavaEnabled;
    }

    public void setKochavaEnabled(boolean isKochavaEnabled) {
        this.isKochavaEnabled = isKochavaEnabled;
    }

    public boolean isAppboyEnabled() {
        return isAppboyEnabled;
    }

    public void setAppboyEnabled(boolean isAppboyEnabled) {
        this.isAppboyEnabled = isAppboyEnabled;
    }

    public boolean isBranchIoEnabled() {
        return isBranchIoEnabled;
    }

    public void setBranchIoEnabled(boolean isBranchIoEnabled) {
        this.isBranchIoEnabled = isBranchIoEnabled;
    }

    public boolean isIovationEnabled() {
        return isIovationEnabled;
    }

    public void setIovationEnabled(boolean isIovationEnabled) {
        this.isIovationEnabled = isIovationEnabled;
    }

    public boolean isHelpshiftEnabled() {
        return isHelpshiftEnabled;
    }

    public void setHelpshiftEnabled(boolean isHelpshiftEnabled) {
        this.isHelpshiftEnabled = isHelpshiftEnabled;
    }

    public boolean isHelpshiftChatEnabled() {
        return isHelpshiftChatEnabled;
    }

    public void setHelpshiftChatEnabled(boolean isHelpshiftChatEnabled) {
        this.isHelpshiftChatEnabled = isHelpshiftChatEnabled;
    }

    public boolean isEvergageEnabled() {
        return isEvergageEnabled;
    }

    public void setEvergageEnabled(boolean isEvergageEnabled) {
        this.isEvergageEnabled = isEvergageEnabled;
    }

    public boolean isQuantumMetricEnabled() {
        return isQuantumMetricEnabled;
    }

    public void setQuantumMetricEnabled(boolean isQuantumMetricEnabled) {
        this.isQuantumMetricEnabled = isQuantumMetricEnabled;
    }

    public boolean isWuFingerprintSdkEnabled() {
        return isWuFingerprintSdkEnabled;
    }

    public void setWuFingerprintSdkEnabled(boolean isWuFingerprintSdkEnabled) {
        this.isWuFingerprintSdkEnabled = isWuFingerprintSdkEnabled;
    }

    public boolean isSiftScienceEnabled() {
        return isSiftScienceEnabled;
    }

    public void setSiftScienceEnabled(boolean isSiftScienceEnabled) {
        this.isSiftScienceEnabled = isSiftScienceEnabled;
    }

    /**
     * Flags declared after their accessors; Java fields are visible throughout the class
     * regardless of where they are declared.
     */
    private boolean isEvergageEnabled = false;

    private boolean isWuFingerprintSdkEnabled = false;
    private boolean isSiftScienceEnabled = false;

    public boolean isLocalyticsEnabledCS() {
        return isLocalyticsEnabledCS;
    }

    public void setLocalyticsEnabledCS(boolean isLocalyticsEnabledCS) {
        this.isLocalyticsEnabledCS = isLocalyticsEnabledCS;
    }

    private boolean isQuantumMetricEnabled = false;

    private boolean isR3toR2MigrateRequired = false;

    /**
     * Session values are held in memory only and are null until set, so callers must handle null
     * after a restart.
     */
    private String session = null;

    private String spsession = null;

    private boolean isR2USApp = false;

    private boolean isNonProdSettings = false;

    private boolean isHomePageCookieEnabled = false;

    private String regionName = null;

    private boolean isAmplitudeEnabled = false;

    private boolean isApptimizeEnabled = false;

    private boolean isNuDetectEnabled = false;

    private String httpCookieHeader = null;


    /**
     * Simple in-memory flag, false on each process start until set.
     */
    public boolean isAppboyAppLaunchTriggered() {
        return isAppboyAppLaunchTriggered;
    }

    public void setAppboyAppLaunchTriggered(boolean isAppboyAppLaunchTriggered) {
        this.isAppboyAppLaunchTriggered = isAppboyAppLaunchTriggered;
    }

    private boolean isAppboyAppLaunchTriggered = false;

    public boolean isOpenedFromLink() {
        return isOpenedFromLink;
    }

    public void setOpenedFromLink(boolean isOpenedFromLink) {
        this.isOpenedFromLink = isOpenedFromLink;
    }

    private boolean isOpenedFromLink = false;


    public boolean isCertificateCheck() {
        return isCertificateCheck;
    }

    public void setCertificateCheck(boolean isCertificateCheck) {
        this.isCertificateCheck = isCertificateCheck;
    }

    /**
     * Unlike the other flags, this one starts true, so the check is on unless a caller turns it
     * off.
     */
    private boolean isCertificateCheck = true;

    public JSONObject getEventsJson() {
        return eventsJson;
    }

    public void setEventsJson(JSONObject eventsJson) {
        this.eventsJson = eventsJson;
    }

    /**
     * Null until setEventsJson is called; the getter hands back the same object reference that was
     * stored.
     */
    private JSONObject eventsJson = null ;

    public JSONObject getBrazeInAppMessage() {
        return brazeInAppMessage;
    }

    public void setBrazeInAppMessage(JSONObject brazeInAppMessage) {
        this.brazeInAppMessage = brazeInAppMessage;
    }

    private JSONObject brazeInAppMessage = null ;

    /**
     * Starts at 60 until setFaLocationRange replaces it; the services array starts null.
     */
    private int faLocationRange = 60;
    private String[] faServices = null;

    public String[] getFaServices() {
        return faServices;
    }

    public void setFaServices(String[] faServices) {
        this.faServices = faServices;
    }

    public int getFaLocationRange() {
        return faLocationRange;
    }

    public void setFaLocationRange(int faLocationRange) {
        this.faLocationRange = faLocationRange;
    }

    private boolean isMParticleEnabled = false;

    public boolean isMParticleEnabled() {
        return isMParticleEnabled;
    }

    public void setMParticleEnabled(boolean isMParticleEnabled) {
        this.isMParticleEnabled = isMParticleEnabled;
    }

    /**
     * Plain in-memory strings, null until their setters run.
     */
    private String partnerId;
    private String stagePayType;
    private String channelType;
    private String psVersion;

    public String getPsVersion() {
        return psVersion;
    }

    public void setPsVersion(String psVersion) {
        this.psVersion = psVersion;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getStagePayType() {
        return stagePayType;
    }

    public void setStagePayType(String stagePayType) {
        this.stagePayType = stagePayType;
    }

    /**
     * An int field, so it reads 0 until setClientReleaseVersion is called.
     */
    private int clientReleaseVersion;
    public int getClientReleaseVersion() {
        return clientReleaseVersion;
    }

    public void setClientReleaseVersion(int clientReleaseVersion) {
        this.clientReleaseVersion = clientReleaseVersion;
    }


    public String getHttpCookieHeader() {
        return httpCookieHeader;
    }

    public void setHttpCookieHeader(String httpCookieHeader) {
        this.httpCookieHeader = httpCookieHeader;
    }

    public boolean isNuDetectEnabled() {
        return isNuDetectEnabled;
    }

    public void setNuDetectEnabled(boolean isNuDetectEnabled) {
        this.isNuDetectEnabled = isNuDetectEnabled;
    }

    public boolean isApptimizeEnabled() {
        return isApptimizeEnabled;
    }

    public void setApptimizeEnabled(boolean isApptimizeEnabled) {
        this.isApptimizeEnabled = isApptimizeEnabled;
    }

    public boolean isAmplitudeEnabled() {
        return isAmplitudeEnabled;
    }

    public void setAmplitudeEnabled(boolean isAmplitudeEnabled) {
        this.isAmplitudeEnabled = isAmplitudeEnabled;
    }

    /**
     * The URL getters and setters below go through preferences under their own keys rather than
     * through these fields.
     */
    private String shapeInitializeUrl;
    private String[] shapeTrustedDomains;
    private String psUrl;
    private String spPsUrl;

    /**
     * Reads the value persisted under the retail URL key, so it survives restarts; returns an
     * empty string when never set.
     */
    public String getSpPsUrl() {
        return getPreferenceString(URL_RETAIL);
    }

    /**
     * Persists immediately through savePreference's String branch.
     */
    public void setSpPsUrl(String spPsUrl) {
        savePreference(URL_RETAIL, spPsUrl);
    }

    public boolean isR2USApp() {
        return isR2USApp;
    }

    public void setR2USApp(boolean isR2USApp) {
        this.isR2USApp = isR2USApp;
    }

    public boolean isNonProdSettings() {
        return isNonProdSettings;
    }

    public void setNonProdSettings(boolean isNonProdSettings) {
        this.isNonProdSettings = isNonProdSettings;
    }

    public boolean isHomePageCookieEnabled() {
        return isHomePageCookieEnabled;
    }

    public void setHomePageCookieEnabled(boolean isHomePageCookieEnabled) {
        this.isHomePageCookieEnabled = isHomePageCookieEnabled;
    }

    public boolean isR3toR2MigrateRequired() {
        return isR3toR2MigrateRequired;
    }

    public void setR3toR2MigrateRequired(boolean isR3toR2MigrateRequired) {
        this.isR3toR2MigrateRequired = isR3toR2MigrateRequired;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * Persisted under the digital URL key; empty string when unset.
     */
    public String getPsUrl() {
        return getPreferenceString(URL_DIGITAL);
    }

    public void setPsUrl(String psUrl) {
           savePreference(URL_DIGITAL,psUrl);
    }

    /**
     * Persisted under the "urlDigitalCS" key; empty string when unset.
     */
    public String getCsUrl() {
        return getPreferenceString(URL_DIGITAL_FOUNDATION);
    }

    public void setCsUrl(String csUrl) {
         savePreference(URL_DIGITAL_FOUNDATION, csUrl);
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * Picks the dialog style from the stored theme name: with no theme saved getTheme returns
     * "knight", so a fresh install gets CustomDialogKnightTheme; any other saved name, such as
     * "light", gives CustomDialogTheme.
     */
    public int getDialogStyle() {
        return  getTheme().equals("knight") ? R.style.CustomDialogKnightTheme : R.style.CustomDialogTheme;

    }

    public String getSPSession() {
        return spsession;
    }

    public void setSPSession(String spsession) {
        this.spsession = spsession;
    }

    /**
     * Same rule as getDialogStyle: "knight" or no saved theme selects AppThemeDark, any other name
     * selects AppTheme.
     */
    public int getThemeStyle() {
        return  getTheme().equals("knight") ? R.style.AppThemeDark : R.style.AppTheme;
    }

    /**
     * Picks the editor method from the runtime type of value, so the matching typed getter must be
     * used to read it back; reading a key with a getter of a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public void savePreference(String key, Object value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if(value instanceof String){
            editor.putString(key,(String)value);
        } else if(value instanceof Integer){
            editor.putInt(key,(Integer)(value));
        } else if(value instanceof Double){
            // Doubles have no editor method, so they are stored as text and read back by
            // getPreferenceDouble; for example 2.5 is saved as "2.5" and parsed back to 2.5.
            editor.putString(key,String.valueOf(value));
        } else if (value instanceof Float) {
            editor.putFloat(key,(Float)(value));
        } else if (value instanceof Boolean) {
            editor.putBoolean(key,(Boolean)(value));
        } else {
            // Any value not matched above is cast to Long, so a caller must pass a Long here, such
            // as an autoboxed long; a value of another type throws ClassCastException, and null
            // fails when it is unboxed.
            editor.putLong(key,(Long)(value));
        }
        // commit writes to disk synchronously on the calling thread before returning; its success
        // result is not checked.
        editor.commit();
    }

    /**
     * Unset keys read as false here; the typed getters that follow likewise default to 0, an empty
     * string or 0.0.
     */
    public Boolean getPreferenceBoolean(String key) {
        return sharedpreferences.getBoolean(key, false);
    }

    public Long getPreferenceLong(String key) {
        return sharedpreferences.getLong(key, 0L);
    }

    public Integer getPreferenceInt(String key) {
        return sharedpreferences.getInt(key, 0);
    }

    public String getPreferenceString(String key) {
        return sharedpreferences.getString(key, "");
    }

    /**
     * Parses the text stored by savePreference's Double branch; an unset key uses "0" and yields
     * 0.0, while stored text that is not a number makes parseDouble throw NumberFormatException.
     */
    public Double getPreferenceDouble(String key) {
        String value = sharedpreferences.getString(key, "0");
        return Double.parseDouble(value);
    }

    public Float getPreferenceFloat(String key) {
        return sharedpreferences.getFloat(key, 0.0f);
    }


    /**
     * Both version values go through the Double-as-text path, so they must be read only with
     * getPreferenceDouble.
     */
    public Double getVersion() {
        return getPreferenceDouble(VERSION);
    }

    public void setVersion(Double value) {
        savePreference(VERSION, value);
    }

    public Double getContentVersion() {
        return getPreferenceDouble(CONTENT_VERSION);
    }

    public void setContentVersion(Double value) {
        savePreference(CONTENT_VERSION, value);
    }

    public String getVisitorId() {
        return getPreferenceString(VISITOR_ID);
    }

    public void setVisitorId(String value) {
        savePreference(VISITOR_ID, value);
    }

    public String getErrorCode() {
        return getPreferenceString(ERROR_CODE);
    }

    public void setErrorCode(String value) {
        savePreference(ERROR_CODE, value);
    }

    /**
     * Yields an empty string when the key has never been saved.
     */
    public String getAvailableLanguages() {
        String availableLanguages = "";
        if(sharedpreferences.contains(AVAILABLE_LANGUAGES))
            availableLanguages = getPreferenceString(AVAILABLE_LANGUAGES);
        return availableLanguages;
    }

    public void setAvailableLanguages(String value) {
        savePreference(AVAILABLE_LANGUAGES, value);
    }

    /**
     * Returns the raw text saved by setLocaleVersionJson, or an empty string when nothing was
     * saved.
     */
    public String getLocaleVersionJson() {
        String localeVersionJson = "";
        if(sharedpreferences.contains(LOCALE_ARRAY))
            localeVersionJson = getPreferenceString(LOCALE_ARRAY);
        return localeVersionJson;
    }

    /**
     * Decrypts only when the key exists; with no saved token it returns an empty string without
     * calling WuCryptUtil.
     */
    public String getExtendedLoginData() {
        String extendedLoginData = "";
        if(sharedpreferences.contains(EXTENDED_LOGIN_TOKEN)) {
            extendedLoginData = WuCryptUtil.getInstance(context).decryptString(getPreferenceString
                    (EXTENDED_LOGIN_TOKEN));
        }
        return extendedLoginData ;
    }

    /**
     * Encrypts before saving, so the stored text is never the plain token; getExtendedLoginData
     * reverses this.
     */
    public void setExtendedLoginData(String value) {
        savePreference(EXTENDED_LOGIN_TOKEN, WuCryptUtil.getInstance(context).encryptString(value));
    }

    /**
     * Saves an encrypted empty string instead of removing the key, so the key stays present and
     * later reads still go through decryptString.
     */
    public void clearExtendedLoginData() {
        setExtendedLoginData("");
    }

    /**
     * Decrypts the saved email when present; empty string otherwise.
     */
    public String getRememberMeEmail() {
        String rememberMeEmail = "";
        if(sharedpreferences.contains(REMEMBER_ME_EMAIL))
            rememberMeEmail = WuCryptUtil.getInstance(context).decryptString(getPreferenceString(REMEMBER_ME_EMAIL));
        return rememberMeEmail ;
    }

    /**
     * Returns the stored text exactly as saved, without decrypting, unlike getRememberMeEmail on
     * the same key.
     */
    public String getUSRememberMeEmail() {
        String usRememberMeEmail = "";
        if(sharedpreferences.contains(REMEMBER_ME_EMAIL))
            usRememberMeEmail = getPreferenceString(REMEMBER_ME_EMAIL);
        return usRememberMeEmail ;
    }

    public void setRememberMeEmail(String value) {
        savePreference(REMEMBER_ME_EMAIL, WuCryptUtil.getInstance(context).encryptString(value));
    }

    /**
     * Reads 0 when no launch time was ever saved.
     */
    public long getFirstLaunchTime() {
        return getPreferenceLong(FIRST_LAUNCH_TIME);
    }

    /**
     * The long is autoboxed to Long, which reaches savePreference's fallback branch and is stored
     * with putLong.
     */
    public void setFirstLaunchTime(long time) {
        savePreference(FIRST_LAUNCH_TIME,time);
    }

    /**
     * Decrypts the saved username when the key exists; empty string otherwise.
     */
    public String getFingerprintUsername() {
        String fingerprintUsername = "";
        if(sharedpreferences.contains(FINGERPRINT_USERNAME))
            fingerprintUsername = WuCryptUtil.getInstance(context).decryptString(getPreferenceString(FINGERPRINT_USERNAME));
        return fingerprintUsername ;
    }

    /**
     * Returns the raw stored text for the fingerprint username key, skipping decryption.
     */
    public String getUSFingerprintUsername() {
        String usUsername = "";
        if(sharedpreferences.contains(FINGERPRINT_USERNAME))
            usUsername = getPreferenceString(FINGERPRINT_USERNAME);
        return usUsername ;
    }

    public void setFingerprintUsername(String value) {
        savePreference(FINGERPRINT_USERNAME,  WuCryptUtil.getInstance(context).encryptString(value));
    }

    /**
     * Has no contains check, so when nothing is saved decryptString receives getPreferenceString's
     * empty default.
     */
    public String getFingerprintPassword() {
        return WuCryptUtil.getInstance(context).decryptString(getPreferenceString(FINGERPRINT_PASSWORD));
    }

    public void setFingerprintPassword(String value) {
        savePreference(FINGERPRINT_PASSWORD, WuCryptUtil.getInstance(context).encryptString(value));
    }


    /**
     * Writes default values back over a fixed set of keys rather than removing them; each setter
     * commits on its own, so this performs ten separate synchronous writes. Credentials, URLs and
     * the theme are left untouched.
     */
    public void clearPreferences () {

        setLocaleSelected(false);
        setHostName("");
        setLinkFlow("");
        setLinkToken("");
        setFirstLaunch(true);
        // Matches the fallback that getCookieSettings returns for an unset key.
        setCookieSettings("TPM");
        setShowWUPayInstruction("true");
        // Matches the default of 1 that getShowRating returns when the key is absent.
        setShowRating(1);
        setTransactional("");
        // Uses a literal key that no constant in this class names.
        savePreference("appFlavor","");
    }

    /**
     * Returns an empty string when no host name has been saved.
     */
    public String getHostName() {
        if (sharedpreferences.contains(HOST_NAME))
            return getPreferenceString(HOST_NAME);
        else
            return "";
    }

    public  void setHostName(String value) {
        savePreference(HOST_NAME, value);
    }

    public String getSNPHostName() {
        if (sharedpreferences.contains(SNP_HOST_NAME))
            return getPreferenceString(SNP_HOST_NAME);
        else
            return "";
    }

    public  void setSNPHostName(String value) {
        savePreference(SNP_HOST_NAME, value);
    }


    /**
     * Reads false when the key is unset.
     */
    public  boolean isNativeHttp() {
        return getPreferenceBoolean(IS_NATIVE_HTTP) ;
    }

    public  void setNativeHttp(boolean value) {
        savePreference(IS_NATIVE_HTTP, value);
    }

    /**
     * Returns an empty string when no host name has been saved.
     */
    public String get3DSHostName() {
        if (sharedpreferences.contains(THREE_DS_HOST_NAME))
            return getPreferenceString(THREE_DS_HOST_NAME);
        else
            return "";
    }

    public void set3DSHostName(String value) {
        savePreference(THREE_DS_HOST_NAME, value);
    }

    /**
     * Decrypts the stored config when the key exists; empty string otherwise, without calling
     * WuCryptUtil.
     */
    public String getKioskConfig() {
        if (sharedpreferences.contains(KIOSK_CONFIG))
            return WuCryptUtil.getInstance(context).decryptString(getPreferenceString(KIOSK_CONFIG));
        else
            return "";
    }

    /**
     * Encrypts before saving; read it back only through getKioskConfig.
     */
    public void setKioskConfig(String value) {
        savePreference(KIOSK_CONFIG, WuCryptUtil.getInstance(context).encryptString(value));
    }

    public String getUserLanguage() {
        if (sharedpreferences.contains(USER_LANG))
            return getPreferenceString(USER_LANG);
        else
            return "";
    }

    public void setUserLanguage(String value) {
        savePreference(USER_LANG, value);
    }

    /**
     * Keeps only the part before the first underscore: a stored "en_US" gives "en", while "fr",
     * having no underscore, is returned whole; an unset key gives an empty string.
     */
    public String getUserLanguageCode(){
        if(sharedpreferences.contains(USER_LANG)){
            String languageCode = getPreferenceString(USER_LANG);
            if (languageCode.contains("_")){
                return languageCode.substring(0,languageCode.indexOf("_"));
            } else {
                return languageCode;
            }
        } else {
            return "";
        }
    }

    public String getUserCountry()  {
        if (sharedpreferences.contains(USER_COUNTRY))
            return getPreferenceString(USER_COUNTRY);
        else
            return "";
    }

    public void setUserCountry(String value) {
        savePreference(USER_COUNTRY, value);
    }

    public void setLocaleVersionJson(String value) {
        savePreference(LOCALE_ARRAY, value);
    }

    /**
     * Reads false until a locale has been marked selected.
     */
    public boolean isLocaleSelected() {
        return sharedpreferences.getBoolean(LOCALE_SELECTED, false);
    }

    public void setLocaleSelected(boolean value) {
        savePreference(LOCALE_SELECTED, value);
    }

    public String getPreInstalled() {
        if (sharedpreferences.contains(PRE_INSTALLED))
            return getPreferenceString(PRE_INSTALLED);
        else
            return "";
    }

    public void setPreInstalled(String value) {
        savePreference(PRE_INSTALLED, value);
    }


    /**
     * Returns the stored string rather than a boolean; clearPreferences resets it to an empty
     * string.
     */
    public String isTransactional() {
        return getPreferenceString(IS_TRANSACTIONAL);
    }

    public void setTransactional(String value) {
        savePreference(IS_TRANSACTIONAL,value);
    }

    /**
     * Both opt-in flags read false until set.
     */
    public boolean isScreenLockOpted() {
        return getPreferenceBoolean(IS_SCREEN_LOCK_OPTED);
    }

    public void setScreenLockOpted(boolean value) {
        savePreference(IS_SCREEN_LOCK_OPTED, value);
    }

    public boolean isFingerprintOpted() {
        return getPreferenceBoolean(IS_FINGERPRINT_OPTED);

    }

    public void setFingerprintOpted(boolean value) {
        savePreference(IS_FINGERPRINT_OPTED, value);
    }

    /**
     * Defaults to true, so the option counts as available until it is explicitly saved as false.
     */
    public boolean isFingerprintOptAvailable() {
        return sharedpreferences.getBoolean(IS_FINGERPRINT_OPT_AVAILABLE, true);
    }

    public void setFingerprintOptAvailable(boolean value) {
        savePreference(IS_FINGERPRINT_OPT_AVAILABLE, value);
    }

    /**
     * Same as the fingerprint flag: true until explicitly saved as false.
     */
    public boolean isScreenLockOptAvailable() {
        return sharedpreferences.getBoolean(IS_SCREEN_LOCK_OPT_AVAILABLE, true);
    }

    public void setScreenLockOptAvailable(boolean value) {
        savePreference(IS_SCREEN_LOCK_OPT_AVAILABLE, value);
    }

    /**
     * Falls back to "TPM" when no setting has been saved, the same value clearPreferences writes.
     */
    public String getCookieSettings() {
        if (sharedpreferences.contains(COOKIE_SETTINGS))
            return getPreferenceString(COOKIE_SETTINGS);
        else
            return "TPM";
    }

    public void setCookieSettings(String value) {
        savePreference(COOKIE_SETTINGS, value);
    }

    public String getWidgetData() {
        return getPreferenceString(WIDGET_DATA);
    }

    public void setWidgetData(String data) {
        savePreference(WIDGET_DATA, data);
    }

    public String getLinkFlow() {
        if (sharedpreferences.contains(LINK_FLOW))
            return getPreferenceString(LINK_FLOW);
        else
            return "";
    }

    public void setLinkFlow(String value) {
        savePreference(LINK_FLOW, value);
    }

    public String getLinkToken() {
        if (sharedpreferences.contains(LINK_TOKEN))
            return getPreferenceString(LINK_TOKEN);
        else
            return "";
    }

    public void setLinkToken(String value) {
        savePreference(LINK_TOKEN, value);
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false) is
     * saved.
     */
    public boolean isFirstLaunch() {
        return sharedpreferences.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean value) {
        savePreference(FIRST_LAUNCH, value);
    }

    /**
     * Reads false until the setter records true.
     */
    public boolean isUsUsernameEncryptionDone() {
        return getPreferenceBoolean(US_USERNAME_ENCRY);
    }

    public void setUsUsernameEncryptionDone(boolean value) {
        savePreference(US_USERNAME_ENCRY, value);
    }


    /**
     * Reads false until the setter records true.
     */
    public boolean isCountryChosenTriggered() {
        return getPreferenceBoolean(IS_COUNTRY_CHOSEN_TRIGGERED);
    }

    public void setIsCountryChosenTriggered(boolean value) {
        savePreference(IS_COUNTRY_CHOSEN_TRIGGERED, value);
    }

    /**
     * Returns the stored string, or an empty string when unset.
     */
    public String isWelcomeExperience() {
        return getPreferenceString(IS_WELCOME_EXPERIENCE);
    }

    public void setWelcomeExperience(String value) {
        savePreference(IS_WELCOME_EXPERIENCE,value);
    }

    /**
     * Returns the text "true" when nothing is saved, so callers compare strings rather than
     * booleans.
     */
    public String isShowWUPayInstruction() {
        String showWUPayInstruction = "";
        if(sharedpreferences.contains(SHOW_WUPAYINS))
            showWUPayInstruction = getPreferenceString(SHOW_WUPAYINS);
        else
            showWUPayInstruction = "true";
        return showWUPayInstruction;
    }

    public void setShowWUPayInstruction(String value) {
        savePreference(SHOW_WUPAYINS,value);
    }

    /**
     * Returns 1 when the key is absent; the stored value is an int written through
     * savePreference's Integer branch.
     */
    public int getShowRating() {
        int  showRating = 1;
        if(sharedpreferences.contains(SHOW_RATING))
            showRating = getPreferenceInt(SHOW_RATING);
        return showRating;
    }

    public void setShowRating(int value) {
        savePreference(SHOW_RATING, value);

    }

    /**
     * Defaults to "knight" when unset, which selects the dark styles in getThemeStyle and
     * getDialogStyle.
     */
    public String getTheme() {
        if(sharedpreferences.contains(THEME))
            return getPreferenceString(THEME);
        else
            return "knight";
    }

    /**
     * Only the exact string "knight" selects the dark styles; any other saved value selects the
     * default ones.
     */
    public void setTheme(String value) {
        savePreference(THEME, value);
    }

    /**
     * Reads false until set.
     */
    public boolean isAppUpdated() {
        return getPreferenceBoolean(IS_APP_UPDATED);

    }

    public void setAppUpdated(boolean value) {
        savePreference(IS_APP_UPDATED, value);

    }
    /**
     * Yields 0 when never set; the value is stored with putLong, because the long setter argument
     * autoboxes to Long.
     */
    public long getTimeLapseSetDateMillis() {
        long  timeLapseSetDateMillis = 0;
        if(sharedpreferences.contains(TIME_LAPSE_SET_DATE_MILLIS))
            timeLapseSetDateMillis = getPreferenceLong(TIME_LAPSE_SET_DATE_MILLIS);
        return timeLapseSetDateMillis;
    }

    public void setTimeLapseSetDateMillis(long value) {
        savePreference(TIME_LAPSE_SET_DATE_MILLIS, value);
    }

    /**
     * The migration and asset flags below all read false until their setters save true, so on a
     * fresh install each step counts as not yet done.
     */
    public boolean isR2R3MigrationDone() {
        return getPreferenceBoolean(R2_R3_MIGRATION_DONE);
    }

    public void setR2R3MigrationDone(boolean value) {
        savePreference(R2_R3_MIGRATION_DONE, value);
    }

    public boolean didAssetWidgetsHasBeenCopied() {
        return getPreferenceBoolean(DID_ASSET_WIDGETS_HAS_BEEN_COPIED);
    }

    public void setDidAssetWidgetsHasBeenCopied(boolean value) {
        savePreference(DID_ASSET_WIDGETS_HAS_BEEN_COPIED, value);
    }

    /**
     * Reads the persisted flag under the deleted-asset key; false when never set.
     */
    public boolean isOtherCountryAssetDeleted() {
        return getPreferenceBoolean(DID_OTHER_COUNTRY_ASSET_DELETED);
    }

    public void setOtherCountryAssetDeleted(boolean value) {
        savePreference(DID_OTHER_COUNTRY_ASSET_DELETED, value);
    }

}
