/*
 * A flat Parcelable record for one info entry. It carries keys, a popup flag, descriptive strings,
 * an embedded JSON string and a bookmark time, and its Parcel constructor reads the fields back in
 * the order writeToParcel writes them.
 */
package kr.co.branetor.tvut.item;

import android.os.Parcel;
import android.os.Parcelable;

public class TVUTInfoData implements Parcelable {
    public int infoKey;
    public int historyKey;
    public String title;
    public String name;
    public int infoId;
    public String type;
    public String url;
    public String imgUrl;
    public String jsonString;
    public int isPopup;

    public long bookmarkDate = 0;
    public String genre;

    public TVUTInfoData() {}

    /**
     * Read order: infoKey, historyKey, isPopup, infoId, then seven strings with genre fourth, then
     * bookmarkDate. Any change here must be made in writeToParcel as well.
     */
    public TVUTInfoData(final Parcel source) {
        super();
        infoKey = source.readInt();
        historyKey = source.readInt();
        isPopup = source.readInt();
        infoId = source.readInt();
        title = source.readString();
        name = source.readString();
        type = source.readString();
        genre = source.readString();
        url = source.readString();
        imgUrl = source.readString();
        jsonString = source.readString();

        bookmarkDate = source.readLong();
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
        // Ints first, strings next, the long last. The Parcel constructor depends on this exact
        // sequence.
        dest.writeInt(infoKey);
        dest.writeInt(historyKey);
        dest.writeInt(isPopup);
        dest.writeInt(infoId);
        dest.writeString(title);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(genre);
        dest.writeString(url);
        dest.writeString(imgUrl);
        dest.writeString(jsonString);

        dest.writeLong(bookmarkDate);
    }


    public static final Creator<TVUTInfoData> CREATOR = new Creator<TVUTInfoData>() {
        public TVUTInfoData createFromParcel(final Parcel source) {
            return new TVUTInfoData(source);
        }

        public TVUTInfoData[] newArray(final int size) {
            return new TVUTInfoData[size];
        }
    };
}
