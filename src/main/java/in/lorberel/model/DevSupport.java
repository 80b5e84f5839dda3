/*
 * Carries seven strings that are set only by the constructor and never changed. Helper builds the
 * object key from the app name, type and time, and the credentials from the pool id. The message
 * and the two extras travel only inside the JSON body.
 */
package in.lorberel.model;

/**
 * An error report for the developers, sent as JSON by Helper.devSupport with Cognito credentials
 * of its pool id.
 */
public class DevSupport {
    private String mAppName;
    private String mType;
    private String mMessage;
    /**
     * The crash handler stores milliseconds since the epoch as text here, and it becomes part of
     * the object key.
     */
    private String mTime;
    private String mExtra1;
    private String mExtra2;
    private String mPoolId;

    public DevSupport(String mAppName, String mType, String mMessage, String mTime, String mExtra1, String mExtra2,
                      String mPoolId) {
        this.mAppName = mAppName;
        this.mType = mType;
        this.mMessage = mMessage;
        this.mTime = mTime;
        this.mExtra1 = mExtra1;
        this.mExtra2 = mExtra2;
        this.mPoolId = mPoolId;
    }

    public String getmAppName() {
        return mAppName;
    }

    public String getmType() {
        return mType;
    }

    public String getmTime() {
        return mTime;
    }

    public String getmPoolId() {
        return mPoolId;
    }
}
