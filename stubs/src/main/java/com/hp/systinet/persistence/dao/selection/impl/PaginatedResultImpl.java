// Stand-in for the host platform's paged query result. The in-memory host does not page, so only
// the records are kept.
package com.hp.systinet.persistence.dao.selection.impl;

import com.hp.systinet.persistence.dao.selection.PaginatedResult;
import com.hp.systinet.persistence.dao.selection.Pagination;

import java.util.List;

public class PaginatedResultImpl<E> implements PaginatedResult<E> {
    private final List<E> records;

    public PaginatedResultImpl(List<E> records, int totalCount, Pagination pagination) {
        this.records = records;
    }

    public List<E> getRecords() {
        return records;
    }
}
