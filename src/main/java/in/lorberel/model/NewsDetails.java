/*
 * Extends ActiveAndroid's Model so rows can be saved and queried, and is Serializable so the paper
 * list can pass a whole row in an Intent extra. Field values come only from the full constructor.
 * Afterwards only the paper, the link and the favourite flag can be read, and only the favourite
 * flag can be changed.
 */
package in.lorberel.model;

import com.activeandroid.Model;

import java.io.Serializable;

/**
 * One news row of the sheet, in its column order: id, paper, link, five more text columns and a
 * number; then a note, the row's random UUID and whether the paper is a favourite.
 */
public class NewsDetails extends Model implements Serializable {
    private int mNewsId;
    /**
     * The paper list groups rows by this exact string, so a difference in case or spacing gives a
     * separate entry.
     */
    private String mPaper;
    private String mLink1;
    private String mField3;
    private String mField4;
    private String mField5;
    private String mField6;
    private String mField7;
    private int mNumber;
    private String mNote;
    private String mUUID;
    /**
     * Sorts favourites first in the paper list and adds the star to their row.
     */
    private boolean mIsFav;

    /**
     * Used when query results are turned into objects; it leaves every field at its default.
     */
    public NewsDetails() {
        super();
    }

    public NewsDetails(int mNewsId, String mPaper, String mLink1, String mField3, String mField4, String mField5,
                       String mField6, String mField7, int mNumber, String mNote, String mUUID, boolean mIsFav) {
        super();
        this.mNewsId = mNewsId;
        this.mPaper = mPaper;
        this.mLink1 = mLink1;
        this.mField3 = mField3;
        this.mField4 = mField4;
        this.mField5 = mField5;
        this.mField6 = mField6;
        this.mField7 = mField7;
        this.mNumber = mNumber;
        this.mNote = mNote;
        this.mUUID = mUUID;
        this.mIsFav = mIsFav;
    }

    public String getmPaper() {
        return mPaper;
    }

    public String getmLink1() {
        return mLink1;
    }

    public boolean ismIsFav() {
        return mIsFav;
    }

    /**
     * Changes only the object in memory; the row in the database stays as it was until it is
     * saved.
     */
    public void setmIsFav(boolean mIsFav) {
        this.mIsFav = mIsFav;
    }

    @Override
    public String toString() {
        return "NewsDetails{mNewsId=" + mNewsId + ", mPaper=" + mPaper + ", mLink1=" + mLink1
                + ", mField3=" + mField3 + ", mField4=" + mField4 + ", mField5=" + mField5
                + ", mField6=" + mField6 + ", mField7=" + mField7 + ", mNumber=" + mNumber
                + ", mNote=" + mNote + ", mUUID=" + mUUID + ", mIsFav=" + mIsFav + "}";
    }
}
