/*
 * Stores key/value pairs in one of three shapes held in data: null when empty, a flat Object[] of
 * alternating keys and values while small, or a HashMap once it grows. put switches to the HashMap
 * when the array already holds eight entries, and remove switches back when the HashMap drops
 * below eight. Most methods branch on isArrayBacked and either scan the array pair by pair or
 * delegate to the HashMap. The array-mode views, Entry and HashIterator read the outer map through
 * ArrayMap.this, so they reflect later changes; equality and hashing go through a HashMap copy.
 */
package com.dorritix.utils;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
*  An efficient map data class that starts out backed by an array, bypassing
*  HashMap data structure overheads for small Map objects. Once the number of
*  entries reaches MAX_ARRAY_ENTRIES it converts itself over to an internal
*  HashMap. 
*/
public class ArrayMap implements Cloneable, Map
{
    /**
     * Null, an Object[] laid out as key0, value0, key1, value1 and so on, or a HashMap; its
     * runtime type decides the map's mode.
     */
    Object  data = null;
      
    /**
     * Up to eight entries live in the array; the next put converts to a HashMap.
     */
    private static final int MAX_ARRAY_ENTRIES = 8; 

    public Object put(Object key, Object value)
    {
        // The first entry creates a two-slot array; null is returned since there was no previous
        // value.
        if (data == null)
            data = new Object[] { key, value };
        else
        {
            Object oldValue = null;
            int size = size();
            // The array stays in use while it holds fewer than eight entries; a new key grows it
            // by one pair.
            if (size < MAX_ARRAY_ENTRIES && isArrayBacked())
            {
                // Keys match by identity or by equals, so a null key matches only a null key.
                if (containsKey(key))
                {
                    Object[] arrayData = (Object[])data;
                    for (int i = 0; i < arrayData.length-1; i+=2)
                        if ((arrayData[i] == key) || ((arrayData[i] != null) && (key != null) &&
                                                   (arrayData[i].equals(key))))
                        {
                            oldValue = arrayData[i+1];
                            arrayData[i+1] = value;
                            break;
                        }
                }
                else
                {
                    Object[] arrayData = (Object[])data;
                    // Copies into an array two slots longer and appends the pair, so each new key
                    // costs one array copy.
                    Object[] newData = new Object[arrayData.length+2];
                    System.arraycopy(arrayData, 0, newData, 0, arrayData.length);
                    newData[arrayData.length] = key;
                    newData[arrayData.length+1] = value;
                    data = newData;
                }
            }
            else if (size >= MAX_ARRAY_ENTRIES && isArrayBacked())
            {
                convertToHashMap();
                oldValue = ((HashMap)data).put(key, value);
            }
            else
                oldValue = ((HashMap)data).put(key, value);
            
            return oldValue;
        }
        return null;
    }
      
    public Object get(Object key)
    {
        if (data == null)
            return null;
        
        if (isArrayBacked())
        {
            Object[] arrayData = (Object[])data;
            for (int i = 0; i < arrayData.length-1; i+=2)
                if ((arrayData[i] == key) || ((arrayData[i] != null) && (key != null) &&
                                           (arrayData[i].equals(key))))
                    return arrayData[i+1];
            return null;
        }
        else
            return ((HashMap)data).get(key);
    }
  
    public int size()
    {
        // The array length is halved: a six-slot array holds three entries.
        int size = 0;
        if (data != null)
        {
            if (isArrayBacked())
                size = ((Object[])data).length/2;
            else
                size = ((HashMap)data).size();
        }
        return size;
    }
  
    public boolean containsKey(Object key)
    {
        if (data == null)
            return false;
          
        if (isArrayBacked())
        {
            Object[] arrayData = (Object[])data;
            for (int i = 0; i < arrayData.length-1; i+=2)
                if ((arrayData[i] == key) || ((arrayData[i] != null) && (key != null) &&
                                           (arrayData[i].equals(key))))
                    return true;
            return false;
        }
        else
            return ((HashMap)data).containsKey(key);
    }
  
