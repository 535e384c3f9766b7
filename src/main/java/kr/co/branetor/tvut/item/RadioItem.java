/*
 * Holds four strings for a radio entry: duration, title, on-air date and artist. It can be sent in
 * a Parcel. All four are kept as text, and nothing here parses the duration or the date.
 */
package kr.co.branetor.tvut.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Radio info item
 */
public class RadioItem implements Parcelable {
    private String duration;
    private String title;
    private String onAirDate;
    private String artist;

    /**
     * The fields stay null until their setters run.
     */
    public RadioItem() {}

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOnAirDate() {
        return onAirDate;
    }

    public void setOnAirDate(String onAirDate) {
        this.onAirDate = onAirDate;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the writeToParcel order: duration, title, on-air date, artist. Swapping two
     * lines on one side would swap those fields without error, since all four are strings.
     */
    public RadioItem(Parcel parcel) {
        duration = parcel.readString();
        title = parcel.readString();
        onAirDate = parcel.readString();
        artist = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(duration);
        parcel.writeString(title);
        parcel.writeString(onAirDate);
        parcel.writeString(artist);
    }

    /**
     * Needed for reading items back from a Parcel; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<RadioItem> CREATOR
            = new Parcelable.Creator<RadioItem>() {
        public RadioItem createFromParcel(Parcel in) {
            return new RadioItem(in);
        }

        public RadioItem[] newArray(int size) {
            return new RadioItem[size];
        }
    };
}
