// Stand-in for LitePal's org.litepal.FluentQuery (not served): an ordered query of all rows of a model class.
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FluentQuery {

    private final String orderBy;

    FluentQuery(String orderBy) {
        this.orderBy = orderBy;
    }

    /** Every row of the model's table in the asked order, each read back into a new model. */
    public <T> List<T> find(Class<T> modelClass) {
        SQLiteDatabase db = ModelTable.open(modelClass);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(ModelTable.name(modelClass), null, null, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                list.add(ModelTable.read(cursor, modelClass));
            }
        }
        return list;
    }
}
