/*
 * Keeps a user's privilege values in an EnumMap keyed by PrivilegeType; get answers NO for any
 * privilege never set, and clone gives a copy whose privileges change apart from the original.
 */
package LansaRen;

import java.util.EnumMap;

/**
 * The value of each privilege of a user; one never set is NO.
 */
public class PrivilegeTable implements Cloneable {
    private final String userName;
    private EnumMap<PrivilegeType, PrivilegeValue> values = new EnumMap<PrivilegeType, PrivilegeValue>(PrivilegeType.class);

    public PrivilegeTable(String userName) {
        this.userName = userName;
    }

    public PrivilegeValue get(PrivilegeType privilege) {
        return values.getOrDefault(privilege, PrivilegeValue.NO);
    }

    public void set(PrivilegeType privilege, PrivilegeValue value) {
        values.put(privilege, value);
    }

    @Override
    public Object clone() {
        PrivilegeTable copy = new PrivilegeTable(userName);
        // A fresh EnumMap, so set on the copy does not reach the original; the user name is shared
        // as is.
        copy.values = new EnumMap<PrivilegeType, PrivilegeValue>(values);
        return copy;
    }
}
