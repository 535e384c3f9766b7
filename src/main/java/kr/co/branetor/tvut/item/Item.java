package kr.co.branetor.tvut.item;

/**
 * History Section interface
 */
public interface Item {
    /**
     * True marks a section header row rather than a data row; HistoryItem and LBSItem always
     * return false.
     */
    public boolean isSection();
}
