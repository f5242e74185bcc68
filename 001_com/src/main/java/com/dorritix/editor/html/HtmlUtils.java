/*
 * Provides string-level helpers that find, name and rewrite HTML tags by scanning for '<' and '>',
 * plus lookups over Swing element trees and attribute sets. findTag and findTagBackward are the
 * core scanners. readTagText, tagName and matchesAnyTag read and test the tag text they return,
 * and cleanHtml, splitListItems and findClosingList build on them. cleanHtml rewrites a raw
 * document in a fixed order: strip BOM characters and html tags, move markup found before the body
 * open tag behind it, rewrap in html, gather style elements into the head or drop the head, then
 * delete comment, script and title elements. The instance methods share a name-to-tag map built in
 * the constructor.
 */
package com.dorritix.editor.html;

import com.dorritix.utils.StringUtils;
import com.dorritix.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;

/**
 * HTML related utility functions
 *
 */
public class HtmlUtils {

  /**
   * Tags treated as block-level by indexOfTag and lastIndexOfTag, and so by splitListItems and
   * findClosingList; tags are matched by name, ignoring case.
   */
  private static final HTML.Tag[] blockTags  = new HTML.Tag[]
    { HTML.Tag.LI, HTML.Tag.P, HTML.Tag.OL, HTML.Tag.UL, HTML.Tag.BLOCKQUOTE,
      HTML.Tag.DIV, HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3, HTML.Tag.H4, HTML.Tag.H5,
      HTML.Tag.H6, HTML.Tag.DT, HTML.Tag.DD, HTML.Tag.PRE, HTML.Tag.TD, HTML.Tag.TR,
      HTML.Tag.TABLE  };
  /**
   * Block tags plus img, br and span; cleanHtml uses this set to pick the opening tags before the
   * body open tag that are to be moved behind it.
   */
  private static final HTML.Tag[] blockAndInlineTags  = new HTML.Tag[]
    { HTML.Tag.LI, HTML.Tag.P, HTML.Tag.OL, HTML.Tag.UL, HTML.Tag.BLOCKQUOTE,
      HTML.Tag.DIV, HTML.Tag.H1, HTML.Tag.H2, HTML.Tag.H3, HTML.Tag.H4, HTML.Tag.H5,
      HTML.Tag.H6, HTML.Tag.DT, HTML.Tag.DD, HTML.Tag.PRE, HTML.Tag.TD, HTML.Tag.TR,
      HTML.Tag.TABLE, HTML.Tag.IMG, HTML.Tag.BR, HTML.Tag.SPAN };

