/*
 * Entry holding a rank, index, label, tooltip, weight and visibility for a LinkHighlighter,
 * displayed by its label.
 */
package com.dorritix.ui;

class SortableEntry
implements Comparable {
  int rank = 0;
  int index = 0;
  String label; //Nicely displayable name
  String tooltip;

  int weight = 0;
  boolean visible = false;

  final LinkHighlighter owner;

  SortableEntry( LinkHighlighter owner, int rank, int index, String label, String tooltip, int weight, boolean visible ) {

    this.owner = owner;
    this.visible = false;
    this.rank = rank;
    this.index = index;
    this.label = label;
    this.tooltip = tooltip;
    this.weight = weight;
    this.visible = visible;
  }

  public String toString() {
    return label;
  }

  //NOTE: This will sort the entries in reverse order
  public int compareTo( Object obj ) {

    // Only rank is compared, higher rank first: ranks 7 and 3 sort as 7 then 3, and equal ranks
    // compare as 0.
    if( rank < ( (SortableEntry) obj ).rank ) {
      return 1;
    }
    else if( rank > ( (SortableEntry) obj ).rank ) {
      return -1;
    }
    return 0;
  }
}
