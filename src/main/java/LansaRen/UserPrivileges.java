package LansaRen;

/**
 * What an account (a user at a host) may do: the privileges granted to it, asked for one at a time.
 */
public abstract class UserPrivileges implements Cloneable {
    private final String userName;
    private final String hostName;

    protected UserPrivileges(String userName, String hostName) {
        this.userName = userName;
        this.hostName = hostName;
    }

    /**
     * The account as user@host.
     */
    public String getAccount() {
        return userName + "@" + hostName;
    }

    public abstract UserPrivileges copy();

    /**
     * Adds the rights a bit mask names.
     */
    public abstract void grantRights(int rights);

    public abstract void grant(PrivilegeType privilege);

    public abstract boolean hasPrivilege(PrivilegeType privilege) throws Exception;

    @Override
    public abstract Object clone() throws CloneNotSupportedException;
}
