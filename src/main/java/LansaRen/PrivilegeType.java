package LansaRen;

/**
 * A privilege an account may be granted.
 */
public enum PrivilegeType {
    All_priv, Select_priv, Insert_priv, Update_priv, Delete_priv, Create_priv, Create_user_priv, Drop_priv, Grant_priv,
    Show_db_priv, Show_view_priv
}
