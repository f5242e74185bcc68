package com.dorritix.editor.html;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

/**
 * An attribute set made of an ordered array of sets: a lookup returns the value of the first set
 * that has the key, so earlier sets take precedence over later ones. Base of ResolvedStyle,
 * which keeps its matching rules sorted in such an array.
 */
class AttributeSetArray implements AttributeSet {

   /**
    * insertAt and removeAt replace this array instead of writing into it. Each method below
    * therefore iterates the snapshot it took under the lock.
    */
   private AttributeSet[] sets;

   AttributeSetArray(AttributeSet[] sets) {
      this.sets = sets;
   }

   synchronized AttributeSet[] getSets() {
      return sets;
   }

   /**
    * index runs from 0 to length. For example, [A, B] with insertAt(C, 1) becomes [A, C, B].
    */
   synchronized void insertAt(AttributeSet set, int index) {
      AttributeSet[] newSets = new AttributeSet[sets.length + 1];

      System.arraycopy(sets, 0, newSets, 0, index);
      newSets[index] = set;
      System.arraycopy(sets, index, newSets, index + 1, sets.length - index);

      sets = newSets;
   }

   /**
    * index runs from 0 to length - 1. On an empty array the new length is -1, and
    * NegativeArraySizeException is thrown.
    */
   synchronized void removeAt(int index) {
      AttributeSet[] newSets = new AttributeSet[sets.length - 1];

      System.arraycopy(sets, 0, newSets, 0, index);
      System.arraycopy(sets, index + 1, newSets, index, newSets.length - index);

      sets = newSets;
   }

   /**
    * A key defined in two sets counts twice, so isEqual can fail against a set holding the same
    * resolved values.
    */
   public int getAttributeCount() {
      AttributeSet[] all = getSets();
      int count = 0;

      for (int i = 0; i < all.length; i++) {
         count += all[i].getAttributeCount();
      }

      return count;
   }

   public boolean isDefined(Object key) {
      AttributeSet[] all = getSets();

      for (int i = 0; i < all.length; i++) {
         if (all[i].isDefined(key)) {
            return true;
         }
      }

      return false;
   }

   public boolean isEqual(AttributeSet attr) {
      return (getAttributeCount() == attr.getAttributeCount()) && containsAttributes(attr);
   }

   /**
    * Copies from the last set to the first, so the values of earlier sets win.
    */
   public AttributeSet copyAttributes() {
      AttributeSet[] all = getSets();
      SimpleAttributeSet copy = new SimpleAttributeSet();

      for (int i = all.length - 1; i >= 0; i--) {
         copy.addAttributes(all[i]);
      }

      return copy;
   }

   public Object getAttribute(Object key) {
      AttributeSet[] all = getSets();

      // A set without the key returns null, so the first set that defines the key decides the
      // value.
      for (int i = 0; i < all.length; i++) {
         Object value = all[i].getAttribute(key);

         if (value != null) {
            return value;
         }
      }

      return null;
   }

   /**
    * The names of all sets in order; a key defined in several sets is listed once for each.
    */
   public Enumeration getAttributeNames() {
      final AttributeSet[] all = getSets();

      return new Enumeration() {
         private int index = 0;
         private Enumeration current = null;

         public boolean hasMoreElements() {
            // Empty sets are skipped. The loop stops only at an element or at the end of the
            // array.
            while ((current == null) || !current.hasMoreElements()) {
               if (index >= all.length) {
                  return false;
               }

               current = all[index++].getAttributeNames();
            }

            return true;
         }

         public Object nextElement() {
            if (!hasMoreElements()) {
               throw new NoSuchElementException();
            }

            return current.nextElement();
         }
      };
   }

   public boolean containsAttribute(Object name, Object value) {
      // value must not be null.
      return value.equals(getAttribute(name));
   }

   public boolean containsAttributes(AttributeSet attrs) {
      Enumeration names = attrs.getAttributeNames();

      while (names.hasMoreElements()) {
         Object name = names.nextElement();

         // Each key is compared with the value resolved here, the one from the first set that
         // defines it.
         if (!attrs.getAttribute(name).equals(getAttribute(name))) {
            return false;
         }
      }

      return true;
   }

   /**
    * There is no resolve parent, so lookups end at the last set.
    */
   public AttributeSet getResolveParent() {
      return null;
   }
}
