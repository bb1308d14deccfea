// Stand-in for the host platform's paged query result: the records, the full count and the paging asked for.
package com.hp.systinet.persistence.dao.selection.impl;

import com.hp.systinet.persistence.dao.selection.PaginatedResult;
import com.hp.systinet.persistence.dao.selection.Pagination;

import java.util.List;

public class PaginatedResultImpl<E> implements PaginatedResult<E> {
    private final List<E> records;
    private final int totalCount;
    private final Pagination pagination;

    public PaginatedResultImpl(List<E> records, int totalCount, Pagination pagination) {
        this.records = records;
        this.totalCount = totalCount;
        this.pagination = pagination;
    }

    public List<E> getRecords() {
        return records;
    }
}
