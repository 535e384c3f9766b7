/*
 * Carries one history entry: program title and channel, a recognition time, image and link
 * strings, a popup JSON string, a genre code, three TVUTData parts, and share and image-loaded
 * flags. It is filled through setters or rebuilt from a Parcel, and it reports itself as a
 * non-section Item. writeToParcel and the Parcel constructor must handle the fields in the same
 * order and encoding, because a Parcel carries no field names.
 */
package kr.co.branetor.tvut.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * tvut history item
 */
public class HistoryItem implements Item, Parcelable {
    /**
     * Integer genre codes 0 through 5; the string constants below cover all of them except
     * GENRE_ALL.
     */
    public static final int GENRE_ALL = 0;
    public static final int GENRE_DRAMA = 1;
    public static final int GENRE_SISA = 2;
    public static final int GENRE_ENT = 3;
    public static final int GENRE_RADIO = 4;
    public static final int GENRE_OTHER = 5;

    public static final String STR_GENRE_DRAMA = "drama";
    public static final String STR_GENRE_SISA = "sisa";
    public static final String STR_GENRE_ENT = "ent";
    public static final String STR_GENRE_RADIO = "radio";
    public static final String STR_GENRE_OTHER = "other";

    /**
     * These are written in the order key, genre, type, which is not their declaration order.
     */
    private int key;
    private int type;
    private int genre;
    /**
     * Set by activeShare() and cleared by inActiveShare(); false on a new item.
     */
    private boolean activeShare;
    private boolean loadedImage;

    private long programRecogDate;

    private String imageUrl;
    private String hashTag;
    private String url;

    private String programTitle;
    private String programChannel;
    private String popupJsonString;

    private TVUTData.TVUTUrl tvutUrl;
    private TVUTData.TVUTSNS tvutSNS;
    private TVUTData.TVUTLBS tvutLBS;

    public int getType() {
        return type;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGenre() {
        return genre;
    }

    public void setGenre(int genre) {
        this.genre = genre;
    }

    public void activeShare() {
        this.activeShare = true;
    }

    public void inActiveShare() {
        this.activeShare = false;
    }

    public boolean isActiveShare() {
        return activeShare;
    }

    public boolean isLoadedImage() {
        return loadedImage;
    }

    public void setLoadedImage(boolean loadedImage) {
        this.loadedImage = loadedImage;
    }

    public TVUTData.TVUTUrl getTvutUrl() {
        return tvutUrl;
    }

    public void setTvutUrl(TVUTData.TVUTUrl tvutUrl) {
        this.tvutUrl = tvutUrl;
    }

    public TVUTData.TVUTSNS getTvutSNS() {
        return tvutSNS;
    }

    public void setTvutSNS(TVUTData.TVUTSNS tvutSNS) {
        this.tvutSNS = tvutSNS;
    }

    public TVUTData.TVUTLBS getTvutLBS() {
        return tvutLBS;
    }

    public void setTvutLBS(TVUTData.TVUTLBS tvutLBS) {
        this.tvutLBS = tvutLBS;
    }

    public long getProgramRecogDate() {
        return programRecogDate;
    }

    public void setProgramRecogDate(long programRecogDate) {
        this.programRecogDate = programRecogDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public String getProgramChannel() {
        return programChannel;
    }

    public void setProgramChannel(String programChannel) {
        this.programChannel = programChannel;
    }

    public String getPopupJsonString() {
        return popupJsonString;
    }

    public void setPopupJsonString(String popupJsonString) {
        this.popupJsonString = popupJsonString;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: key, genre, two flag bytes, type,
     * the time as a long, six strings, then the three TVUTData parts. Moving a read here without
     * the matching write shifts every later field.
     */
    public HistoryItem(Parcel parcel) {
        key = parcel.readInt();
        genre = parcel.readInt();
        // Any nonzero byte reads as true; writeToParcel writes 1 or 0.
        activeShare = parcel.readByte() != 0;
        loadedImage = parcel.readByte() != 0;
        type = parcel.readInt();
        programRecogDate = parcel.readLong();
        imageUrl = parcel.readString();
        hashTag = parcel.readString();
        url = parcel.readString();

        programTitle = parcel.readString();
        programChannel = parcel.readString();
        popupJsonString = parcel.readString();

        // Each nested part is read with its own class loader so that its class can be found; a
        // null written by writeParcelable comes back as null.
        tvutUrl = parcel.readParcelable(TVUTData.TVUTUrl.class.getClassLoader());
        tvutSNS = parcel.readParcelable(TVUTData.TVUTSNS.class.getClassLoader());
        tvutLBS = parcel.readParcelable(TVUTData.TVUTLBS.class.getClassLoader());
    }

    /**
     * For building an item field by field through the setters.
     */
    public HistoryItem() {}

    /** Item */
    @Override
    public boolean isSection() {
        // Constant false: a HistoryItem is never a section in a list of Items.
        return false;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(key);
        parcel.writeInt(genre);
        // Booleans go out as single bytes, 1 for true and 0 for false.
        parcel.writeByte((byte) (activeShare ? 1 : 0));
        parcel.writeByte((byte) (loadedImage ? 1 : 0));
        parcel.writeInt(type);
        parcel.writeLong(programRecogDate);
        parcel.writeString(imageUrl);
        parcel.writeString(hashTag);
        parcel.writeString(url);
        parcel.writeString(programTitle);
        parcel.writeString(programChannel);
        parcel.writeString(popupJsonString);

        // flags is passed on so the nested parts are written under the same flags as this item.
        parcel.writeParcelable(tvutUrl, flags);
        parcel.writeParcelable(tvutSNS, flags);
        parcel.writeParcelable(tvutLBS, flags);
    }

    /**
     * Required by Parcelable for reading items back; createFromParcel delegates to the Parcel
     * constructor, and newArray makes typed arrays.
     */
    public static final Parcelable.Creator<HistoryItem> CREATOR
            = new Parcelable.Creator<HistoryItem>() {
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };
}