    public Object remove(Object key)
    {
        // A null key is never removed, in either mode, and null is returned.
        if (key == null)
            return null;
          
        Object    oldValue = null;
          
        if (data == null)
            return null;
          
        if (isArrayBacked())
        {
            int i, removeIndex = -1;
            Object[] arrayData = (Object[])data;
            // Scans the pairs from the last one backwards.
            for (i = arrayData.length-2; i >= 0; i-=2)
                if ((arrayData[i] == key) || ((arrayData[i] != null) && (key != null) &&
                                           (arrayData[i].equals(key))))
                {
                    removeIndex = i;
                    oldValue = arrayData[i+1];
                    break;
                }
            if (removeIndex != -1)
            {
                // Builds an array one pair shorter: removing index 2 from a 6-slot array copies
                // slots 0-1, then slots 4-5 into slots 2-3.
                Object[] newArray = new Object[arrayData.length-2];
                System.arraycopy(arrayData, 0, newArray, 0, removeIndex);
                if (removeIndex < newArray.length)
                    System.arraycopy(arrayData, removeIndex+2, newArray,
                                     removeIndex, newArray.length-removeIndex);
                // Removing the last entry resets data to null, the empty state.
                data = (newArray.length == 0 ? null : newArray);
            }
        }
        else
        {
            oldValue = ((HashMap)data).remove(key);
            // Once below eight entries, switches back to the array form.
            if (size() < MAX_ARRAY_ENTRIES)
                convertToArray();
        }
          
        return oldValue;
    }

        public void clear()
        {
          data = null;
        }

        @Override
        public boolean equals(Object o)
        {
          // Compares through a HashMap copy, so the result matches any Map holding the same
          // mappings, whatever the mode.
          return (o == this) || new HashMap(this).equals(o);
        }

        @Override
        public int hashCode()
        {
          return new HashMap(this).hashCode();
        }

        @Override
        public Object clone()
        {
          // Refills a new map through put, so the clone picks its own mode; keys and values are
          // shared, not copied.
          ArrayMap map = new ArrayMap();

          // fill the clone map from ours
          if (isArrayBacked())
          {
            Object[] arrayData = (Object[])data;
            for (int i = 0; i < arrayData.length-1; i+=2)
              map.put(arrayData[i], arrayData[i+1]);
          }
          else if (data != null)
          {
            HashMap hashMap = (HashMap)data;
            Object key;
            Iterator it = hashMap.keySet().iterator();
            while(it.hasNext())
            {
            	key = it.next();
              map.put(key, hashMap.get(key));
            }
          }
          return map;
        }

        /**
         * Returns null when the map is empty. Fills the given array, or a new one sized to the
         * entry count when keys is null; a passed array must hold at least size() slots.
         */
        public Object[] toKeyArray(Object[] keys)
        {
          if (data == null)
            return null;
          if (isArrayBacked())
          {
            Object[] arrayData = (Object[])data;
            if (keys == null)
              keys = new Object[arrayData.length/2];
            int i, j = 0;
            for (i = 0; i < arrayData.length-1; i+=2)
              keys[j++] = arrayData[i];
          }
          else
          {
            HashMap   hashMap = (HashMap)data;
            Iterator  it      = hashMap.keySet().iterator();
            int       i       = hashMap.size();
            if (keys == null)
              keys = new Object[i];
            // Fills from the end, so the keys come out in the reverse of the HashMap's iteration
            // order.
            while (i > 0)
              keys[--i] = it.next();
          }
          return keys;
        }
      
        final boolean isArrayBacked()
        {
          return (data instanceof Object[]);
        }
      
        private void convertToHashMap()
        {
          int i;
          Object[] arrayData = (Object[])data;
          HashMap hashMap = new HashMap();
          // Callers have already checked that data is an array; every pair moves across to the new
          // HashMap.
          for (i = 0; i < arrayData.length; i+=2)
            hashMap.put(arrayData[i], arrayData[i+1]);
          data = hashMap;
        }

