/*
 * Paging record used by the credit history and wallet detail data objects. The four ints default
 * to 0 and are stored as given, so totalPage is never derived here from totalCount and pageSize.
 */
package com.obroro.qfqbike.model;

import java.io.Serializable;

/*
分页信息
 */

public class Page implements Serializable {

    private int pageIndex;
    private int pageSize;
    private int totalCount;
    private int totalPage;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
