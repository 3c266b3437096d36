/*
 * Stand-in for LitePal's model base class (see org/litepal/LitePal.java): save() inserts this
 * object's row, updateAll() writes the fields that are set into the rows that the conditions select.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    public boolean save() {
        return LitePal.table(getClass()).insert(LitePal.tableName(getClass()), null, setValues()) != -1;
    }

    public int updateAll(String... conditions) {
        return LitePal.table(getClass()).update(LitePal.tableName(getClass()), setValues(),
                LitePal.clause(conditions), LitePal.values(conditions));
    }

    private ContentValues setValues() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.fields(getClass())) {
                Object value = field.get(this);
                if (value != null) {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
