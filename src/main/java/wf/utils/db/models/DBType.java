package wf.utils.db.models;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * The supported servers: the scheme of the JDBC URL and the driver class that is loaded for it.
 * MY_SQL's driver also serves MariaDB servers.
 */
@Getter
@RequiredArgsConstructor
public enum DBType {
    MY_SQL("mysql", "com.mysql.cj.jdbc.Driver"),
    POSTGRE_SQL("postgresql", "org.postgresql.Driver");

    private final String typeName;
    private final String driverPath;
}
