/*
 * Merges one program's details with a single info entry into one flat Parcelable.
 * setTVUTProgramData copies the program fields from a TVUTData. clearInfoData wipes the info part
 * so the same object can be reused with the program part kept. Parcelling writes the program
 * fields, then the info fields, then bookmarkDate, and the Parcel constructor reads them back in
 * that order.
 */
package kr.co.branetor.tvut.item;

import android.os.Parcel;
import android.os.Parcelable;

public class TVUTInfoItem implements Parcelable {
    /**
     * Declared as long here, whereas TVUTData.historyKey is an int, so it is written and read with
     * writeLong/readLong.
     */
    public long historyKey;
    public String sessionId;
    public String programId;
    public String programTitle;
    public String programGenre;
    public int programDuration;
    public int programRecogSpot;
    public String programHomePage;
    public String programHashTag;
    public String programRecogForm;
    public String programChannel;
    public long programRecogDate;
    public String programMainImage;
    public String popupJsonString;

    public String infoName;
    public String infoType;
    public String infoUrl;
    public String infoImgUrl;
    public String infoJsonString;
    public int isPopup;
    public int infoId;
    public long bookmarkDate = 0;

    public TVUTInfoItem() {}

    /**
     * Program fields come first (channel right after title), then isPopup, infoId, historyKey, the
     * five info strings and bookmarkDate, in the same order writeToParcel uses.
     */
    public TVUTInfoItem(final Parcel source) {
        super();
        sessionId = source.readString();
        programId = source.readString();
        programTitle = source.readString();
        programChannel = source.readString();
        programDuration = source.readInt();
        programRecogSpot = source.readInt();
        programHomePage = source.readString();
        programHashTag = source.readString();
        programRecogDate = source.readLong();
        programMainImage = source.readString();
        programGenre = source.readString();
        programRecogForm = source.readString();
        popupJsonString = source.readString();

        isPopup = source.readInt();
        infoId = source.readInt();
        historyKey = source.readLong();
        infoName = source.readString();
        infoType = source.readString();
        infoUrl = source.readString();
        infoImgUrl = source.readString();
        infoJsonString = source.readString();

        bookmarkDate = source.readLong();
    }

    /**
     * Copies the thirteen program-level fields by reference. It does not copy historyKey,
     * programPopupPage or any popup list, and it dereferences tvutData without a null check.
     */
    public void setTVUTProgramData(TVUTData tvutData) {
        sessionId = tvutData.sessionId;
        programId = tvutData.programId;
        programTitle = tvutData.programTitle;
        programGenre = tvutData.programGenre;
        programDuration = tvutData.programDuration;
        programRecogSpot = tvutData.programRecogSpot;
        programHomePage = tvutData.programHomePage;
        programHashTag = tvutData.programHashTag;
        programRecogForm = tvutData.programRecogForm;
        programChannel = tvutData.programChannel;
        programRecogDate = tvutData.programRecogDate;
        programMainImage = tvutData.programMainImage;
        popupJsonString = tvutData.popupJsonString;
    }

    /**
     * Resets the info strings, bookmarkDate and popupJsonString. Program fields, isPopup, infoId
     * and historyKey keep their values.
     */
    public void clearInfoData() {
        infoName = null;
        infoType = null;
        infoUrl = null;
        infoImgUrl = null;
        infoJsonString = null;
        bookmarkDate = 0;
        popupJsonString = null;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Program block, then info block, then bookmarkDate; the Parcel constructor reads against
        // this sequence.
        dest.writeString(sessionId);
        dest.writeString(programId);
        dest.writeString(programTitle);
        dest.writeString(programChannel);
        dest.writeInt(programDuration);
        dest.writeInt(programRecogSpot);
        dest.writeString(programHomePage);
        dest.writeString(programHashTag);
        dest.writeLong(programRecogDate);
        dest.writeString(programMainImage);
        dest.writeString(programGenre);
        dest.writeString(programRecogForm);
        dest.writeString(popupJsonString);

        dest.writeInt(isPopup);
        dest.writeInt(infoId);
        dest.writeLong(historyKey);
        dest.writeString(infoName);
        dest.writeString(infoType);
        dest.writeString(infoUrl);
        dest.writeString(infoImgUrl);
        dest.writeString(infoJsonString);

        dest.writeLong(bookmarkDate);
    }


    public static final Creator<TVUTInfoItem> CREATOR = new Creator<TVUTInfoItem>() {
        public TVUTInfoItem createFromParcel(final Parcel source) {
            return new TVUTInfoItem(source);
        }

        public TVUTInfoItem[] newArray(final int size) {
            return new TVUTInfoItem[size];
        }
    };
}
