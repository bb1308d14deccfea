// Stand-in for the host platform's paged query result.
package com.hp.systinet.persistence.dao.selection;

import java.util.List;

public interface PaginatedResult<E> {
    List<E> getRecords();
}
