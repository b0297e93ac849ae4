/*
 * Generic single and batch write operations that each DAO interface here inherits for its row
 * type.
 */
package com.milevo.mobill.api.internal;

import java.util.List;

interface BaseDao<T> {

    public long insertOrUpdate(T dto);

    public void insertOrUpdateAll(List<T> dtos);
}
