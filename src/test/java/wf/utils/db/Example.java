/*
 * Exercises a UserTable against a live database: main reads key=value arguments into a settings
 * map, opens the connection, saves two users, reads one back, updates it and deletes the other,
 * printing each result. User maps one row of example_users, and UserTable supplies the table name,
 * columns, create statement and the two parse methods that AbstractDBTable calls. The steps must
 * run in this order, since the find, update and delete calls use the ids on the users that save
 * returned.
 */
package wf.utils.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import wf.utils.db.entity.DBEntity;
import wf.utils.db.models.DBConnection;
import wf.utils.db.models.DBType;
import wf.utils.db.models.ImprovedPreparedStatement;
import wf.utils.db.table.AbstractDBTable;

/**
 * Connects with the settings given as key=value arguments (hostname, port, database, user,
 * password, type), then saves, finds, updates and deletes users and prints what came back.
 */
public class Example {
    @Data
    @AllArgsConstructor
    public static class User implements DBEntity<Integer> {
        private Integer id;
        private String name;
        private int age;

        /**
         * This has to match the Integer id field, because setId(Number) casts a generated key to
         * the id class.
         */
        @Override
        public Class<Integer> getIdClass() {
            return Integer.class;
        }
    }

    public static class UserTable extends AbstractDBTable<User, Integer> {
        public UserTable(DBConnection dbConnection) {
            super(dbConnection);
        }

        @Override
        public String getTableName() {
            return "example_users";
        }

        @Override
        public List<String> getColumns() {
            return List.of("id", "name", "age");
        }

        @Override
        public String getCreateTableSql() {
            // For MySQL the id column is written out with AUTO_INCREMENT; the other statement
            // leaves the id column to the %id_integer placeholder.
            return getDbConnection().getType() == DBType.MY_SQL
                    ? "CREATE TABLE IF NOT EXISTS %t (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), age INT)"
                    : "CREATE TABLE IF NOT EXISTS %t (%id_integer, name VARCHAR(50), age INT)";
        }

        @Override
        public User parse(ResultSet resultSet) throws SQLException {
            return new User(resultSet.getInt("id"), resultSet.getString("name"), resultSet.getInt("age"));
        }

        /**
         * The id is not bound here: name goes to index 1 and age to index 2, following getColumns
         * after id.
         */
        @Override
        public void parse(User user, ImprovedPreparedStatement preparedStatement) throws SQLException {
            preparedStatement.setString(1, user.getName());
            preparedStatement.setInt(2, user.getAge());
        }
    }

    public static void main(String[] args) {
        Map<String, String> settings = new HashMap<>();
        for (String arg : args) {
            // The limit of 2 splits only at the first '=', so password=a=b keeps "a=b"; an
            // argument with no '=' throws ArrayIndexOutOfBoundsException at pair[1].
            String[] pair = arg.split("=", 2);
            settings.put(pair[0], pair[1]);
        }
        UserTable users = new UserTable(new DBConnection(settings));
        User ann = users.save(new User(null, "Ann", 30));
        User bob = users.save(new User(null, "Bob", 25));
        System.out.println("saved: " + ann + ", " + bob);
        System.out.println("found: " + users.findById(ann.getId()).orElse(null));
        ann.setAge(31);
        System.out.println("updated: " + users.update(ann) + ", found: " + users.findById(ann.getId()).orElse(null));
        // After a successful delete the second findById is empty, so this prints "deleted: true,
        // found: null".
        System.out.println("deleted: " + users.deleteById(bob.getId()) + ", found: " + users.findById(bob.getId()).orElse(null));
        users.getDbConnection().closeConnection();
    }
}
