package LansaRen;

/**
 * Names of connection settings the engine reads.
 */
class ConnectionOption {
    /**
     * When true, metadata calls take a bracketed or quoted schema and table name as the plain name.
     */
    static final String SupportMetaQueryFilter = "SupportMetaQueryFilter";
}
