/*
 * Holds a user's privileges in a PrivilegeTable and answers checks against it: grantRights turns a
 * bit mask into table entries, grant sets one privilege, and hasPrivilege reads them back, with
 * All_priv overriding every single check. copy and clone both return a new GrantedPrivileges
 * around a cloned table, so later grants on the copy do not change this set.
 */
package LansaRen;

final class PrivilegeSet extends UserPrivileges {
    private final PrivilegeTable privileges;
    
    /**
     * Creates a new empty privilege set.
     */
    public PrivilegeSet(String userName, String hostName)
    {
        // Null user and host names reach the base class as empty strings, while the table is built
        // from the raw userName.
        super(XmlUtils.valueOrDefault(userName, ""),
                XmlUtils.valueOrDefault(hostName, ""));
        this.privileges = new PrivilegeTable(userName);
    }

    /**
     * Used by copy to wrap a cloned table; the base names are null because the account travels
     * separately in the GrantedPrivileges wrapper.
     */
    private PrivilegeSet(PrivilegeTable privileges)
    {
        super(null, null);
        this.privileges = privileges;
    }

    @Override
    public UserPrivileges copy()
    {
        return new GrantedPrivileges(
                this.getAccount(),
                new PrivilegeSet((PrivilegeTable) this.privileges.clone()));
    }
    
    /**
     * Adds the given rights to the set.
     */
    @Override
    public void grantRights(int rights) {
        // Each bit sets its privileges independently, so rights 0x28 grants Create_priv,
        // Create_user_priv and Select_priv; bits not tested are ignored and nothing is revoked.
        if ((0x20 & rights) > 0) {
            privileges.set(PrivilegeType.Create_priv, PrivilegeValue.YES);
            privileges.set(PrivilegeType.Create_user_priv, PrivilegeValue.YES);
        }
        if ((0x40 & rights) > 0) {
            privileges.set(PrivilegeType.Drop_priv, PrivilegeValue.YES);
        }
        if ((0x80 & rights) > 0) {
            privileges.set(PrivilegeType.Grant_priv, PrivilegeValue.YES);
        }
        if ((1 & rights) > 0) {
            privileges.set(PrivilegeType.Insert_priv, PrivilegeValue.YES);
        }
        if ((2 & rights) > 0) {
            privileges.set(PrivilegeType.Update_priv, PrivilegeValue.YES);
        }
        if ((4 & rights) > 0) {
            privileges.set(PrivilegeType.Delete_priv, PrivilegeValue.YES);
        }
        if ((8 & rights) > 0) {
            privileges.set(PrivilegeType.Select_priv, PrivilegeValue.YES);
        }
        if ((0x10 & rights) > 0) {
            privileges.set(PrivilegeType.Show_db_priv, PrivilegeValue.YES);
            privileges.set(PrivilegeType.Show_view_priv, PrivilegeValue.YES);
        }
    }    
    
    /**
     * Grants the given privilege.
     */
    @Override
    public void grant(PrivilegeType privilege)
    {
        this.privileges.set(privilege, PrivilegeValue.YES);
    }
    
    @Override
    public boolean hasPrivilege(PrivilegeType privilege)
            throws Exception {
        // All_priv set to YES grants every privilege, whatever the entry for the one asked.
        if (PrivilegeValue.YES == this.privileges.get(PrivilegeType.All_priv)) {
            return true;
        }
        return PrivilegeValue.YES == this.privileges.get(privilege);
    }

    /**
     * Creates an identical privilege set.
     */
    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return this.copy();
    }
}
