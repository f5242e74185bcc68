/*
 * Base for records that are saved as table rows. Subclasses supply the column names and fill a
 * parameter object with their values, while this class tracks which fields are dirty and builds
 * INSERT and UPDATE statements from them. Each build method first gets the value strings, either
 * from a SqlRemoteProcedure filled by setParamValues or from fieldValueToString. It then walks the
 * fields in index order and keeps only the dirty ones.
 */
package com.dorritix.database;

import java.util.Arrays;

public abstract class AbstractDatabaseObject {

    private String[] fieldNames;
    /**
     * One flag per column, parallel to fieldNames; null when fieldNames is null or after
     * disableDirtyFlags, and then every field counts as dirty.
     */
    private boolean[] dirtyFlags;

    public AbstractDatabaseObject(String[] fieldNames) {
        this.fieldNames = fieldNames;

        if (fieldNames != 	null) {
			this.dirtyFlags = new boolean[fieldNames.length];
		}
    }

    public void disableDirtyFlags() {
        // After this call isFieldDirty is true for every index, and setFieldDirty and
        // setAllFieldsDirty do nothing.
        dirtyFlags = null;
    }

    public int getNumFields() {
        if (fieldNames == null) {
			return 0;
		}
        return this.fieldNames.length;
    }

    public String getFieldName(int fieldIndex) {
        return this.fieldNames[fieldIndex];
    }
    /**
     * Subclasses write their field values into param starting at paramIndexOffset; the builders
     * pass 0 and read value i back for field i.
     */
    public abstract void setParamValues(ParamInterface param, int paramIndexOffset);
    public boolean isFieldDirty(int fieldIndex) {
        if (dirtyFlags == null) {
			return true;
		}
        return this.dirtyFlags[fieldIndex];
    }

    public void setFieldDirty(int fieldIndex, boolean isDirty) {
        if (dirtyFlags != null) {
			this.dirtyFlags[fieldIndex] = isDirty;
		}
    }

    /**
     * Exact, case-sensitive match; returns -1 when no field has that name.
     */
    public int getFieldIndex(String fieldName) {
        for (int i = 0; i < getNumFields(); i++) {
            if (fieldName.equals(getFieldName(i))) {
				return i;
			}
        }
        return -1;
    }

    public void setAllFieldsDirty(boolean isDirty) {
        if (dirtyFlags != null) {
            Arrays.fill(dirtyFlags, isDirty);
        }
    }

    /**
     * Matches ignoring case, unlike getFieldIndex and isFieldDirty(String); an unknown name
     * changes nothing.
     */
    public void setFieldDirty(String fieldName, boolean isDirty) {
        for (int i = 0; i < getNumFields(); i++) {
            if (fieldName.equalsIgnoreCase(getFieldName(i))) {
                setFieldDirty(i, isDirty);
                return;
            }
        }
    }

    public boolean isFieldDirty(String fieldName) {
        for (int i = 0; i < getNumFields(); i++) {
            if (fieldName.equals(getFieldName(i))) {
				return isFieldDirty(i);
			}
        }
        // An unknown name reports clean.
        return false;
    }

    /**
     * This default gives null for every field, so when bUseRemoteProcParamValues is false no field
     * reaches an INSERT unless a subclass overrides it.
     */
    public String fieldValueToString(int fieldIndex) {
        return null;
    }
    /**
     * Picks the value source for getFieldValue: true reads a SqlRemoteProcedure filled by
     * setParamValues, false calls fieldValueToString.
     */
    protected boolean bUseRemoteProcParamValues = true;

    /**
     * Example: fields a and b, both dirty, with values 1 and null give "INSERT INTO t (a) Values
     * (1)"; each value is appended exactly as its string comes back, with no quoting added.
     */
    public String buildAddQuery(String tableName) {
        StringBuilder strNew = new StringBuilder();
        strNew.append("INSERT INTO ").append(tableName).append(" (").append(
                buildAddQueryFieldNames()).append(") Values (");
        strNew.append(buildAddQueryFieldValues()).append(')');
        return strNew.toString();
    }

    public String buildAddQueryFieldNames() {
        ParamInterface param = null;
        if (bUseRemoteProcParamValues) {
            param = new SqlRemoteProcedure(getNumFields());
            setParamValues(param, 0);
        }
        StringBuilder strNew = new StringBuilder();
        for (int propIndex = 0; propIndex < getNumFields(); propIndex++) {
            if (isFieldDirty(propIndex) && getFieldValue(param, propIndex) != null) {
                if (strNew.length() > 0) {
					strNew.append(',');
				}
                strNew.append(getFieldName(propIndex));
            }
        }
        return strNew.toString();                        
    }

    public String buildAddQueryFieldValues() {
        ParamInterface param = null;
        if (bUseRemoteProcParamValues) {
            // A new parameter object is built here as well, so setParamValues runs once for the
            // names and once more for the values.
            param = new SqlRemoteProcedure(getNumFields());
            setParamValues(param, 0);
        }
        StringBuilder strNew = new StringBuilder();
        for (int propIndex = 0; propIndex < getNumFields(); propIndex++) {
            if (isFieldDirty(propIndex)) {
                String fieldValue = getFieldValue(param, propIndex);
                // A field whose value is null is left out here and in buildAddQueryFieldNames.
                if (fieldValue != null) {
                    if (strNew.length() > 0) {
						strNew.append(',');
					}
                    strNew.append(fieldValue);
                }
            }
        }
        return strNew.toString();      
    }

    private String getFieldValue(ParamInterface param, int fieldIndex) {
        if (bUseRemoteProcParamValues) {
            return param.getParamValueAsString(fieldIndex);
        }
        return fieldValueToString(fieldIndex);
    }



    /**
     * Example: fields id and name with only name dirty and idKeyIndex 0 give "UPDATE t SET name=v
     * WHERE id=k"; a dirty field whose value string is null is written as name=null, because
     * StringBuilder appends null as that text.
     */
    public String buildUpdateQuery(String tableName, int idKeyIndex, String setClause, String whereClause) {
        ParamInterface param = null;
        if (bUseRemoteProcParamValues) {
            param = new SqlRemoteProcedure(getNumFields());
            setParamValues(param, 0);
        }
        StringBuilder updateQuery = new StringBuilder("UPDATE ");
        updateQuery.append(tableName).append(" SET ");
        boolean updateClauseIsPreviouslyAdded = false;
        for (int propIndex = 0; propIndex < getNumFields(); propIndex++) {
            if (isFieldDirty(propIndex)) {
                if (updateClauseIsPreviouslyAdded) {
					updateQuery.append(',');
				}
                updateClauseIsPreviouslyAdded = true;
                updateQuery.append(getFieldName(propIndex)).append('=').append(getFieldValue(param, propIndex));
            }
        }
        if (setClause != null && setClause.length() > 0) {
            if (updateClauseIsPreviouslyAdded) {
				updateQuery.append(',');
			}
            updateQuery.append(setClause);
        } else if (!updateClauseIsPreviouslyAdded) {
			// With nothing to set, an empty string is returned instead of a statement.
			return "";
		}
        updateQuery.append(" WHERE ");
        if (idKeyIndex != -1) {
            updateQuery.append(getFieldName(idKeyIndex)).append('=').append(getFieldValue(param, idKeyIndex));
            if (whereClause != null && whereClause.length() > 0) {
				updateQuery.append(" AND ").append(whereClause);
			}
        } else {
            // With idKeyIndex -1, the caller's whereClause is the whole condition.
            updateQuery.append(whereClause);
        }
        return updateQuery.toString();
    }
}
