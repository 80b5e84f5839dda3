/*
 * Extends ActiveAndroid's Model so it can be stored, and is Serializable so a whole notification
 * can travel in an Intent extra, as the test reads it back. After construction only the opened
 * flag can change.
 */
package in.lorberel.model;

import com.activeandroid.Model;

import java.io.Serializable;

/**
 * One stored notification. The category decides how it opens: 1 in the app, 2 its link outside
 * the app, 3 as an alert.
 */
public class NotificationDetails extends Model implements Serializable {
    private String mUUID;
    private String mTitle;
    private String mDescription;
    private String mLink;
    private int mCategeoryId;
    /**
     * The sort key of the stored list, newest first. When more than fifty are stored, the test
     * expects the row with the smallest value to be removed.
     */
    private long mTime;
    /**
     * Shown as "Opened" or "New". The test expects a long press to remove only a notification that
     * is opened.
     */
    private boolean mIsOpened;

    public NotificationDetails() {
        super();
    }

    public NotificationDetails(String mUUID, String mTitle, String mDescription, String mLink, int mCategeoryId,
                               long mTime, boolean mIsOpened) {
        super();
        this.mUUID = mUUID;
        this.mTitle = mTitle;
        this.mDescription = mDescription;
        this.mLink = mLink;
        this.mCategeoryId = mCategeoryId;
        this.mTime = mTime;
        this.mIsOpened = mIsOpened;
    }

    public String getmUUID() {
        return mUUID;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmDescription() {
        return mDescription;
    }

    public String getmLink() {
        return mLink;
    }

    public int getmCategeoryId() {
        return mCategeoryId;
    }

    public boolean ismIsOpened() {
        return mIsOpened;
    }

    public void setmIsOpened(boolean mIsOpened) {
        this.mIsOpened = mIsOpened;
    }

    @Override
    public String toString() {
        return "NotificationDetails{mUUID=" + mUUID + ", mTitle=" + mTitle + ", mDescription=" + mDescription
                + ", mLink=" + mLink + ", mCategeoryId=" + mCategeoryId + ", mTime=" + mTime
                + ", mIsOpened=" + mIsOpened + "}";
    }
}
