package com.dorritix.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream that counts the bytes read.
 */
public class AdvancedBufferedInputStream extends BufferedInputStream
{
    private long count = 0L;

    public AdvancedBufferedInputStream(InputStream in)
    {
        super(in);
    }

    public AdvancedBufferedInputStream(InputStream in, int size)
    {
        super(in, size);
    }

    @Override
    public synchronized int read() throws IOException
    {
        count++;
        return super.read();
    }
    
    @Override
    public synchronized int read(byte[] b, int off, int len)
        throws IOException
    {
        int res = super.read(b, off, len);
        // -1 marks the end of the stream and must not be added to the count.
        if (res != -1)
            count += res;
        return res;
    }
    
    @Override
    public synchronized long skip(long n)
        throws IOException
    {
        // Skipped bytes count as read, so getCount tracks how far the stream has advanced since
        // the last reset.
        long res = super.skip(n);
        count += res;
        return res;
    }
    
    /**
     * Returns the number of bytes read.
     * @return long
     */
    public long getCount()
    {
        return count;
    }

    /**
     * Clears the number of bytes read.
     */
    public void resetCount()
    {
        count = 0L;
    }

}
