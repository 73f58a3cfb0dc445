/*
 * Pairs an account name with another privilege set: the account is answered here, while granting
 * and checking rights go to the held set, so a grant made through this object changes that set.
 */
package LansaRen;

/**
 * The privileges of an account, held by another set: its account stands here, what it may do there.
 */
public class GrantedPrivileges extends UserPrivileges {
    private final String account;
    private final UserPrivileges privileges;

    public GrantedPrivileges(String account, UserPrivileges privileges) {
        // The superclass gets nulls; the account this object reports comes from its own field,
        // through the override below.
        super(null, null);
        this.account = account;
        this.privileges = privileges;
    }

    @Override
    public String getAccount() {
        return account;
    }

    public UserPrivileges copy() {
        return new GrantedPrivileges(account, privileges.copy());
    }

    public void grantRights(int rights) {
        privileges.grantRights(rights);
    }

    public void grant(PrivilegeType privilege) {
        privileges.grant(privilege);
    }

    public boolean hasPrivilege(PrivilegeType privilege) throws Exception {
        return privileges.hasPrivilege(privilege);
    }

    public Object clone() {
        return copy();
    }
}
