/*
 * Holds one LBS list entry: popup name, title and date strings, an add-info id and key, and a
 * nested TVUTData sub-item. Unlike HistoryItem it is not Parcelable, so it cannot be put in a
 * Bundle as it stands.
 */
package kr.co.branetor.tvut.item;

public class LBSItem implements Item {
    private String popupName;
    private String title;
    private String date;

    /**
     * The id is an int while the key is a long, so key values beyond the int range still fit.
     */
    private int addInfoId;
    private long addInfoKey;

    private TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem tvutItem;

    public String getPopupName() {
        return popupName;
    }

    public void setPopupName(String popupName) {
        this.popupName = popupName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem getTvutItem() {
        return tvutItem;
    }

    public void setTvutItem(TVUTData.TVUTLBS.TVUTLBSSub.TVUTLBSSubItem tvutItem) {
        this.tvutItem = tvutItem;
    }

    public int getAddInfoId() {
        return addInfoId;
    }

    public void setAddInfoId(int addInfoId) {
        this.addInfoId = addInfoId;
    }

    public long getAddInfoKey() {
        return addInfoKey;
    }

    public void setAddInfoKey(long addInfoKey) {
        this.addInfoKey = addInfoKey;
    }

    /**
     * Constant false: an LBSItem is never a section.
     */
    @Override
    public boolean isSection() {
        return false;
    }
}
