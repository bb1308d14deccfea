// Stand-in for the host platform's Hibernate DAO base.
package com.hp.systinet.persistence.spring.dao.hibernate;

import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

public class BasicHibernateDao extends HibernateDaoSupport {
    /** Detaches the entity from the session, writing pending changes to the database first when asked. */
    protected void evict(Object entity, boolean flush) {
        if (flush) {
            getHibernateTemplate().flush();
        }
        getHibernateTemplate().evict(entity);
    }
}
