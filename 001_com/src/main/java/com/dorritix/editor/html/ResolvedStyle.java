/*
 * Holds a style's attribute sets in one array that has two regions. The first styCount entries are
 * Styles sorted by descending EditorStyleSheet.specificity of their names, and the rest are sheet
 * rules addressed relative to that boundary. matches tests a space-separated selector against the
 * style's name one segment at a time through matchesSegment.
 */
package com.dorritix.editor.html;

import java.io.Serializable;
import java.util.Enumeration;

import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;

/**
 * A named style that permits style rules to be stored.
 *
 */
class ResolvedStyle extends AttributeSetArray implements Serializable, Style {
        /**
         * Creates a new ResolvedStyle.
         *
         * @param name the name (selector) of the style
         * @param items the initial attribute sets
         * @param styCount the number of sorted styles among the items
         */
        ResolvedStyle(String name, AttributeSet[] items, int styCount) {
            super(items);
            this.name = name;
            // The first styCount items must be Styles, because addStyle casts them to read their
            // names.
            this.styCount = styCount;
        }

        /**
         * The scan stops at the first style with lower specificity, so styles of equal specificity
         * keep their insertion order. With specificities 300, 100, 100, a targetPrio of 100
         * inserts at index 3 and a targetPrio of 200 inserts at index 1.
         */
        synchronized void addStyle(Style style, int targetPrio) {
            AttributeSet[] tmp = getSets();
            int index = 0;
            int tmpLen = tmp.length;
            while (index < styCount && targetPrio <= EditorStyleSheet.specificity(
                ((Style)tmp[index]).getName())) {
                index++;
            }
            insertAt((AttributeSet)style, index);
            styCount++;
        }

        /**
         * Removes the entry identical to style, scanning from the end, and shrinks styCount only
         * if that entry was a sorted style. When nothing matches, the array and count are left
         * unchanged.
         */
        synchronized void replaceStyle(Style style) {
            AttributeSet[] buf = getSets();
            for (int i = buf.length - 1; i >= 0; i--) {
                AttributeSet which = buf[i];
                if (which == style) {
                    removeAt(i);
                    if (i < styCount) {
                        styCount--;
                    }
                    return;
                }
            }
        }

        /**
         * index here, and delta below, count from the first sheet rule, which sits just after the
         * last sorted style.
         */
        synchronized void insertSheetRule(AttributeSet style, int index) {
            insertAt(style, index + styCount);
        }

        synchronized void removeSheetRule(int delta) {
            removeAt(styCount + delta);
        }

        /**
         * The last segments must match. Then each earlier selector segment, right to left, must
         * match some earlier name segment, skipping name segments that don't match. So "div p"
         * matches "body div p", while an empty selector, or one with more segments than name,
         * fails.
         */
        protected boolean matches(String selector) {
            int selen = selector.length();
            if (selen == 0) {
                return false;
            }
            int nln = name.length();
            int ei = selector.lastIndexOf(' ');
            int oei = name.lastIndexOf(' ');
            if (ei >= 0) {
                // ei and oei mark the first character after the last space, or stay -1 when there
                // is no space, which matchesSegment treats as 0.
                ei++;
            }
            if (oei >= 0) {
                oei++;
            }
            if (!matchesSegment(selector, ei, selen, oei, nln)) {
                return false;
            }
            while (ei != -1) {
                int end = ei - 1;
                ei = selector.lastIndexOf(' ', end - 1);
                if (ei >= 0) {
                    ei++;
                }
                boolean isMatch = false;
                while (!isMatch && oei != -1) {
                    int prev = oei - 1;
                    oei = name.lastIndexOf(' ', prev - 1);
                    if (oei >= 0) {
                        oei++;
                    }
                    isMatch = matchesSegment(selector, ei, end, oei, prev);
                }
                if (!isMatch) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Compares selector[eb, ee) with name[oeb, oee). A selector segment containing '.' or '#'
         * needs that character in the name segment; it is compared whole, or from that character
         * on if it starts with it. A plain segment is compared with the part of the name before
         * its '.' or '#'. So ".note" and "p" both match "p.note", but "div.note" does not.
         */
        boolean matchesSegment(String selector, int eb, int ee, int oeb, int oee) {
            eb = Math.max(eb, 0);
            oeb = Math.max(oeb, 0);
            int oColon = indexOfBound(name, '.', oeb, oee);
            int oAt = indexOfBound(name, '#', oeb, oee);
            int colon = indexOfBound(selector, '.', eb, ee);
            int at = indexOfBound(selector, '#', eb, ee);
            if (colon != -1) {
                if (oColon == -1) {
                    return false;
                }
                if (eb == colon) {
                    if (oee - oColon != ee - colon ||
                        !selector.regionMatches(eb, name, oColon,
                                                oee - oColon)) {
                        return false;
                    }
                } else if (ee - eb != oee - oeb || !selector.regionMatches(eb, name,
                    oeb, oee - oeb)) {
                    return false;
                }
            } else if (at != -1) {
                if (oAt == -1) {
                    return false;
                }
                if (eb == at) {
                    if (oee - oAt != ee - at || !selector.regionMatches(eb,
                        name, oAt,
                        oee - oAt)) {
                        return false;
                    }
                } else if (ee - eb != oee - oeb || !selector.regionMatches(eb, name,
                    oeb, oee - oeb)) {
                    return false;
                }
            } else if (oColon != -1) {
                if (oColon - oeb != ee - eb || !selector.regionMatches(eb, name,
                    oeb, oColon - oeb)) {
                    return false;
                }
            } else if (oAt != -1) {
                if (oAt - oeb != ee - eb || !selector.regionMatches(eb, name,
                    oeb, oAt - oeb)) {
                    return false;
                }
            } else if (oee - oeb != ee - eb || !selector.regionMatches(eb, name,
                oeb, oee - oeb)) {
                return false;
            }
            return true;
        }

        /**
         * len is an end index: an occurrence at or past it counts as absent.
         */
        int indexOfBound(String from, char at, int startIndex, int len) {
            int offs = from.indexOf(at, startIndex);
            if (offs >= len) {
                return -1;
            }
            return offs;
        }

        /**
         * Edits made through the Style interface are ignored.
         */
        public void addAttribute(Object name, Object value) {
        }

        public void addAttributes(AttributeSet attr) {
        }

        public void removeAttribute(Object name) {
        }

        public void removeAttributes(Enumeration names) {
        }

        public void removeAttributes(AttributeSet attributes) {
        }

        public void setResolveParent(AttributeSet p) {
        }

        public String getName() {
            return name;
        }

        public void addChangeListener(ChangeListener x1) {
        }

        public void removeChangeListener(ChangeListener x1) {
        }

        public ChangeListener[] getChangeListeners() {
            return new ChangeListener[0];
        }

        String name;

        private int styCount;

    }
