package wf.utils.db.table;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import wf.utils.db.entity.DBEntity;
import wf.utils.db.models.ImprovedPreparedStatement;

/**
 * A table of entities of class E with ids of class ID.
 */
public interface DBTable<E extends DBEntity<ID>, ID> {
    Optional<E> findById(ID id);

    boolean deleteById(ID id);

    boolean update(E entity);

    E save(E entity);

    String getTableName();

    /**
     * Turns the current row into an entity.
     */
    E parse(ResultSet resultSet) throws SQLException;

    /**
     * Binds the entity's columns but the id from index 1, in getColumns order.
     */
    void parse(E entity, ImprovedPreparedStatement preparedStatement) throws SQLException;
}
