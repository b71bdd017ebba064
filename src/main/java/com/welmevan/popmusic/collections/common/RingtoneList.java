package com.welmevan.popmusic.collections.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ArrayList that also hands out fixed-size pages of its contents, in order, through
 * loadNextPage.
 */
public class RingtoneList<E> extends ArrayList<E> {

    private int pageSize = AppLogger.defaultPageSize;

    /**
     * -1 means not yet computed; getPageCount fills it in lazily.
     */
    private int pageCount = -1;

    private int currentPage = 0;

    private int handedOut = 0;

    public RingtoneList(List<E> list) {
        if (list != null) {
            addAll(list);
            // Ceiling division: 45 items with a page size of 20 give 3 pages.
            this.pageCount = size() / getPageSize();
            if (size() % getPageSize() > 0) {
                this.pageCount++;
            }
        }
        AppLogger.logDebug("maxPage: " + this.pageCount);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection) {
        super.addAll(collection);
        this.pageCount = size() / getPageSize();
        if (size() % getPageSize() > 0) {
            this.pageCount++;
        }
        return true;
    }

    public int getPageCount() {
        if (this.pageCount == -1) {
            this.pageCount = size() / getPageSize();
            if (size() % getPageSize() > 0) {
                this.pageCount++;
            }
        }
        return this.pageCount;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * True while items are left that no page has handed out, also ones added after the last page.
     */
    public boolean hasMorePages() {
        return this.handedOut < size();
    }

    public boolean isPaged() {
        return this.pageSize > 0;
    }

    /**
     * Each page is handed out once. With 45 items and a page size of 20, calls return items 0–19,
     * 20–39, then 40–44. Once every item is handed out the range is empty and an empty list is
     * returned; items added later start the next page. An unpaged list returns a full copy
     * without advancing.
     */
    public List<E> loadNextPage() {
        if (!isPaged()) {
            return new ArrayList(this);
        }
        int from = this.handedOut;
        int to = from + this.pageSize;
        if (to > size()) {
            to = size();
        }
        this.handedOut = to;
        AppLogger.logDebug("load Next from: " + from + " to: " + to);
        this.currentPage = this.currentPage + 1;
        // Turn the exclusive end index into an inclusive one.
        to--;
        List<E> page = new ArrayList<>();
        while (from <= to) {
            page.add(get(from));
            from++;
        }
        return page;
    }

    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        return super.subList(fromIndex, toIndex);
    }
}
