// Stand-in for the host platform's property filter: equal, or equal ignoring case.
package com.hp.systinet.repository.criteria.filtering;

public class PropertyFilter {
    public enum Operator { EQ, ILIKE }

    private final String propertyName;
    private final Object value;
    private final Operator operator;

    public PropertyFilter(String propertyName, Object value, Operator operator) {
        this.propertyName = propertyName;
        this.value = value;
        this.operator = operator;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public boolean matches(Object propertyValue) {
        if (propertyValue == null) {
            return value == null;
        }
        if (operator == Operator.ILIKE) {
            return propertyValue.toString().equalsIgnoreCase(String.valueOf(value));
        }
        return propertyValue.equals(value);
    }
}
