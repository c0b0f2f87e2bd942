package wf.utils.db.models;

import java.sql.PreparedStatement;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.experimental.Delegate;

/**
 * A PreparedStatement that also binds an entity's id, whatever its class.
 */
@RequiredArgsConstructor
public class ImprovedPreparedStatement implements AutoCloseable {
    @Delegate
    private final PreparedStatement preparedStatement;

    /**
     * Binds an Integer, Long, UUID or String id; the driver maps each class to its SQL type.
     */
    @SneakyThrows
    public void setId(int parameterIndex, Object id) {
        preparedStatement.setObject(parameterIndex, id);
    }
}
