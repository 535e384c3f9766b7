/*
 * List entry that carries only a title and always reports itself as a section, which the list
 * click handlers use to skip it.
 */
package kr.co.branetor.tvut.item;

/**
 * 목록의 구분(카테고리) 헤더 item
 */
public class SectionItem implements Item {
    private String title;

    public SectionItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
