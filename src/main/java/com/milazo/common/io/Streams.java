package com.milazo.common.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public final class Streams 
{
	/**
	 * Each byte of the gzip data becomes one char of the result (ISO-8859-1), so
	 * getBytes(ISO_8859_1) gives the compressed bytes back.
	 */
	public static String compress(String str) throws IOException
	{
		return(new String(compress(new ByteArrayInputStream(str.getBytes())), StandardCharsets.ISO_8859_1));
	}

	/**
	 * The gzip trailer is written on close, so the bytes are taken only after the finally block.
	 * input is left open.
	 */
	public static byte[] compress(InputStream input) throws IOException
	{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		GZIPOutputStream gos=null;

		try
		{
			gos=new GZIPOutputStream(baos);
			copy(input, gos);
		}	// END Try
		finally
		{
			if (gos!=null)
			{
				try
				{
					gos.close();
				}	// END Try
				catch (IOException ose)
				{
					// ignore
				}	// END Catch
			}	// END If
		}	// END Finally

		return(baos.toByteArray());		
	}	// END Method

	/**
	 * Stops when read returns zero or end of stream; input is left open.
	 */
	public static byte[] readToEnd(InputStream input) throws IOException
	{
	    ByteArrayOutputStream buffer=new ByteArrayOutputStream();
	    int num=0;
	    byte[] bytes=new byte[512];

	    while ((num=input.read(bytes)) > 0)
	    	buffer.write(bytes, 0, num);

	    return(buffer.toByteArray());
	}

	public static void copy(InputStream input, OutputStream output) throws IOException
	{
		copy(input, output, Long.MAX_VALUE);
	}

	/**
	 * The limit counts all bytes read. With 1000, the second 512-byte chunk brings the total to
	 * 1024 and throws before it is written, so at most limit - 1 bytes pass. Bytes already written
	 * stay in output.
	 */
	public static void copy(InputStream input, OutputStream output, long limit) throws IOException
	{
		int num=0;
		int size=0;
		byte[] data=new byte[512];

		while ((num=input.read(data)) > 0)
		{
			size+=num;

			if (size >= limit)
				throw(new IOException("exceeded max size of " + limit));

			output.write(data, 0, num);
		}	// END While
	}

	//PREVENT INSTANTIATION
	private Streams()
	{
		
	}	// END Constructor

	public Object clone() throws CloneNotSupportedException
	{
		throw(new CloneNotSupportedException());
	}	// END Method

}	// END Class
