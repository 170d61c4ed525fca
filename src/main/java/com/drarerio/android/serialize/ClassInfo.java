/*
 * Holds reflected metadata for one class: its constructors, field descriptors, table annotation
 * and permitted column names. getValidFields selects the fields that match requested column names.
 */
package com.drarerio.android.serialize;

import com.drarerio.android.serialize.annotation.DBTable;
import com.drarerio.util.ArrayUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

class ClassInfo {

    Constructor constructorDefault;
    Constructor constructorJSONObject;
    ArrayList<FieldInfo> fields;
    DBTable dbTable;
    Set<String> validColumnNames;

    ArrayList<FieldInfo> getValidFields(String[] requestedColumnNames) {
        ArrayList<FieldInfo> validFields = new ArrayList<>();

        // requestedColumnNames must be non-null. An empty request, or no valid names or fields,
        // returns an empty list.
        if (requestedColumnNames.length > 0 && !ArrayUtils.isNullOrEmpty(validColumnNames) && !ArrayUtils.isNullOrEmpty(fields)) {
            List<String> requestedColumnNameList = new ArrayList<>(requestedColumnNames.length);
            Collections.addAll(requestedColumnNameList, requestedColumnNames);

            for (FieldInfo fieldInfo : fields) {
                String columnName = fieldInfo.columnName;

                // A field is kept only if it has a column name that is both permitted and
                // requested; results follow the order of fields.
                if (columnName != null && validColumnNames.contains(columnName) && requestedColumnNameList.contains(columnName)) {
                    validFields.add(fieldInfo);
                }
            }
        }

        return validFields;
    }

}
