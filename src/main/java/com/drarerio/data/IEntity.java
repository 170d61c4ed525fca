package com.drarerio.data;

/**
 * Simple Entity interface.
 */
public interface IEntity {

    /**
     * Ids are a primitive long, so an entity can never hold a null id.
     */
    long getId();

    void setId(long id);
}
