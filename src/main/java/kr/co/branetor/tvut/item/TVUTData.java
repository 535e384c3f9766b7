/*
 * Holds one recognized program's details plus three lists of popup entries (URL, SNS and location
 * based), and carries the whole tree across Android Parcels. Each nested entry type, and the
 * location sub-tree below it, implements Parcelable itself. writeToParcel writes the outer scalar
 * fields and then each list with writeTypedList. The Parcel constructor reads them back in the
 * same order through each nested CREATOR. The list fields are public and callers may replace or
 * null them, so the size helper and the add methods both tolerate a null list.
 */
package kr.co.branetor.tvut.item;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class TVUTData implements Parcelable {
    public static final int TYPE_URL = 0;
    public static final int TYPE_SNS = 1;
    public static final int TYPE_LBS = 2;

    public String sessionId;
    public int historyKey;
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
    public String programPopupPage;
    public String popupJsonString;

    /**
     * Both constructors start these lists empty, and the Parcel constructor refills them in URL,
     * SNS, LBS order to match writeToParcel.
     */
    public ArrayList<TVUTUrl> urlArray;
    public ArrayList<TVUTSNS> snsArray;
    public ArrayList<TVUTLBS> lbsArray;

    public TVUTData() {
        urlArray = new ArrayList<>();
        snsArray = new ArrayList<>();
        lbsArray = new ArrayList<>();
    }

    /**
     * Sums the three list sizes and counts a null list as zero. For example, two URL entries, one
     * SNS entry and a null LBS list give 2 + 1 + 0 = 3.
     */
    public int getTVUTPopupListSize() {
        int nSize = 0;

        if (urlArray != null)
            nSize += urlArray.size();
        if (snsArray != null)
            nSize += snsArray.size();
        if (lbsArray != null)
            nSize += lbsArray.size();

        return nSize;
    }

    public void addUrlData(TVUTUrl data) {
        // Recreates the list when a caller has nulled the public field, so adding never throws on
        // a null list.
        if (urlArray == null)
            urlArray = new ArrayList<>();

        urlArray.add(data);
    }

    public void addSNSData(TVUTSNS data) {
        if(snsArray == null)
            snsArray = new ArrayList<>();

        snsArray.add(data);
    }

    public void addLBSData(TVUTLBS data) {
        if(lbsArray == null)
            lbsArray = new ArrayList<>();

        lbsArray.add(data);
    }

    /**
     * One URL popup entry. Its Parcel constructor must read fields in exactly the order
     * writeToParcel writes them; reordering either side shifts every later value.
     */
    public static class TVUTUrl implements Parcelable {
        public int urlKey;
        public int priority;
        public String popupname;
        public String url;
        public int id;
        public int isPOPUP;
        public int historyKey;

        public String genre;
        public long bookmarkDate = 0;

        public TVUTUrl() {}

        /**
         * Leaves urlKey and genre at their defaults (0 and null) and bookmarkDate at 0.
         */
        public TVUTUrl(int nPriority, String szTitle, String szUrl, int nId, int nHistoryKey, int nIsPOPUP) {
            super();
            priority = nPriority;
            popupname = szTitle;
            url = szUrl;
            id = nId;
            historyKey = nHistoryKey;
            isPOPUP = nIsPOPUP;
        }

        /**
         * Reads the five ints first, then the three strings, then the long, mirroring
         * writeToParcel.
         */
        public TVUTUrl(final Parcel source) {
            super();
            urlKey = source.readInt();
            priority = source.readInt();
            id = source.readInt();
            historyKey = source.readInt();
            isPOPUP = source.readInt();
            popupname = source.readString();
            url = source.readString();
            genre = source.readString();
            bookmarkDate = source.readLong();
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable#describeContents()
         */
        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported; the same holds
            // for every describeContents in these classes.
            return 0;
        }

        /* (non-Javadoc)
         * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(urlKey);
            dest.writeInt(priority);
            dest.writeInt(id);
            dest.writeInt(historyKey);
            dest.writeInt(isPOPUP);
            dest.writeString(popupname);
            dest.writeString(url);
            dest.writeString(genre);
            dest.writeLong(bookmarkDate);
        }


        /**
         * Android unmarshals through this static field, which must be named CREATOR; newArray only
         * allocates an empty typed array.
         */
        public static final Creator<TVUTUrl> CREATOR = new Creator<TVUTUrl>() {
            public TVUTUrl createFromParcel(final Parcel source) {
                return new TVUTUrl(source);
            }

            public TVUTUrl[] newArray(final int size) {
                return new TVUTUrl[size];
            }
        };
    }

    /**
     * One SNS popup entry, with imageName in place of a URL. Its parcel order interleaves strings
     * and ints differently from the URL entry, so each class must stay consistent only with
     * itself.
     */
    public static class TVUTSNS implements Parcelable {
        public int snsKey;
        public int priority;
        public String popupname;
        public int id;
        public String imageName;
        public int isPOPUP;
        public int historyKey;

        public String genre;
        public long  bookmarkDate = 0;

        public TVUTSNS() {}

        /**
         * Read order: snsKey, priority, popupname, id, imageName, historyKey, isPOPUP, genre,
         * bookmarkDate, the same sequence writeToParcel uses.
         */
        public TVUTSNS(final Parcel source) {
            super();
            snsKey = source.readInt();
            priority = source.readInt();
            popupname = source.readString();
            id = source.readInt();
            imageName = source.readString();
            historyKey = source.readInt();
            isPOPUP = source.readInt();
            genre = source.readString();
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
            dest.writeInt(snsKey);
            dest.writeInt(priority);
            dest.writeString(popupname);
            dest.writeInt(id);
            dest.writeString(imageName);
            dest.writeInt(historyKey);
            dest.writeInt(isPOPUP);
            dest.writeString(genre);
            dest.writeLong(bookmarkDate);
        }


        public static final Creator<TVUTSNS> CREATOR = new Creator<TVUTSNS>() {
            public TVUTSNS createFromParcel(final Parcel source) {
                return new TVUTSNS(source);
            }

            public TVUTSNS[] newArray(final int size) {
                return new TVUTSNS[size];
            }
        };
    }

    /**
     * One location-based popup entry, which also holds an optional nested TVUTLBSSub tree that is
     * written inside this entry's own parcel data.
     */
    public static class TVUTLBS implements Parcelable {
        public int priority;
        public long locationKey;
        public String popupname;
        public int id;
        public String jsonString;
        public int isPOPUP;
        public int historyKey;

        public String genre;
        public long  bookmarkDate = 0;

        /**
         * May be null. writeParcelable records a null marker for it, and readParcelable then
         * yields null, so an absent sub-tree round-trips as null.
         */
        public TVUTLBSSub lbsItems;

        /**
         * A titled group of location items. Its items travel as a typed list after the title and
         * titleKey.
         */
        public static class TVUTLBSSub implements Parcelable {
            public String title;
            public int titleKey;

            /**
             * A single place with contact details and coordinates, written as flat strings and
             * floats.
             */
            public static class TVUTLBSSubItem implements Parcelable {
                public String locationName;
                public String telephonNum;
                public String address;
                /**
                 * 360 lies outside both the latitude range (−90 to 90) and the longitude range
                 * (−180 to 180), so the default cannot match a real position.
                 */
                public float latitude = 360;
                public float longitude = 360;
                public String info;
                public String imageUrl;

                public TVUTLBSSubItem() {}

                /**
                 * Order: three strings, two floats, then two strings, matching writeToParcel.
                 */
                public TVUTLBSSubItem(Parcel source) {
                    super();
                    locationName = source.readString();
                    telephonNum = source.readString();
                    address = source.readString();
                    latitude = source.readFloat();
                    longitude = source.readFloat();
                    info = source.readString();
                    imageUrl = source.readString();
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(locationName);
                    dest.writeString(telephonNum);
                    dest.writeString(address);
                    dest.writeFloat(latitude);
                    dest.writeFloat(longitude);
                    dest.writeString(info);
                    dest.writeString(imageUrl);
                }

                public static final Creator<TVUTLBSSubItem> CREATOR = new Creator<TVUTLBSSubItem>() {
                    public TVUTLBSSubItem createFromParcel(final Parcel source) {
                        return new TVUTLBSSubItem(source);
                    }

                    public TVUTLBSSubItem[] newArray(final int size) {
                        return new TVUTLBSSubItem[size];
                    }
                };
            }

            public ArrayList<TVUTLBSSubItem> itemArray;

            public TVUTLBSSub() {
                itemArray = new ArrayList<>();
            }

            /**
             * The list is created before readTypedList, because that call fills an existing list
             * rather than returning a new one.
             */
            public TVUTLBSSub(Parcel source) {
                super();
                title = source.readString();
                titleKey = source.readInt();
                itemArray = new ArrayList<>();
                source.readTypedList(itemArray, TVUTLBSSubItem.CREATOR);
            }

            /**
             * Recreates the list if a caller nulled the public field.
             */
            public void addTVUTLBSSubItem(TVUTLBSSubItem item) {
                if(itemArray == null)
                    itemArray = new ArrayList<>();
                itemArray.add(item);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(title);
                dest.writeInt(titleKey);
                // Each item is written through its own writeToParcel and read back through
                // TVUTLBSSubItem.CREATOR.
                dest.writeTypedList(itemArray);
            }

            public static final Creator<TVUTLBSSub> CREATOR = new Creator<TVUTLBSSub>() {
                public TVUTLBSSub createFromParcel(final Parcel source) {
                    return new TVUTLBSSub(source);
                }

                public TVUTLBSSub[] newArray(final int size) {
                    return new TVUTLBSSub[size];
                }
            };
        }

        public TVUTLBS() {}

        /**
         * The nested sub-tree is read between historyKey and isPOPUP, the same position
         * writeToParcel gives it, so all later fields stay aligned.
         */
        public TVUTLBS(final Parcel source) {
            super();
            priority = source.readInt();
            locationKey = source.readLong();
            popupname = source.readString();
            id = source.readInt();
            jsonString = source.readString();
            historyKey = source.readInt();
            // The class loader lets the Parcel resolve the concrete class name stored with the
            // nested object.
            lbsItems = source.readParcelable(TVUTLBSSub.class.getClassLoader());
            isPOPUP = source.readInt();
            genre = source.readString();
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
            dest.writeInt(priority);
            dest.writeLong(locationKey);
            dest.writeString(popupname);
            dest.writeInt(id);
            dest.writeString(jsonString);
            dest.writeInt(historyKey);
            // Writes the nested object's class name and then its fields, using the same flags
            // passed to this method.
            dest.writeParcelable(lbsItems, flags);
            dest.writeInt(isPOPUP);
            dest.writeString(genre);
            dest.writeLong(bookmarkDate);
        }


        public static final Creator<TVUTLBS> CREATOR = new Creator<TVUTLBS>() {
            public TVUTLBS createFromParcel(final Parcel source) {
                return new TVUTLBS(source);
            }

            public TVUTLBS[] newArray(final int size) {
                return new TVUTLBS[size];
            }
        };
    }

    /**
     * Reads the program fields in the writeToParcel order (channel comes right after title, and
     * genre after the main image), then the three lists. Each list gets a fresh ArrayList for
     * readTypedList to fill.
     */
    public TVUTData(final Parcel source) {
        super();
        sessionId = source.readString();
        historyKey = source.readInt();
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
        programPopupPage = source.readString();
        popupJsonString = source.readString();
        urlArray = new ArrayList<>();
        source.readTypedList(urlArray, TVUTUrl.CREATOR);
        snsArray = new ArrayList<>();
        source.readTypedList(snsArray, TVUTSNS.CREATOR);
        lbsArray = new ArrayList<>();
        source.readTypedList(lbsArray, TVUTLBS.CREATOR);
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
        // Writes scalar fields first and the lists last; this sequence is the contract the Parcel
        // constructor reads against.
        dest.writeString(sessionId);
        dest.writeInt(historyKey);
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
        dest.writeString(programPopupPage);
        dest.writeString(popupJsonString);
        // Each list element is written through its own writeToParcel, with no per-element class
        // name.
        dest.writeTypedList(urlArray);
        dest.writeTypedList(snsArray);
        dest.writeTypedList(lbsArray);
    }


    /**
     * Required by the Parcelable contract; it rebuilds the whole tree, lists included, through the
     * Parcel constructor.
     */
    public static final Creator<TVUTData> CREATOR = new Creator<TVUTData>() {
        public TVUTData createFromParcel(final Parcel source) {
            return new TVUTData(source);
        }

        public TVUTData[] newArray(final int size) {
            return new TVUTData[size];
        }
    };
}
