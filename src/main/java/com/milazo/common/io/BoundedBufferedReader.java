/*
 * Adds nothing to LineNumberReader; the constructor only hands the reader to it with the default
 * buffer size.
 */
package com.milazo.common.io;

import java.io.LineNumberReader;
import java.io.Reader;

/**
 * Buffered line reader that counts the lines read, the first line being 1.
 */
public class BoundedBufferedReader extends LineNumberReader
{
    public BoundedBufferedReader(Reader reader)
    {
        super(reader);
    }

}	// END Class
