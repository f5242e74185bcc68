/*
 * Lets a model match a whole row; tree-table search passes column -1.
 */
package com.dorritix.swingext;

public interface RowSearchableInterface {
    public boolean matchRow(int col, Object rowVal, String stringToCompare, SearchableFeedbackInterface searchable);
}
