package com.hp.systinet.pushnotification.api.resolver;

import org.springframework.beans.factory.BeanNameAware;

/**
 * Base of mail sections and resolvers defined as Spring beans. The id is the bean name, so a
 * serialized descriptor can refer to the bean by its id and get it back from the bean factory.
 */
public abstract class AbstractSpringAwareResolver implements BeanNameAware {

    private String id;

    private String name;

    private String description;

    private boolean publicResolver;

    public String getId() {
        return id;
    }

    public void setBeanName(String beanName) {
        this.id = beanName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isPublic() {
        return publicResolver;
    }

    public void setPublic(boolean publicResolver) {
        this.publicResolver = publicResolver;
    }
}
