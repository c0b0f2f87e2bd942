package wf.utils.db.entity;

/**
 * What an entity that a table stores implements. ID is the class of its id column.
 */
public interface DBEntity<ID> {
    ID getId();

    void setId(ID id);

    Class<ID> getIdClass();

    /**
     * Sets a generated Integer or Long key as the id; the key's class has to be the id class.
     */
    @SuppressWarnings("unchecked")
    default void setId(Number id) {
        setId((ID) id);
    }
}
