/*
 * Holds eighteen settings as strings. Each has a setter, but only nine have getters; the rest are
 * read only by toString. Callers compare the flags as short codes: RootActivity enables the
 * interstitial when enableInterstitial is "t" in any case and addType is not "n". The test saves
 * "n", "f" and "g" as ad types and expects no banner, a Facebook banner and a Google banner in
 * turn. No setter checks its argument, so passing null replaces the "" default.
 */
package in.lorberel.model;

/**
 * The app's settings from the configuration rows of the sheet, stored as JSON by
 * MyApplication.saveConfig. Every field starts as "", so a fresh instance can be compared at once.
 */
public class AppConfiguration {
    /**
     * The ad network code. "n" turns ads off, "f" selects Facebook and "g" selects Google.
     */
    private String addType = "";
    private String liveSupportNumber = "";
    private String enableFBBanner = "";
    /**
     * Only "t", in either case, enables the interstitial; any other value leaves it off.
     */
    private String enableInterstitial = "";
    private String gBannerId = "";
    /**
     * RootActivity passes this as the ad unit id of its Google interstitial.
     */
    private String gInterstitialId = "";
    private String fBannerId = "";
    private String fInterstitialId = "";
    private String showNotification = "";
    private String notificationTitile = "";
    private String notificationMessage = "";
    private String notificationButtonText = "";
    private String notificationActionURL = "";
    private String newAppPackage = "";
    private String migrationMessage = "";
    /**
     * Serves as the analytics pool id in RootActivity and as the pool id for the credentials of
     * crash reports.
     */
    private String poolID = "";
    /**
     * RootActivity passes this as the application id of the analytics session.
     */
    private String applicationARN = "";
    private String developerARN = "";

    /**
     * Returns "" until it is set, so case-folding it in RootActivity works on a fresh instance.
     */
    public String getAddType() {
        return addType;
    }

    public void setAddType(String addType) {
        this.addType = addType;
    }

    public void setLiveSupportNumber(String liveSupportNumber) {
        this.liveSupportNumber = liveSupportNumber;
    }

    public String getEnableFBBanner() {
        return enableFBBanner;
    }

    public void setEnableFBBanner(String enableFBBanner) {
        this.enableFBBanner = enableFBBanner;
    }

    public String getEnableInterstitial() {
        return enableInterstitial;
    }

    public void setEnableInterstitial(String enableInterstitial) {
        this.enableInterstitial = enableInterstitial;
    }

    public String getgBannerId() {
        return gBannerId;
    }

    public void setgBannerId(String gBannerId) {
        this.gBannerId = gBannerId;
    }

    public String getgInterstitialId() {
        return gInterstitialId;
    }

    public void setgInterstitialId(String gInterstitialId) {
        this.gInterstitialId = gInterstitialId;
    }

    public String getfBannerId() {
        return fBannerId;
    }

    public void setfBannerId(String fBannerId) {
        this.fBannerId = fBannerId;
    }

    public String getfInterstitialId() {
        return fInterstitialId;
    }

    public void setfInterstitialId(String fInterstitialId) {
        this.fInterstitialId = fInterstitialId;
    }

    public void setShowNotification(String showNotification) {
        this.showNotification = showNotification;
    }

    public void setNotificationTitile(String notificationTitile) {
        this.notificationTitile = notificationTitile;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public void setNotificationButtonText(String notificationButtonText) {
        this.notificationButtonText = notificationButtonText;
    }

    public void setNotificationActionURL(String notificationActionURL) {
        this.notificationActionURL = notificationActionURL;
    }

    public void setNewAppPackage(String newAppPackage) {
        this.newAppPackage = newAppPackage;
    }

    public void setMigrationMessage(String migrationMessage) {
        this.migrationMessage = migrationMessage;
    }

    public String getPoolID() {
        return poolID;
    }

    public void setPoolID(String poolID) {
        this.poolID = poolID;
    }

    public String getApplicationARN() {
        return applicationARN;
    }

    public void setApplicationARN(String applicationARN) {
        this.applicationARN = applicationARN;
    }

    public void setDeveloperARN(String developerARN) {
        this.developerARN = developerARN;
    }

    /**
     * The only reader of the fields that have no getter. Ids and messages appear in plain text.
     */
    @Override
    public String toString() {
        return "AppConfiguration{addType=" + addType + ", liveSupportNumber=" + liveSupportNumber
                + ", enableFBBanner=" + enableFBBanner + ", enableInterstitial=" + enableInterstitial
                + ", gBannerId=" + gBannerId + ", gInterstitialId=" + gInterstitialId
                + ", fBannerId=" + fBannerId + ", fInterstitialId=" + fInterstitialId
                + ", showNotification=" + showNotification + ", notificationTitile=" + notificationTitile
                + ", notificationMessage=" + notificationMessage + ", notificationButtonText=" + notificationButtonText
                + ", notificationActionURL=" + notificationActionURL + ", newAppPackage=" + newAppPackage
                + ", migrationMessage=" + migrationMessage + ", poolID=" + poolID
                + ", applicationARN=" + applicationARN + ", developerARN=" + developerARN + "}";
    }
}
