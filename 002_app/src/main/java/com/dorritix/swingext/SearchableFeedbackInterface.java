/*
 * Search state and matching hooks of a searchable widget, passed to
 * RowSearchableInterface.matchRow so a model can reuse them.
 */
package com.dorritix.swingext;

public interface SearchableFeedbackInterface {

    public void showPopup(String currentText);

    public void hidePopup();

    public boolean isPopupVisible();

    public boolean isCaseSensitive();

    public String getSearchingText();

    public boolean matchesColumn(int col, String stringToCompare);

    public boolean matchesValue(Object toStringValue, String stringToCompare);
}