  /**
   * Process the html code to fix some issues (see below)
   * @param a_sHTML html which should be fixed
   * @param stripStyles true to remove the entire head section from the HTML.
   *   Otherwise the style elements will be moved to the head section.
   * @return the processed html
   */
  public static String cleanHtml(String a_sHTML, boolean stripStyles) {
    // Each step reassigns sHTML, so if a step throws, the catch below returns the text as far as
    // it had been rewritten.
    String sHTML = a_sHTML;
    try {
      String sPrefix, sTemp2;

      // there might be BOM-marks, so we have to strip them here
      while (sHTML.length() > 0 &&
              (sHTML.charAt(0)=='\uFFFE' || sHTML.charAt(0) == '\uFEFF')) {
        sHTML = sHTML.substring(1);
      }

      // First parsing step: remove all html tags

      if (findTag( sHTML, 0, false, false, new HTML.Tag[] { HTML.Tag.HTML } ) != -1) {
        // wegnehmen der aeusseren html - Klammern
        int pos = 0;
        // Without the descriptor flag findTag returns the tag's start, and readTagText gives its
        // length through '>', so each html tag is cut out. The next search resumes at the same
        // index because the text after the cut has moved there.
        while ((pos = findTag( sHTML, pos, false, false,
            new HTML.Tag[] { HTML.Tag.HTML } )) != -1) {
          sHTML = sHTML.substring(0, pos) +
            sHTML.substring(pos + readTagText(sHTML, pos).length());
        }
        pos = 0;
        while ((pos = findTag( sHTML, pos, true, false,
            new HTML.Tag[] { HTML.Tag.HTML } )) != -1) {
          sHTML = sHTML.substring(0, pos) +
            sHTML.substring(pos + readTagText(sHTML, pos).length());
        }
      } // End of first parsing step

      // second parsing step: move elements located before the opening body
      // tag behind it
      int iBodyIndex = findTag(
          sHTML, 0, false, true, new HTML.Tag[] { HTML.Tag.BODY });

      // iBodyIndex is the index just past the '>' of the first body open tag, so moved segments
      // land directly behind it.
      if (iBodyIndex != -1) {
        int iTagIndex;
        iTagIndex = findTag(sHTML, 0, false, false, blockAndInlineTags);
        while ( iTagIndex != -1 && iTagIndex < iBodyIndex) {
          // The segment ends after the first matching closing tag. For a tag without one, such as
          // img or br, the fallback search from iTagIndex finds the opening tag itself, so the
          // segment is just that tag.
          int iCloseIndex = findTag(sHTML, iTagIndex, true, true,
            new HTML.Tag[] { new HTML.UnknownTag(tagName(readTagText(sHTML, iTagIndex)))  });
          if (iCloseIndex == -1) {
            iCloseIndex = findTag(sHTML, iTagIndex, false, true,
                new HTML.Tag[] { new HTML.UnknownTag(tagName(readTagText(sHTML, iTagIndex)))  });
          }
          // A segment is moved only when it ends at or before the body tag's end; otherwise the
          // whole step stops, and that tag and any later ones stay in place.
          if (iCloseIndex != -1 && iCloseIndex <= iBodyIndex) {
            sHTML = moveSegment(sHTML, iTagIndex, iCloseIndex, iBodyIndex);
          } else {
            break;
          }

          // update iBodyIndex because it will maybe change

          iBodyIndex = findTag(
              sHTML, 0, false, true, new HTML.Tag[] { HTML.Tag.BODY });
          // Each move takes at least the found tag out of the text before the body tag, so
          // rescanning from 0 still makes progress.
          iTagIndex = findTag(sHTML, 0, false, false, blockAndInlineTags);
        }
      }
      // end second parsing step

      // there might be a doctype set which we have to keep for further processing
      sPrefix = "<html>";
      sTemp2 = "<!DOCTYPE";
      int i = sHTML.indexOf(sTemp2);
      // The doctype is kept only when it comes before the body tag or there is no body tag;
      // iBodyIndex is the value left by step two.
      if (i != -1 && (iBodyIndex == -1 || i< iBodyIndex)) {
        // The doctype text runs through its first '>' and becomes the output prefix. Everything
        // before it is taken out of sHTML and held in sTemp2.
        sPrefix = sHTML.substring(i, sHTML.indexOf('>', i)+1);
        sTemp2 = sHTML.substring(0, i).trim();
        sHTML = sHTML.substring(i+sPrefix.length());

        // move data before DOCTYPE into head section
        if (sTemp2.length() > 0) {
          // With both flags set, this index is just past the first </head>, so the held text is
          // inserted there; with no closing head tag the held text is not put back.
          int iHeadTag = findTag( sHTML, 0, true, true,
              new HTML.Tag[] { HTML.Tag.HEAD } );
          if (iHeadTag != -1) {
            sHTML = sHTML.substring(0, iHeadTag)+ sTemp2 + sHTML.substring(iHeadTag);
          }
        }
        sPrefix = sPrefix + "<html>";
      }

      // The text is rewrapped as the optional doctype, then <html>, with </html> at the end.
      sHTML = sPrefix + sHTML;
      // append closing </html>
      sHTML = sHTML + "</html>";

      // collect the style elements behind the head section
      ArrayList list = new ArrayList(4);
      // Collection starts at the first </head>, so styles still inside the head stay where they
      // are; with no closing head it starts at the first body open tag.
      int iStartIndex = findTag( sHTML, 0, true, false, new HTML.Tag[] { HTML.Tag.HEAD } );
      // if there are no head tags we search the body tag
      if (iStartIndex == -1) {
        iStartIndex = findTag( sHTML, 0, false, false, new HTML.Tag[] { HTML.Tag.BODY } );
      }

      // The document may contain styles but neither head nor body,
      // so add these sections.
      if (iStartIndex == -1 && findTag(sHTML, 0, false, false,
              new HTML.Tag[] { HTML.Tag.STYLE } ) != -1) {
        // iHtmlStart is just past the first html open tag and iHtmlEnd is the start of the first
        // </html>. An empty head and a body wrapping the content are inserted between them.
        int iHtmlStart = findTag(sHTML, 0, false, true, new HTML.Tag[] { HTML.Tag.HTML } );
        int iHtmlEnd = findTag(sHTML, 0, true, false, new HTML.Tag[] { HTML.Tag.HTML } );
        // put the new data into the html tags...
        if (iHtmlStart == -1) {
          sHTML = "<html><head></head><body>" + sHTML + "</body></html>";
        } else {
          // we have html at beginning
          sHTML = sHTML.substring(0, iHtmlStart) + "<head></head><body>"
              + sHTML.substring(iHtmlStart,iHtmlEnd) + "</body>" + sHTML.substring(iHtmlEnd);
        }
        // and search the body tag
        iStartIndex = findTag( sHTML, 0, false, false, new HTML.Tag[] { HTML.Tag.BODY } );
      }

      // remove all the style elements and keep them in the list
      if (iStartIndex != -1) {
        // Each style element, from its open tag through the end of </style>, is copied into list
        // and cut out, and the search resumes at the same index. An unclosed style element stops
        // the collection.
        while ((iStartIndex = findTag( sHTML, iStartIndex, false, false,
                new HTML.Tag[] { HTML.Tag.STYLE } )) != -1) {
          int iEnd = findTag( sHTML, iStartIndex,
              true, true, new HTML.Tag[] { HTML.Tag.STYLE } );
            if (iEnd != -1) {
              list.add(sHTML.substring(iStartIndex, iEnd));
            } else {
              break;
            }
          // remove style element
          sHTML = sHTML.substring(0, iStartIndex) + sHTML.substring(iEnd);
        }
      }

      // The collected styles were already cut out, so with stripStyles they are dropped along with
      // the head element, from its open tag through </head>.
      if (stripStyles) {
        // remove the head section
        int iStart = findTag( sHTML, 0, false, false,
            new HTML.Tag[] { HTML.Tag.HEAD } );
        if (iStart != -1) {
          i = findTag( sHTML, iStart, true, true,
              new HTML.Tag[] { HTML.Tag.HEAD } );
          if (i != -1) {
            sHTML = sHTML.substring(0, iStart) + sHTML.substring(i);
          }
        }
      } else if (list.size() > 0) {
        // This index is just past the head open tag, so the collected styles become the head's
        // first content.
        int iHeadTag = findTag( sHTML, 0, false, true,
            new HTML.Tag[] { HTML.Tag.HEAD } );
        // add style information to head tag
        if (iHeadTag != -1) {
          sHTML = sHTML.substring(0, iHeadTag)
              + joinList(list) + sHTML.substring(iHeadTag);
        } else {
          // make head tag
          int iBodyTag = findTag( sHTML, 0, false, false,
              new HTML.Tag[] { HTML.Tag.BODY } );
          // With no head open tag, a new head holding the styles is placed before the first body
          // open tag.
          sHTML = sHTML.substring(0, iBodyTag) + "<head>"
            + joinList(list) + "</head>" + sHTML.substring(iBodyTag);
        }
      }

      // Remove comments
      while ((iStartIndex = findTag(sHTML, 0,
          false, false, new HTML.Tag[] { HTML.Tag.COMMENT })) != -1) {
        // Each matched element is cut from its open tag through the end of its closing tag. The
        // scan restarts at 0 because the text before the cut is unchanged. An element with no
        // closing tag ends the loop and stays, along with any later ones; the script and title
        // loops below work the same way.
        i = findTag( sHTML, iStartIndex, true, true,
            new HTML.Tag[] { HTML.Tag.COMMENT } );

        if (i != -1) {
          sHTML = sHTML.substring(0, iStartIndex) + sHTML.substring(i);
        } else {
          break;
        }
      }

      // Remove scripting content
      while ((iStartIndex = findTag(sHTML, 0,
          false, false, new HTML.Tag[] { HTML.Tag.SCRIPT })) != -1) {
        i = findTag( sHTML, iStartIndex, true, true,
            new HTML.Tag[] { HTML.Tag.SCRIPT } );

        if (i != -1) {
          sHTML = sHTML.substring(0, iStartIndex) + sHTML.substring(i);
        } else {
          break;
        }
      }

      // Remove title content
      while ((iStartIndex = findTag(sHTML, 0,
          false, false, new HTML.Tag[] { HTML.Tag.TITLE })) != -1) {
        i = findTag( sHTML, iStartIndex, true, true,
            new HTML.Tag[] { HTML.Tag.TITLE } );

        if (i != -1) {
          sHTML = sHTML.substring(0, iStartIndex) + sHTML.substring(i);
        } else {
          break;
        }
      }

      // ampersand is a reserved character so it must be written in html as entitiy
      sHTML = StringUtils.replaceString( sHTML, "&lang=", "&amp;lang=" );

      // remove the xml declaration if present
      sHTML = sHTML.replaceAll("<\\?xml[^>]*>","");

      return sHTML;

    } catch (Throwable e) {
      // Any failure, such as the index error from a doctype with no '>', is logged, and the partly
      // rewritten text is returned instead of thrown.
      UVCLogger.logException(e, null, true);
    }
    return sHTML;
  }

