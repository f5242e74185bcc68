/*
 * Splits comma-separated lines into fields, treating commas inside double quotes as text and
 * reducing doubled quotes to one. parseLine stores the fields of a line, usually a header, in
 * values. getFieldByName finds a column name there and uses its position to pull the same field
 * from another line through getField. readRecord joins physical lines until the quotes balance,
 * and quote builds a quoted field for output.
 */
package com.dorritix.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <b>Description:</b>   CSVParser supports parsing of comma separated value lines and the readRecord method handles embedded newlines.
 */
public class CSVParser
{
    // fields of the last parsed line
    private ArrayList values = new ArrayList();
    
    /**
     * A comma splits only after an even number of quotes. A trailing comma adds no empty last
     * field, and an empty line yields zero fields.
     */
    public int parseLine(String line)
    {
      values.clear();
      int startToken = 0, inQuoteCount = 0, i;
      for (i = 0; i < line.length(); i++)
      {
        if (line.charAt(i) == '"')
          inQuoteCount++;
        else if ((line.charAt(i) == ',') && ((inQuoteCount % 2) == 0))
        {
          values.add(extractField(line, startToken, i));
          startToken = i+1;
        }
      }
      if (startToken < line.length())
        values.add(extractField(line, startToken, i));
      return values.size();
    }

    private String extractField(String line, int startToken, int endToken)
    {
      int i;
      String result;
        
      // A field starting with a quote loses its first and last characters: for "a""b" the inner
      // text a""b then becomes a"b.
      if (line.charAt(startToken) == '\"')
        result = line.substring(startToken+1, endToken-1);
      else
        result = line.substring(startToken, endToken);

      // Each doubled quote loses its first half, and the search resumes just past the quote that
      // is kept.
      for (int from = 0; (i = result.indexOf("\"\"", from)) != -1; from = i+1)
        result = result.substring(0, i)+result.substring(i+1);
      return result;
    }

    /**
     * Returns field number fieldNum, counting from 0, or null if the line has fewer fields. Counts
     * unquoted commas up to the one before the wanted field; the next unquoted comma, or the end
     * of the line, closes it.
     */
    private String getField(String line, int fieldNum)
    {
      int startToken = -1, inQuoteCount = 0, i, fieldsIdx = 0;
        
      if (fieldNum == 0) 
        startToken = 0;
          
      for (i = 0; (fieldsIdx <= fieldNum) && (i < line.length()); i++)
        if (line.charAt(i) == '"')
          inQuoteCount++;
        else if ((line.charAt(i) == ',') && ((inQuoteCount % 2) == 0))
        {
          if (startToken != -1)
            break;
          if ((++fieldsIdx) == fieldNum)
            startToken = i+1;
        }

      if ((startToken != -1) && (startToken < line.length()))
        return extractField(line, startToken, i);
      else
        return null;
    }
        
    public String getFieldByName(String line, String fieldName,
                                 String alternateFieldName)
    {
      int idx = 0;
      // Matches case-insensitively against the parsed header; the first position matching either
      // name wins.
      for (Iterator it = values.iterator(); it.hasNext(); idx++)
      {
        String value = (String)it.next();
        if (fieldName.equalsIgnoreCase(value))
          return getField(line, idx);
        else if ((alternateFieldName != null) &&
                 alternateFieldName.equalsIgnoreCase(value))
          return getField(line, idx);
      }
      return null;
    }
    
    /**
     * Reads a complete record's worth of lines from the input
     * buffer reader. This method needs to be used due to the
     * fact that multiple-rows may be joined together (e.g. embedded
     * CR/LF).
     * @return the row data as a string.
     */
    public String readRecord(BufferedReader buffer) throws IOException
    {
      int startToken, quoteCount;
      String line;
      StringBuilder sb = new StringBuilder();
      
      // An odd running quote count means a quoted field is still open, so the next line is
      // appended after a newline.
      for (quoteCount = 0; (line = NetworkUtils.readLine(buffer, 1000000)) != null;)
      {
        for (startToken = -1; (startToken = line.indexOf('"', startToken+1)) != -1;)
          quoteCount++;
        sb.append(line);
        if ((quoteCount % 2) == 0)
          break;
        sb.append('\n');
      }
      // Returns null once input runs out, even when lines were already gathered.
      return line == null ? null : sb.toString();
    }
    
    /**
     * Returns a quoted string, escaping quote characters.
     * @param source
     * @return String
     */
    public static String quote(String source)
    {
        if (source == null)
            return "\"\"";
        
        int nIdx=0;
        StringBuilder str = new StringBuilder(source);
        
        while(nIdx < str.length())
        {
            if (str.charAt(nIdx) == '"')
            {
                // Doubles each lone quote; a quote already followed by another is kept as an
                // existing pair, so a"b becomes "a""b".
                if ((nIdx+1 == str.length()) || (str.charAt(nIdx+1) != '"'))
                    str.insert(nIdx, '"');
                nIdx++;
            }
            nIdx++;   
        }
        str.insert(0, '"');
        str.append('"');
            
        return str.toString();
    }


    public static String quoteField(String source) {
        return quote(source);
    }
}
