/*
 * Mutable holder for one notice: its number, registration date, title and text, each set and read
 * through plain accessors.
 */
package kr.co.branetor.tvut.item;

/**
 * 공지사항 item (getNotice.do 의 noticeList, Gson)
 */
public class NoticeItem {
    /**
     * Starts at -1, so a notice whose number was never set reads -1 rather than 0.
     */
    private int no = -1;
    private String regDate;
    private String title;
    private String text;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