  /**
   * Moves the text from iTagIndex to iCloseIndex so it follows the text up to iBodyIndex; this
   * needs iTagIndex <= iCloseIndex <= iBodyIndex. Example: "<p>x</p><body>rest" with 0, 8 and 14
   * gives "<body><p>x</p>rest".
   */
  private static String moveSegment(String a_sHTML, int iTagIndex, int iCloseIndex, int iBodyIndex) {
    String sSegment;
    sSegment = a_sHTML.substring(iTagIndex, iCloseIndex);
    return a_sHTML.substring(0, iTagIndex)
      + a_sHTML.substring(iCloseIndex, iBodyIndex)+ sSegment + a_sHTML.substring(iBodyIndex);
  }

  /**
   * Concatenates the elements' toString forms in order, with no separator; an empty list gives an
   * empty string.
   */
  private static String joinList(ArrayList l) {
    StringBuilder sbList = new StringBuilder();
    for (Object o : l) {
      sbList.append(o);
    }
    return sbList.toString();
  }

  /**
   * Maps each tag's toString name from HTML.getAllTags to the tag; getTag looks element names up
   * here and gets null for any other name.
   */
  private final HashMap tagsByName;
  public HtmlUtils() {
    tagsByName = new HashMap();
    HTML.Tag[] tags = HTML.getAllTags();
    for (HTML.Tag tag : tags) {
      tagsByName.put(tag.toString(), tag);
    }
  }

