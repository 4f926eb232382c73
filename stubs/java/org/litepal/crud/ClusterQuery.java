/*
 * Stand-in for LitePal's org.litepal.crud.ClusterQuery (the LitePal library is not served by any
 * registry): the query built by DataSupport.where(...), run by find(Class) against the model's
 * table (see DataSupport).
 */
package org.litepal.crud;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {

    private final String[] conditions;
    private String orderBy;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** An ORDER BY clause without the keywords, e.g. "id asc". */
    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    /** The matching rows as new model objects; an empty list when nothing matches. */
    public <T> List<T> find(Class<T> modelClass) {
        List<T> result = new ArrayList<>();
        try (Cursor c = DataSupport.db().query(DataSupport.table(modelClass), null,
                DataSupport.clause(conditions), DataSupport.args(conditions), null, null, orderBy)) {
            while (c.moveToNext()) {
                T model = modelClass.newInstance();
                DataSupport.read(c, model);
                result.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return result;
    }
}