        private void convertToArray()
        {
          HashMap hashMap = (HashMap)data;
          int i = 0;
          Object key;
          // Two slots per entry, each key followed by its value.
          Object[] array = new Object[hashMap.size()*2];
          Iterator it = hashMap.keySet().iterator();
          while(it.hasNext())
          {
          	key = it.next();
          	array[i++] = key;
          	array[i++] = hashMap.get(key);
          }
          data = array;
        }

        /**
         * Writes an int count, then a key object and a value object for each entry whose key and
         * value are both Serializable; other entries are skipped. A null or empty map writes only
         * 0.
         */
        static void writeMap(ObjectOutputStream s, ArrayMap objMap) 
          throws IOException
        {
          // Write keys which are serializable and values which are
          // serializable.
          Object[] serializedKeyList;
          if ((objMap == null) ||
              ((serializedKeyList = objMap.toKeyArray(null)) == null))
            s.writeInt(0);
          else
          {
            int count = 0;
            // Entries that cannot be written are nulled out in the key array so the second loop
            // skips them.
            for (int i = 0; i < serializedKeyList.length; i++)
              if ((serializedKeyList[i] instanceof Serializable) &&
                  (objMap.get(serializedKeyList[i]) instanceof Serializable))
                count++;
              else
                serializedKeyList[i] = null;
            s.writeInt(count);
            if (count == 0)
              return;
            for (int i = 0; i < serializedKeyList.length; i++)
            {
              if (serializedKeyList[i] == null)
                continue;
              s.writeObject(serializedKeyList[i]);
              s.writeObject(objMap.get(serializedKeyList[i]));
              // Stops as soon as every counted pair has been written.
              if (--count == 0)
                return;
            }
          }
        }

       /**
        * Tests if this map is empty.
        */
        public boolean isEmpty()
        {
          return size() == 0;
        }
        
        /**
         * Tests if this map maps one or more keys to the specified value.
         * @param value the value whose presence in this map is to be tested.
         * @return <tt>true</tt> if this map maps one or more keys to the specified value.
         */
        public boolean containsValue(Object value)
        {
          if (data == null)
            return false;
            
          if (isArrayBacked())
          {
            Object[] arrayData = (Object[])data;
            for (int i = 0; i < arrayData.length-1; i+=2)
              if ((arrayData[i+1] == value) || ((arrayData[i+1] != null) && (value != null) &&
                 (arrayData[i+1].equals(value))))
                return true;
            return false;
          }
          else
            return ((HashMap)data).containsValue(value);
        }
        
        /**
         * Copies all of the mappings from the specified map to this map.
         * These mappings will replace any mappings that this map had for any
         * of the keys currently in the specified map.
         * @param sourceMap - mappings to be stored in this map.
         */
        public void putAll(Map sourceMap)
        {
          // Converts first when the two sizes together exceed eight, so a large source goes
          // straight to HashMap.putAll; the sum counts shared keys twice, so conversion can happen
          // before eight distinct keys exist.
          if (size() + sourceMap.size() > MAX_ARRAY_ENTRIES && isArrayBacked())
            convertToHashMap();
            
          // Empty or still-small maps take the entries one at a time through put, which converts
          // at the threshold by itself.
          if (data == null || isArrayBacked())
          {
            for (Iterator i = sourceMap.entrySet().iterator(); i.hasNext();)
            {
              Map.Entry    entry = (Map.Entry)i.next();
              put(entry.getKey(), entry.getValue());
            }
          }
          else
            ((HashMap)data).putAll(sourceMap);
        }
        
         /**
          * Returns a collection view of the values contained in this map.
          * @return a collection view of the values contained in this map.
          */
        public Collection values()
        {
          if (data == null)
            return new ArrayList(0);
          else if (isArrayBacked())
          {
            // Array mode returns a live view that walks the keys and looks each value up; its
            // clear empties the whole map.
            return new AbstractCollection()               
            {
                public Iterator iterator()
                {
                  return new HashIterator(true)
                         {  
                            public Object next() 
                            {
                              Object key = super.next();
                              return ArrayMap.this.get(key);
                            }
                         };
                }
                
                public int size()
                {
                  return ArrayMap.this.size();
                }
                
                public boolean contains(Object v)
                {
                  return ArrayMap.this.containsValue(v);
                }
                
                public void clear()
                {
                  ArrayMap.this.clear();
                }
            };
          }
          else
            return ((HashMap)data).values();
        }
        
