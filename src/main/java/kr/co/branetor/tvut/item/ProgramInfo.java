/*
 * Holds three strings, a program id, an episode and a program code, and can be sent in a Parcel.
 * Instances are filled by the three-argument constructor, by the setters or by the Parcel
 * constructor.
 */
package kr.co.branetor.tvut.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * program code => program_id
 */
public class ProgramInfo implements Parcelable {
    private String programId;
    private String episode;
    private String programCode;

    /**
     * Leaves all three fields null until they are set.
     */
    public ProgramInfo(){ }

    public ProgramInfo(String programId, String episode, String programCode) {
        this.programId = programId;
        this.episode = episode;
        this.programCode = programCode;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the writeToParcel order: id, then episode, then code. A null string written there
     * comes back as null.
     */
    public ProgramInfo(Parcel parcel) {
        programId = parcel.readString();
        episode = parcel.readString();
        programCode = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(programId);
        parcel.writeString(episode);
        parcel.writeString(programCode);
    }

    /**
     * Also used by ProgramInfoList to read its typed list back.
     */
    public static final Parcelable.Creator<ProgramInfo> CREATOR
            = new Parcelable.Creator<ProgramInfo>() {
        public ProgramInfo createFromParcel(Parcel in) {
            return new ProgramInfo(in);
        }

        public ProgramInfo[] newArray(int size) {
            return new ProgramInfo[size];
        }
    };
}
