/*
 * Wraps an optional link string; isLink is true only for a non-null, non-empty link.
 */
package kr.co.branetor.tvut.item;

/**
 * voiceTagSearchJson.do 응답 (Gson)
 */
public class SearchResult {
    private String link;

    public boolean isLink() {
        return link != null && link.length() > 0;
    }

    public String getLink() {
        return link;
    }
}