        /**
         * Returns a set view of the keys contained in this map.
         * @return a set view of the keys contained in this map.
         */
        public Set keySet()
        {
          // Empty or array-backed maps get a live ArraySet view; hash-backed maps return the
          // HashMap's own key set.
          if ((data == null) || isArrayBacked())
            return new ArraySet(true);
          else
            return ((HashMap)data).keySet();
        }

        
        public Set entrySet()
        {
          if ((data == null) || isArrayBacked())
            return new ArraySet(false);
          else
            return ((HashMap)data).entrySet();
        }  

  /** 
    * A set view of an ArrayMap's key data.
    */
  final class ArraySet extends AbstractSet
  {
    private boolean keysOnly;

    ArraySet(boolean forKeys)
    {
      keysOnly = forKeys;
    }

    public Iterator iterator()
    {
      return new HashIterator(keysOnly);
    }

    public int size()
    {
      return ArrayMap.this.size();
    }

    public boolean contains(Object key)
    {
      // Lookups of an entry test only its key, not its value.
      return (key instanceof Map.Entry) ? 
             ArrayMap.this.containsKey(((Map.Entry)key).getKey()) :
             ArrayMap.this.containsKey(key);
    }

    public boolean remove(Object key)
    {
      // Success is judged by a non-null removed value.
      if (keysOnly)
        return ArrayMap.this.remove(key) != null;
      else
        return (key instanceof Map.Entry) ? 
               (ArrayMap.this.remove(((Map.Entry)key).getKey()) != null) :
               false;
    }

    public void clear()
    {
      ArrayMap.this.clear();
    }
  }

  /** 
    * Value entry type returned by HashIterator
    */
  final class Entry implements Map.Entry
  {
    /**
     * Only the key is held; value reads and writes go through the map.
     */
    private Object  key;  

    Entry(Object theKey)
    {
      key = theKey;
    }

    public Object getKey()
    {
      return key;
    }

    public Object getValue()
    {
      return ArrayMap.this.get(key);
    }

    public Object setValue(Object value)
    {
      return ArrayMap.this.put(key, value);
    }
      
    public final boolean equals(Object o)
    {
      if (!(o instanceof Map.Entry))
        return false;
      Map.Entry e = (Map.Entry)o;
      Object k1 = getKey();
      Object k2 = e.getKey();
      if ((k1 == k2) || ((k1 != null) && (k2 != null) && (k1.equals(k2))))
      {
        Object v1 = getValue();
        Object v2 = e.getValue();
        if ((v1 == v2) || ((v1 != null) && (v2 != null) && (v1.equals(v2))))
          return true;
        else
          return false;
      }
      else
        return false;
    }
      
    public final int hashCode()
    {
      return (key==null ? 0 : key.hashCode());
    }
  }

  /** 
    * An iterator over the keys or entries of the map.
    */
  class HashIterator implements Iterator
  {
    /**
     * Position counted in entries, not in array slots.
     */
    int       index;
    Object    currentKey;
    private   boolean keysOnly;
      
    HashIterator(boolean forKeys)
    {
      index = 0;
      keysOnly = forKeys;
    }
      
    public final boolean hasNext()
    {
      return (index < ArrayMap.this.size());
    }
      
    public void remove()
    {
      // After a removal the later entries move down one place, so index steps back to avoid
      // skipping the next one.
      int before = ArrayMap.this.size();
      ArrayMap.this.remove(currentKey);
      if (ArrayMap.this.size() < before)
        index--;
    }

    public Object next()
    {
      currentKey = null;
      // Hash mode rebuilds the key array on every call and reads the key at index from it.
      if (!isArrayBacked())
      {
        Object[] array = toKeyArray(null);
        currentKey = array[index];
      }
      else
      {
        Object[] arrayData = (Object[])data;
        // Array mode reads the key from slot index*2.
        currentKey = arrayData[index*2];
      }
      index++;

      return keysOnly ? currentKey : new Entry(currentKey);
    }
  }

  }