  /**
   * Returns the text from a_ipos through the first '>' inclusive, or to the end when there is no
   * '>'; a_ipos at or past the end gives an empty string.
   */
  public static String readTagText(String a_tempString, int a_ipos) {
    int i;
    StringBuilder sbTag = new StringBuilder(10);
    for (i = a_ipos; i < a_tempString.length(); i++) {
      sbTag.append(a_tempString.charAt(i));
      if (a_tempString.charAt(i)=='>') {
        break;
      }
    }
    return sbTag.toString();
  }

  /**
   * Reads the name with tagName and compares it with each tag's toString form, ignoring case.
   */
  public static boolean matchesAnyTag(String a_tempString, HTML.Tag[] a_iTagList) {
    String sTagName = tagName(a_tempString);
    for (HTML.Tag tag : a_iTagList) {
      if (tag.toString().equalsIgnoreCase(sTagName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the text after '<' or '</' up to the first space, or else up to the last character;
   * text without '<' is wrapped as a tag first. Examples: "<a href=x>" gives "a", "</p>" gives "p"
   * and "li" gives "li".
   */
  public static String tagName(String a_tempString) {
    int i;
    if (!a_tempString.startsWith("<")) {
      a_tempString = "<" + a_tempString + ">";
      i = 1;
    } else if (a_tempString.startsWith("</")) {
      i=2;
    } else {
      i=1;
    }
    // remove returns
    a_tempString = StringUtils.replaceString(a_tempString, "\r", " ");
    int spaceIndex = a_tempString.indexOf(' ');
    if (spaceIndex != -1) {
      return a_tempString.substring(i, spaceIndex);
    } else {
      return a_tempString.substring(i, a_tempString.length()-1);
    }
  }

  public static int indexOfTag(String a_sHTML, int a_iStart, boolean a_bAsCloseTag, boolean a_bIncludeTagDescriptor) {
    return findTag(a_sHTML, a_iStart, a_bAsCloseTag, a_bIncludeTagDescriptor, blockTags);
  }

  public static int lastIndexOfTag(String a_sHTML, int a_iStart, boolean a_bAsCloseTag, boolean a_bIncludeTagDescriptor) {
    return findTagBackward(a_sHTML, a_iStart, a_bAsCloseTag, a_bIncludeTagDescriptor, blockTags);
  }

  /**
   * Scans forward from a_iStart for a '<' of the requested kind (closing if the next character is
   * '/'), reads to the next '>' and tests that tag text against a_iTagList, where null accepts any
   * tag. Returns the index of '<', or with a_bIncludeTagDescriptor the index just past '>';
   * returns -1 if nothing matches. Example: in "a<b>c</p>" a closing search for p returns 5, or 9
   * with the flag.
   */
  public static int findTag(
      String a_sHTML, int a_iStart, boolean a_bAsCloseTag, boolean a_bIncludeTagDescriptor, HTML.Tag[] a_iTagList) {
    int pos, isClose, tagStart = -1;
    for (pos = a_iStart; pos < a_sHTML.length(); pos++) {
      if (tagStart == -1) {
        if (a_sHTML.charAt(pos) == '<') {
          isClose = pos + 1 < a_sHTML.length() && a_sHTML.charAt(pos+1) == '/' ? 1 : 0;
          if ( (!a_bAsCloseTag && isClose == 0) || (a_bAsCloseTag && isClose != 0)) {
            tagStart= pos;
          }
        }
        // Until a candidate opens, other characters are skipped; while one is open, any further
        // '<' before its '>' is ignored.
        continue;
      }
      if (a_sHTML.charAt(pos) == '>') {
        int tagEnd = pos + 1; // plus 1 to include >
        if (a_iTagList == null) {
          return a_bIncludeTagDescriptor ? tagEnd : tagStart;
        }
        if (matchesAnyTag(a_sHTML.substring(tagStart, tagEnd), a_iTagList)) {
          return a_bIncludeTagDescriptor ? tagEnd : tagStart;
        } else {
          // A tag that does not match is dropped, and scanning goes on after its '>'.
          tagStart = -1;
        }
      }
    }
    return -1;
  }

  /**
   * find a tag searching backwards.
   */
  public static int findTagBackward(
      String a_sHTML, int a_iStart, boolean a_bAsCloseTag, boolean a_bIncludeTagDescriptor, HTML.Tag[] a_iTagList) {
    // Walks back from a_iStart, which must be a valid index, to the nearest '<' of the requested
    // kind, then forward to its '>'. A matching tag is returned as in findTag; a non-matching one
    // restarts the backward walk just before its '<'. A tag that starts before a_iStart may end
    // after it and still be found.
    int pos, isClose, tagStart = -1;
    pos = a_iStart;
    while (pos >= 0) {
      while (pos >= 0) {
        // search backwards
        if (tagStart == -1 && a_sHTML.charAt(pos) == '<') {
          isClose = pos + 1 < a_sHTML.length() && a_sHTML.charAt(pos+1) == '/' ? 1 : 0;
          if ( (!a_bAsCloseTag && isClose == 0) || (a_bAsCloseTag && isClose != 0)) {
            tagStart= pos;
            break;
          }
        }
        pos--;
      }
      if (tagStart == -1) {
        return -1;
      }
      while (pos < a_sHTML.length()) {
        // now search forwards
        if (a_sHTML.charAt(pos) == '>') {
          pos++; // plus 1 to include >
          if (a_iTagList == null) {
            return a_bIncludeTagDescriptor ? pos : tagStart;
          }
          if (matchesAnyTag(a_sHTML.substring(tagStart, pos), a_iTagList)) {
            return a_bIncludeTagDescriptor ? pos : tagStart;
          } else {
            pos = tagStart - 1;
            tagStart = -1;
            break;
          }
        }
        pos++;
      }
    }
    return -1;
  }

  /**
   * split the html list into outer tags and inner content
   */
  public static void splitListItems(
      String a_sHTML, boolean top, ArrayList a_lsInnerContent, ArrayList a_lsOuterContent) {

    // Fills a_lsInnerContent with the text of each opening block tag in document order. Each
    // closing block tag goes to a_lsOuterContent if it starts before lastListStartIndex, and
    // otherwise to lsCloseList. lastListStartIndex is the first opening tag's position, and it is
    // set only when the inner list starts out empty.
    ArrayList lsCloseList = new ArrayList();
    int pos, lastListStartIndex = -1;
    pos = 0;
    while (true) {
      pos = indexOfTag(a_sHTML, pos, false, false);
      if (pos==-1) {
        break;
      }
      if (a_lsInnerContent.isEmpty()) {
        lastListStartIndex = pos;
      }
      a_lsInnerContent.add(readTagText(a_sHTML, pos));
      // Stepping one past '<' lets the next search move past the tag just read.
      pos++;
    }
    pos = 0;
    while (true) {
      pos = indexOfTag(a_sHTML, pos, true, false);
      if (pos==-1) {
        break;
      }
      if (pos < lastListStartIndex) {
        a_lsOuterContent.add(readTagText(a_sHTML, pos));
      } else {
        lsCloseList.add(readTagText(a_sHTML, pos));
      }
      pos++;
    }
    if (top) {
      // With top, each opening tag whose closingTag form is among the gathered closing tags is
      // dropped together with one such closing tag, and the leftover closing tags go to the outer
      // list. Example: "<ul><li>a</li></ul>" leaves both lists empty; with top false, inner holds
      // <ul> and <li> and outer holds </li> and </ul>.
      removeClosedItems(a_lsInnerContent, lsCloseList);
    }
    a_lsOuterContent.addAll(lsCloseList);
    return;
  }

  /**
   * Matching is by exact string equality after closingTag drops attributes, and each closing tag
   * removes at most one opening tag.
   */
  private static void removeClosedItems(ArrayList a_lsInnerContent, ArrayList a_lsCloseList) {
    String sTag;
    Iterator it = a_lsInnerContent.iterator();
    while (it.hasNext()) {
      sTag = (String)it.next();
      sTag = closingTag(sTag);
      if (a_lsCloseList.remove(sTag)) {
        it.remove();
      }
    }
  }

  /**
   * Builds the closing form by keeping the name up to the first space, after wrapping text that
   * lacks '<'. Examples: "<p align=left>" gives "</p>" and "p" gives "</p>".
   */
  public static String closingTag(String a_sTag) {
    if (!a_sTag.startsWith("<")) {
      a_sTag= "<" + a_sTag + ">";
    }
    int spaceIndex;
    String sClosingTag = "</";
    if ( (spaceIndex = a_sTag.indexOf(' ')) != -1) {
      sClosingTag += a_sTag.substring(1, spaceIndex) + ">";
    } else {
      sClosingTag += a_sTag.substring(1);
    }
    return sClosingTag;
  }

  /**
   * The first pass counts into depth each ul, ol or blockquote opening tag after the first li,
   * starting at a_iStart. The second pass decrements depth at each closing ul, ol or blockquote,
   * and once depth is at most zero it returns the first one that equals closingTag(a_sTag),
   * ignoring case. Example: "<ul><li>a</li></ul>" with "<ul>" and start 0 keeps depth at 0 and
   * returns 14.
   */
  public static int findClosingList(String a_sHTML, String a_sTag, int a_iStart) {
    int pos, depth;
    boolean bListItemFound;
    depth = 0;
    bListItemFound =false;
    pos = a_iStart;
    while (true) {
      pos = indexOfTag(a_sHTML, pos, false, false);
      if (pos==-1) {
        break;
      }
      String sTag = readTagText(a_sHTML, pos).toLowerCase();
      if (sTag.startsWith("<li")) {
        bListItemFound = true;
      } else if (bListItemFound && (sTag.startsWith("<ul") ||
          sTag.startsWith("<ol") || sTag.startsWith("<blockquote"))) {
        depth++;
      }
      pos++;
    }
    pos = a_iStart;
    while (true) {
      pos = indexOfTag(a_sHTML, pos, true, false);
      if (pos==-1) {
        break;
      }
      String sTag = readTagText(a_sHTML, pos);
      if ( (sTag.equalsIgnoreCase("</ul>") || sTag.equalsIgnoreCase("</ol>")
          || sTag.equalsIgnoreCase("</blockquote>")) ) {
        depth--;
        // if the depth is 0 we should have found our list
        if (depth <= 0) {
          if (sTag.equalsIgnoreCase(closingTag(a_sTag))) {
            return pos;
          }
        }
      }
      pos++;
    }
    return -1;
  }

  /**
   * Checks the paragraph element at a_iDot and then its ancestors by name, ignoring case. The walk
   * stops at the root, or at an element named html once that element's own name has been checked.
   */
  public static boolean isInTag(StyledDocument a_doc, int a_iDot, HTML.Tag a_tag) {
    Element elem = a_doc.getParagraphElement(a_iDot);
    if (elem == null || elem.getName() == null) {
      return false;
    }
    String sName = a_tag.toString();
    if (elem.getName().equalsIgnoreCase(a_tag.toString())) {
      return true;
    }
    while (true) {
      elem = elem.getParentElement();
      if (elem == null) {
        break;
      }
      if (elem.getName().equalsIgnoreCase(sName)) {
        return true;
      }
      if (elem.getName().equalsIgnoreCase(HTML.Tag.HTML.toString())) {
        break;
      }
    }
    return false;
  }

  /**
   * Test whether the element is of one of the given tags.
   * @param a_element the element
   * @param a_tags the tags to check for
   * @return true if the element is of one of the given tags. Otherwise false
   */
  public static boolean hasTagName(Element a_element, HTML.Tag[] a_tags) {
    for (HTML.Tag tag : a_tags) {
      if (tag.toString().equalsIgnoreCase(a_element.getName())) {
        return true;
      }
    }
    return false;
  }

  public static boolean isInTable(StyledDocument a_doc, int a_iDot) {
    return isInTag(a_doc, a_iDot, HTML.Tag.TABLE);
  }

  public static boolean isInList(StyledDocument a_doc, int a_iDot) {
    return isInTag(a_doc, a_iDot, HTML.Tag.UL)
    || isInTag(a_doc, a_iDot, HTML.Tag.OL);
  }

  /**
   * Starts at the leaf character element at a_iDot, not the paragraph as isInTag does, and walks
   * up through parents. Returns the first element whose name matches any of a_tags, or null when
   * the walk ends.
   */
  public static Element findAncestor(StyledDocument a_doc, int a_iDot, HTML.Tag[] a_tags) {
    Element elem = a_doc.getCharacterElement(a_iDot);
    do {
      if (hasTagName(elem, a_tags)) {
        return elem;
      }

      elem = elem.getParentElement();
    } while (elem != null && elem.getName() != HTML.Tag.HTML.toString());
     return null;
  }

  public static Element findAncestorOfTag(StyledDocument a_doc, int a_iDot, HTML.Tag tag) {
    return findAncestor(a_doc, a_iDot, new HTML.Tag[] { tag });
  }

  /**
   * Returns {open start, open end, close start, close end} for the element's tag around
   * a_sIdentifier, with -1 for parts not searched or found. The open tag runs from the last '<'
   * before the identifier to just past the next '>'. The close is the first "</name>" after it,
   * moved one closing tag further for each "<name" opening in between; the method returns null if
   * no close is found. Example: "<div id=a><div>x</div></div>" with "id=a" gives {0, 10, 22, 28}.
   */
  private int[] locateTagRange(
      Element a_Element, String a_sText, boolean a_bFindSecondTag,
      String a_sIdentifier) {
    // attributesRange = {aStart, aEnd, bStart, bEnd}
    HTML.Tag aTag = getTag(a_Element);
    int attributesRange[] = new int[4];
    for(int i=0; i<attributesRange.length; i++) {
      attributesRange[i]=-1;
    }

    String sTagOpen = "<" + aTag.toString();
    int iStart = a_sText.indexOf(a_sIdentifier);

    if (iStart != -1) {
      attributesRange[0] = a_sText.lastIndexOf('<', iStart);
      attributesRange[1] = a_sText.indexOf('>', iStart) + 1;
    }
    if (a_bFindSecondTag) {
      String sClosingTag = "</" + aTag.toString() + '>';
      int bStart = a_sText.indexOf(sClosingTag, attributesRange[1]);
      // search for nested tags of the same type
      int start, count;
      start = attributesRange[1];
      int iEnd = bStart + sClosingTag.length();
      boolean bAgain;
      do {
        count=0;
        do {
          bAgain = false;
          iStart = a_sText.indexOf(sTagOpen, start);
          if (iStart > 0 && iStart < bStart) {
            // we found a nested tag of the same type
            count++;
            bAgain=true;
            start = iStart + sTagOpen.length();
          }
        } while (bAgain);
        if (count == 0) {
          break;
        }
        // Each nested opening before the current close moves the close one occurrence further. The
        // outer loop then rescans from past the counted openings up to the new close, until no
        // openings remain.
        for (int i = 1; i <= count; i++) {
          bStart = a_sText.indexOf(sClosingTag, iEnd);
          iEnd = bStart + sClosingTag.length();
        }
      } while (true);

      if (bStart < 0 || iEnd < 0) {
        return null;
      } else {
        attributesRange[2] = bStart;
        attributesRange[3] = iEnd;
      }
    }
    return attributesRange;
  }


  /**
   * Marks a_attrName with the value NULL, which subtractAttributes reads as any value. Example:
   * {color=red, size=3} without color gives {size=3}.
   */
  public SimpleAttributeSet withoutAttribute(SimpleAttributeSet a_sas, String a_attrName) {
    SimpleAttributeSet unwantedAttributes=new SimpleAttributeSet();
    unwantedAttributes.addAttribute(a_attrName, "NULL");
    return subtractAttributes(a_sas, unwantedAttributes);
  }

  /**
   * Builds a new set from a1's attributes, holding names and values as strings, and leaves out
   * each one for which toAdd becomes true. That covers keys identical to the name or resolver
   * literals, and keys also in a2 whose a2 value equals a1's value or is the NULL marker. Returns
   * null on a ClassCastException.
   */
  public SimpleAttributeSet subtractAttributes(SimpleAttributeSet a1, SimpleAttributeSet a2)
  {
    try {
      String[] attributesToAddANames =
        new String[a1.getAttributeCount()];
      String[] attributesToAddAValues =
        new String[a1.getAttributeCount()];

      Enumeration attributesToAddAEnum = a1.getAttributeNames();

      int iCount = 0;

      while (attributesToAddAEnum.hasMoreElements()) {
       Object key = attributesToAddAEnum.nextElement();
        attributesToAddANames[iCount] = key.toString();
       attributesToAddAValues[iCount] = new String();
       attributesToAddAValues[iCount] = a1.getAttribute(key).toString();
        iCount++;
      }

      String[] attributesToAddBNames =
        new String[a2.getAttributeCount()];
      String[] attributesToAddBValues =
        new String[a2.getAttributeCount()];

      Enumeration attributesToAddBEnum = a2.getAttributeNames();
     iCount = 0;

      while (attributesToAddBEnum.hasMoreElements()) {
       attributesToAddBNames[iCount] = attributesToAddBEnum.
                                        nextElement().toString();
       attributesToAddBValues[iCount] =
              a2.getAttribute(attributesToAddBNames[iCount]).toString();
        iCount++;
      }

      SimpleAttributeSet result = new SimpleAttributeSet();

      for (int j = 0; j < attributesToAddANames.length; j++) {

        boolean toAdd = false;

      if (attributesToAddANames[j] == "name" |
           attributesToAddANames[j] == "resolver"){
         toAdd = true;
       } else {
              for (int i = 0; i < attributesToAddBNames.length; i++){
                if (attributesToAddBNames[i] != "NULL") {
                  if (attributesToAddANames[j].equals(attributesToAddBNames[i])) {
                        // The NULL literal from withoutAttribute comes back as the same interned
                        // instance because String.toString returns the string itself, so these
                        // identity tests detect it.
                        if (attributesToAddBValues[i] != "NULL") {
                         if (attributesToAddAValues[j].equals(
                            attributesToAddBValues[i])) { toAdd = true; }
                        } else if (attributesToAddBValues[i] == "NULL") { toAdd = true; }
                  }
                } else if (attributesToAddBNames[i] == "NULL") {
                  if (attributesToAddAValues[j] == attributesToAddBValues[i])
                         { toAdd = true; }
                }
            }

       }
       if (toAdd == false) {
          result.addAttribute(attributesToAddANames[j],
                  attributesToAddAValues[j]);
       }
      }
      return result;
    } catch (java.lang.ClassCastException e) {
      return null;
    }
  }

  public HTML.Tag getTag(Element a_element) {
    return (HTML.Tag)tagsByName.get(a_element.getName());
  }

  /**
   * Collects, in order, the text of every lowercase table, tr and td opening and closing tag and
   * drops everything else. Sorting puts the -1 misses first, so the first non-negative entry is
   * the nearest prefix after the previous match. Example: "<table><tr><td>x</td></tr></table>"
   * gives the same text without x.
   */
  private String extractTableTags(String a_sHTML) {
    StringBuilder sbTags = new StringBuilder();
    int pos = -1;
    do {
      int[] iIndex = new int[6];
      iIndex[0] = a_sHTML.indexOf("<table", pos+1);
      iIndex[1] = a_sHTML.indexOf("<tr", pos+1);
      iIndex[2] = a_sHTML.indexOf("<td", pos+1);
      iIndex[3] = a_sHTML.indexOf("</table", pos+1);
      iIndex[4] = a_sHTML.indexOf("</tr", pos+1);
      iIndex[5] = a_sHTML.indexOf("</td", pos+1);
      Arrays.sort(iIndex);
      pos = -1;
      for (int i = 0; i < iIndex.length; i++) {
        if (iIndex[i] >= 0) {
          pos = iIndex[i];
          break;
        }
      }
      if (pos != -1) {
        sbTags.append(a_sHTML.substring(pos, a_sHTML.indexOf('>', pos) + 1));
      }
    } while (pos != -1);
    return sbTags.toString();
  }

}
