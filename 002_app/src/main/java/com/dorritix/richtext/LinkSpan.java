/*
 * Holds one link found in the document: its start and end offsets, text, href, the linkPrefixes
 * index as kind, and whether it came from an HTML anchor. Spans sort by descending start.
 */
package com.dorritix.richtext;

class LinkSpan implements Comparable {
    int start, end;
    String text, href;
    int kind;
    boolean mailto = false;
    final EditorController owner;

    LinkSpan(EditorController owner, int start, int end, String text, String href, int kind, boolean mailto) {
        this.owner = owner;
        this.mailto = false;
        this.start = start;
        this.end = end;
        this.text = text;
        this.href = href;
        this.kind = kind;
        this.mailto = mailto;
    }


   public String toString() {
      return text;
   }


    public int compareTo(Object o) {
        if (start < ((LinkSpan) o).start)
            return 1;
        else
            return -1;
    }

    
}
