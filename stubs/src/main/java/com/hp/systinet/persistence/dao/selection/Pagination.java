// Stand-in for the host platform's paging request.
package com.hp.systinet.persistence.dao.selection;

public class Pagination {
}
