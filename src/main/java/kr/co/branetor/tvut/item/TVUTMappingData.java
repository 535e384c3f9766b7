/*
 * Binds a start and end time to one popup entry (URL, SNS or location) and records which kind was
 * set last in mappingType. Each setter stores its entry and overwrites the type code but leaves
 * the other two references as they were. Parcelling writes the times and type, then all three
 * references, with unset ones written as null markers.
 */
package kr.co.branetor.tvut.item;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class TVUTMappingData implements Parcelable {
    /**
     * Type codes 1 to 3; 0 means no setter has been called yet.
     */
    public static final int MAPPING_URL = 0x00000001;
    public static final int MAPPING_SNS = 0x00000002;
    public static final int MAPPING_LBS = 0x00000003;

    private int startTime;
    private int endTime;

    private TVUTData.TVUTUrl tvutURL;
    private TVUTData.TVUTSNS tvutSNS;
    private TVUTData.TVUTLBS tvutLBS;

    /**
     * Holds the code of the most recent setTvut call. For example, calling setTvutURL and then
     * setTvutSNS leaves MAPPING_SNS while tvutURL stays non-null.
     */
    private int mappingType;

    public TVUTMappingData() {
        mappingType = 0;
    }

    /**
     * Reads the two times and the type, then the three nested entries in LBS, URL, SNS order; any
     * of them may come back null.
     */
    public TVUTMappingData(final Parcel source) {
        super();
        startTime = source.readInt();
        endTime = source.readInt();
        mappingType = source.readInt();
        tvutLBS = source.readParcelable(TVUTData.TVUTLBS.class.getClassLoader());
        tvutURL = source.readParcelable(TVUTData.TVUTUrl.class.getClassLoader());
        tvutSNS = source.readParcelable(TVUTData.TVUTSNS.class.getClassLoader());
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int time) {
        startTime = time;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int time) {
        endTime = time;
    }

    public int getMappingType() {
        return mappingType;
    }

    //////////////////////////////////
    ////// TVUT LBS Mapping //////////
    //////////////////////////////////
    public TVUTData.TVUTLBS getTvutLBS() {
        return tvutLBS;
    }

    /**
     * Sets both the LBS reference and the type code. The URL and SNS references are not cleared.
     */
    public void setTvutLBS(final TVUTData.TVUTLBS data) {
        tvutLBS = data;
        mappingType = MAPPING_LBS;
    }




    //////////////////////////////////
    ////// TVUT URL Mapping //////////
    //////////////////////////////////
    public TVUTData.TVUTUrl getTvutURL() {
        return tvutURL;
    }

    public void setTvutURL(final TVUTData.TVUTUrl data) {
        tvutURL = data;
        mappingType = MAPPING_URL;
    }

    //////////////////////////////////
    ////// TVUT SNS Mapping //////////
    //////////////////////////////////
    public TVUTData.TVUTSNS getTvutSNS() {
        return tvutSNS;
    }

    public void setTvutSNS(final TVUTData.TVUTSNS data) {
        tvutSNS = data;
        mappingType = MAPPING_SNS;
    }

    /**
     * True when at least one of the three references is non-null, regardless of mappingType.
     */
    public boolean haveMappingData() {
        return (tvutLBS != null || tvutURL != null || tvutSNS != null) ? true : false;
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

        // Writes the nested entries in the same LBS, URL, SNS order the Parcel constructor reads.
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(mappingType);
        dest.writeParcelable(tvutLBS, flags);
        dest.writeParcelable(tvutURL, flags);
        dest.writeParcelable(tvutSNS, flags);
    }

    public static final Creator<TVUTMappingData> CREATOR = new Creator<TVUTMappingData>() {
        public TVUTMappingData createFromParcel(final Parcel source) {
            return new TVUTMappingData(source);
        }

        public TVUTMappingData[] newArray(final int size) {
            return new TVUTMappingData[size];
        }
    };
}
