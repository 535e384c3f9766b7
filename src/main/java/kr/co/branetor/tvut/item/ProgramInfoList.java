/*
 * Holds an event URL, a status code and a message together with a list of ProgramInfo entries, and
 * can be sent in a Parcel. The list starts null and is created on the first addProgramInfo call;
 * size() treats a null list as empty. After a round trip through a Parcel the list is never null,
 * because the Parcel constructor creates it before filling it.
 */
package kr.co.branetor.tvut.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * program Code List
 */
public class ProgramInfoList implements Parcelable {
    private String eventUrl;
    private String statusCode;
    private String message;
    private ArrayList<ProgramInfo> programIds;

    public ProgramInfoList() {
    }

    public ProgramInfoList(String eventUrl, String statusCode, String message) {
        this.eventUrl = eventUrl;
        this.statusCode = statusCode;
        this.message = message;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the internal list itself, which may be null; changes made to it change this object.
     */
    public ArrayList<ProgramInfo> getProgramInfoList() {
        return programIds;
    }

    public void setProgramInfoList(ArrayList<ProgramInfo> programIds) {
        this.programIds = programIds;
    }

    /**
     * Example: on a new object, the first call creates the list and size() goes from 0 to 1.
     */
    public void addProgramInfo(ProgramInfo programInfo) {
        if (programIds == null) {
            programIds = new ArrayList<>();
        }

        programIds.add(programInfo);
    }

    public int size() {
        if (programIds != null)
            return programIds.size();
        else
            return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ProgramInfoList(Parcel parcel) {
        eventUrl = parcel.readString();
        statusCode = parcel.readString();
        message = parcel.readString();
        // readTypedList fills an existing list, so the list is created first; its entries are
        // built with ProgramInfo.CREATOR.
        programIds = new ArrayList<ProgramInfo>();
        parcel.readTypedList(programIds, ProgramInfo.CREATOR) ;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(eventUrl);
        parcel.writeString(statusCode);
        parcel.writeString(message);
        // Each entry is written through ProgramInfo.writeToParcel.
        parcel.writeTypedList(programIds);
    }

    public static final Parcelable.Creator<ProgramInfoList> CREATOR
            = new Parcelable.Creator<ProgramInfoList>() {
        public ProgramInfoList createFromParcel(Parcel in) {
            return new ProgramInfoList(in);
        }

        public ProgramInfoList[] newArray(int size) {
            return new ProgramInfoList[size];
        }
    };
}
