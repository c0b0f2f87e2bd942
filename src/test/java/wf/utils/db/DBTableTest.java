package wf.utils.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import wf.utils.db.Example.User;
import wf.utils.db.Example.UserTable;
import wf.utils.db.entity.DBEntity;
import wf.utils.db.models.DBConnection;
import wf.utils.db.models.DBType;
import wf.utils.db.models.ImprovedPreparedStatement;
import wf.utils.db.table.AbstractDBTable;

/**
 * Runs against the servers that with-databases.sh starts.
 */
class DBTableTest {
    static final String HOST = System.getenv("DB_HOST"), NAME = System.getenv("DB_NAME"),
            USER = System.getenv("DB_USER"), PASSWORD = System.getenv("DB_PASSWORD");

    static DBConnection postgres() {
        return new DBConnection(Map.of("type", "POSTGRE_SQL", "hostname", HOST, "port", System.getenv("PG_PORT"),
                "database", NAME, "user", USER, "password", PASSWORD));
    }

    static DBConnection mariadb() {
        return new DBConnection(HOST, System.getenv("MARIADB_PORT"), NAME, USER, PASSWORD);
    }

    static Stream<DBConnection> servers() {
        return Stream.of(postgres(), mariadb());
    }

    @Data
    @AllArgsConstructor
    static class Note<ID> implements DBEntity<ID> {
        private ID id;
        private String text;
        private Class<ID> idClass;
    }

    /** A table of notes whose create SQL the test gives. */
    abstract static class Notes<ID> extends AbstractDBTable<Note<ID>, ID> {
        Notes(DBConnection dbConnection) {
            super(dbConnection);
        }

        public List<String> getColumns() {
            return List.of("id", "text");
        }

        public Note<ID> parse(ResultSet resultSet) {
            throw new UnsupportedOperationException();
        }

        public void parse(Note<ID> note, ImprovedPreparedStatement preparedStatement) throws SQLException {
            preparedStatement.setString(1, note.getText());
        }
    }

    @Test
    void connectsWithTheSettingsMapAndWithFiveStrings() throws Exception {
        DBConnection postgres = postgres(), mariadb = mariadb();
        assertEquals(DBType.POSTGRE_SQL, postgres.getType());
        assertEquals("PostgreSQL", postgres.getConnection().getMetaData().getDatabaseProductName());
        assertEquals(DBType.MY_SQL, mariadb.getType());
        assertTrue(mariadb.getConnection().getMetaData().getDatabaseProductVersion().contains("MariaDB"));
    }

    @ParameterizedTest
    @MethodSource("servers")
    void createsTheTableOnConstructionAndAgainOverIt(DBConnection db) throws Exception {
        db.preparedStatement("DROP TABLE IF EXISTS example_users").execute();
        new UserTable(db);
        new UserTable(db).save(new User(null, "Ann", 30));
        assertTrue(db.preparedStatement("SELECT * FROM example_users").executeQuery().next());
    }

    @ParameterizedTest
    @MethodSource("servers")
    void savesFindsUpdatesAndDeletes(DBConnection db) {
        UserTable users = new UserTable(db);
        User ann = users.save(new User(null, "Ann", 30)), bob = users.save(new User(null, "Bob", 25));
        assertNotNull(ann.getId());
        assertEquals(ann.getId() + 1, bob.getId());
        assertEquals(Optional.of(ann), users.findById(ann.getId()));
        assertEquals(Optional.of(bob), users.findById(bob.getId()));
        assertEquals(Optional.empty(), users.findById(-1));
        bob.setAge(26);
        assertTrue(users.update(bob));
        assertEquals(Optional.of(bob), users.findById(bob.getId()));
        assertEquals(Optional.of(ann), users.findById(ann.getId()));
        assertTrue(users.deleteById(bob.getId()));
        assertEquals(Optional.empty(), users.findById(bob.getId()));
        assertFalse(users.deleteById(bob.getId()));
    }

    @ParameterizedTest
    @MethodSource("servers")
    void runsOwnSqlWithTheTableAndColumnPlaceholders(DBConnection db) throws Exception {
        UserTable users = new UserTable(db);
        User dan = users.save(new User(null, "Dan", 77));
        ImprovedPreparedStatement ps = users.preparedStatement("SELECT %c FROM %t WHERE age=?");
        ps.setInt(1, 77);
        ResultSet resultSet = ps.executeQuery();
        assertTrue(resultSet.next());
        assertEquals(dan, users.parse(resultSet));
        assertFalse(resultSet.next());
    }

    @Test
    void savesLongAndUuidKeysOnPostgreSql() {
        Note<Long> longNote = new Notes<Long>(postgres()) {
            public String getTableName() {
                return "long_notes";
            }

            public String getCreateTableSql() {
                return "CREATE TABLE IF NOT EXISTS %t (%id_long, text TEXT)";
            }
        }.save(new Note<>(null, "long", Long.class));
        Note<UUID> uuidNote = new Notes<UUID>(postgres()) {
            public String getTableName() {
                return "uuid_notes";
            }

            public String getCreateTableSql() {
                return "CREATE TABLE IF NOT EXISTS %t (id UUID PRIMARY KEY DEFAULT gen_random_uuid(), text TEXT)";
            }
        }.save(new Note<>(null, "uuid", UUID.class));
        assertEquals(Long.class, longNote.getId().getClass());
        assertEquals(UUID.class, uuidNote.getId().getClass());
    }

    @Test
    void keepsTheConnection() throws Exception {
        DBConnection db = postgres();
        assertTrue(db.checkConnection());
        db.closeConnection();
        assertFalse(db.checkConnection());
        assertFalse(db.getConnection().isClosed());
        assertTrue(db.checkConnection());
    }

    @Test
    void failsOnAnUnknownTypeAnAbsentServerAndAnUpdateWithoutId() {
        assertThrows(IllegalArgumentException.class, () -> new DBConnection(Map.of("type", "postgre_sql")));
        RuntimeException failure = assertThrows(RuntimeException.class,
                () -> new DBConnection(HOST, "1", NAME, USER, PASSWORD, DBType.POSTGRE_SQL));
        assertEquals("DataBase connection failure", failure.getMessage());
        UserTable users = new UserTable(mariadb());
        assertEquals("ID cannot be null!", assertThrows(NullPointerException.class,
                () -> users.update(new User(null, "Eve", 40))).getMessage());
    }
}
