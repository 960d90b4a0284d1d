/*
 * Static file utilities, with no shared state, built around canonical paths: isParentOf compares
 * canonical paths, and newFile and reduce use it to reject paths that fall outside a given parent.
 * Reading helpers layer on each other: the ranged readToEnd counts lines with getNumberOfLines,
 * then calls readSection, which reads the whole file through the single-argument readToEnd. Tree
 * helpers (walk, search, searchDirectories, listAllFiles) recurse through listFiles and treat a
 * null listing as empty. findMostUsedSourceDirectory picks from the map that findSourceDirectories
 * builds with search and FilePathFilter.
 */
package com.milazo.common.io;

import com.milazo.common.collections.Text;
import com.milazo.common.collections.TextCollection;
import com.milazo.common.security.MessageDigests;
import com.milazo.common.util.Strings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Files
{
    /**
     * Keeps only letters, digits and spaces from the last path segment before the last '.'; with
     * '/' as separator, "/a/b/my-file.txt" gives "myfile".
     */
    public static String getName(String key)
    {
        StringBuilder buffer=new StringBuilder();
        int limit=key.lastIndexOf('.');

        if (limit==-1)
            limit=key.length();

        for (int i=0; i < limit; i++)
        {
            char ch=key.charAt(i);

            // A separator discards everything gathered so far, so only the final segment survives.
            if (File.separatorChar == ch)
                buffer=new StringBuilder();
            else if (Character.isLetterOrDigit(ch) || ch == ' ')
                buffer.append(ch);
        }

        return(buffer.toString());
    }

    /**
     * Returns null when there is no '.' or the only '.' is at index 0, so ".bashrc" has no
     * extension, while "a." gives "".
     */
    public static String getExtension(String fileName)
    {
        String extension=null;
        int index=fileName.lastIndexOf('.');
        if (index > 0)
            extension=fileName.substring(index + 1);

        return(extension);
    }

	/**
	 * The stream is always closed, and a failure on close is dropped, so only open or digest
	 * errors reach the caller.
	 */
	public static String computeHash(File in) throws IOException
	{
		String hash=null;
		InputStream input=null;
		
		try
		{
			input=new FileInputStream(in);
			hash=MessageDigests.digest(input);
		}	// END Try
		finally
		{
			if (input!=null)
			{
				try
				{
					input.close();
				}	// END Try
				catch (IOException ex)
				{
					// ignore
				}	// END Catch
			}	// END If
		}	// END Finally
		
		return(hash);
	}

	/**
	 * Same as the overload above, but hashes with the named algorithm.
	 */
	public static String computeHash(File in, String algorithm) throws IOException
	{
		String hash=null;
		InputStream input=null;
		
		try
		{
			input=new FileInputStream(in);
			hash=MessageDigests.digest(algorithm, input);
		}	// END Try
		finally
		{
			if (input!=null)
			{
				try
				{
					input.close();
				}	// END Try
				catch (IOException ex)
				{
					// ignore
				}	// END Catch
			}	// END If
		}	// END Finally
		
		return(hash);
	}

	/**
	 * The child is made absolute against the working directory, not against parent, before the
	 * string overload checks it.
	 */
	public static File newFile(File parent, File child) throws SecurityException
	{
		return(newFile(parent.getAbsolutePath(), child.getAbsolutePath()));
	}

	public static File newFile(File parent, String child) throws SecurityException
	{
		return(newFile(parent.getAbsolutePath(), child));
	}

	/**
	 * Resolves child inside parent and throws SecurityException if the canonical result escapes
	 * it; with '/', parent "/data" and child "../etc" resolve to "/etc" and are rejected.
	 */
	public static File newFile(String parent, String child) throws SecurityException
	{
		File file=null;

		// A child already under parent is used as given; any other child is appended to parent.
		if (!isParentOf(parent, child))
			file=getCanonicalFile(new File(parent, child));
		else
			file=getCanonicalFile(child);

		// Checked again after canonicalization, because ".." or symbolic links can move a path out
		// of parent.
		if (!isParentOf(parent, file.getAbsolutePath()))
			throw(new SecurityException(parent + " is not a parent of " + file));

		return(file);
	}

	/**
	 * Copies source into the existing, writable directory dest under the source's name, replacing
	 * any file already there, and returns the new file.
	 */
	public static File copyToDirectory(File source, File dest) throws IOException
	{
		if (!source.exists())
			throw(new FileNotFoundException(source.getAbsolutePath()));

		if (!dest.exists())
			throw(new FileNotFoundException(dest.getAbsolutePath()));

		if (!dest.canWrite())
			throw(new IOException("insufficient write permission " + dest));

		// newFile keeps the target inside dest, throwing SecurityException otherwise.
		File outputFile=newFile(dest, source.getName());

		if (outputFile.exists())
			outputFile.delete();

		InputStream input=null;
		OutputStream output=null;

		try
		{
			input=new FileInputStream(source);
			output=new FileOutputStream(outputFile);

			byte[] bytes=new byte[1024];
			int count=0;

			// read returns -1 at end of stream, which ends the loop; the streams are closed in
			// finally, and close errors are ignored.
			while ((count=input.read(bytes)) >= 0)
				output.write(bytes, 0, count);
		}	// END Try
		finally
		{
			if (input!=null)
			{
				try
				{
					input.close();
				}	// END Try
				catch (IOException exception)
				{
					// ignore
				}	// END Catch
			}	// END If

			if (output!=null)
			{
				try
				{
					output.close();
				}	// END Try
				catch (IOException exception)
				{
					// ignore
				}	// END Catch
			}	// END If
		}	// END Finally

		return(outputFile);
	}	// END Method

	public static long getNumberOfLines(String fileName) throws IOException
	{
		return(getNumberOfLines(new File(fileName)));
	}	// END Method

	/**
	 * Counts '\n' bytes, plus one when the last byte is not '\n': "a\nb" gives 2, "a\n" gives 1,
	 * and an empty file gives 1.
	 */
	@Deprecated
	public static long getNumberOfLines(File in) throws IOException
	{
		long numLines=0;
		InputStream input=null;
		boolean newlineChar=false;

		try
		{
			input=new FileInputStream(in);
			byte[] bytes=new byte[1024];
			int length=0;

			while ((length=input.read(bytes)) >= 0)
			{
				for (int index=0; index < length; index++)
				{
					// Holds whether the most recent byte was a newline, which the trailing-line
					// check after the loop depends on.
					newlineChar=(bytes[index] == '\n');

					if (newlineChar)
						numLines++;
				}	// END For
			}	// END While

			// if we end on a line with text left, it does not yet have a
			// newline character and thus a line
			if (!newlineChar)
				numLines++;

		}	// END Try
		finally
		{
			if (input!=null)
			{
				try
				{
					input.close();
				}	// END Try
				catch (IOException ex)
				{
					// ignore
				}	// END Catch
			}	// END If
		}	// END Finally

		return(numLines);
	}

	@SuppressWarnings("resource")
	public static long findLineNumber(File source, TextCollection texts) throws IOException
	{
		long lineNumber=-1;
		BoundedBufferedReader reader=null;
		
		try
		{
			reader=new BoundedBufferedReader(new FileReader(source));
			String line=null;
				
			while ((line=reader.readLine()) != null)
			{
				if (texts.matches(line))
				{
					lineNumber=reader.getLineNumber();
						
					//if there is a line before this one, return it
					lineNumber=(lineNumber - 1 > 0) ? lineNumber - 1 : lineNumber;
					break;
				}	// END If
				else if (lineNumber < 0)
					continue;
			}	// END While
		}	// END Try
		finally
		{
			if (reader!=null)
			{
				try
				{
					reader.close();
				}	// END Try
				catch (IOException exception)
				{
					// ignore
				}	// END Catch
			}	// END If
		}	// END Finally
		
		return(lineNumber);
	}	// END Method

	public static String readSection(String fileName, long startLine, long endLine) throws IOException
	{
		StringBuilder buffer=new StringBuilder();
		LineNumberReader reader=null;

		try
		{
			reader=new LineNumberReader(new InputStreamReader(new FileInputStream(fileName), Charset.forName("UTF-8")));
			String line=null;

			while ((line=reader.readLine()) != null)
			{
				// After readLine, getLineNumber is the 1-based number of the line just read, so
				// reading stops at the first line past endLine.
				if (reader.getLineNumber() > endLine)
					break;
				else if (reader.getLineNumber() < startLine)
					continue;

				buffer.append(line);

				// If the file ends before endLine, its last line still gets a trailing '\n'.
				if (reader.getLineNumber() < endLine)
					buffer.append('\n');
			}	// END While
		}	// END Try
		finally
		{
			if (reader!=null)
			{
				try
				{
					reader.close();
				}	// END Try
				catch (IOException exception)
				{
					// ignore
				}	// END Catch
			}	// END If
		}	// END Finally

		return(buffer.toString());
	}	// END Method

	/**
	 * The (int) casts wrap values beyond the int range.
	 */
	public static String readSection(File in, long startLine, long startIndex, long endLine, long endIndex) throws IOException
	{
		return(readSection(in, (int)startLine, (int)startIndex, (int)endLine, (int)endIndex));
	}

	/**
	 * Copies text from column startIndex of startLine up to, but not including, column endIndex of
	 * endLine, with columns counted from 1; in "abc\ndef", (1,2) to (2,3) gives "bc\nde".
	 */
	public static String readSection(File in, int startLine, int startIndex, int endLine, int endIndex) throws IOException
	{
		// The whole file is loaded as UTF-8 even when start and end are equal.
		String contents=readToEnd(in);
		int line=1, charNr=1;
		boolean correctTerm=false;
		StringBuilder builder=new StringBuilder();

		if (startLine == endLine && startIndex == endIndex)
			return("");
		else
		{
			for (int index=0; index < contents.length(); index++)
			{
				char ch=contents.charAt(index);

				// After each char, charNr is its column plus one; a '\n' counts as column 0 of the
				// next line, so it is kept whenever that line is in range.
				if (ch == '\n')
				{
					line++;
					charNr=1;
				}	// END If
				else
					charNr++;

				// The char that reaches the end position is appended before stopping, which makes
				// column endIndex - 1 the last one included.
				if (line > endLine || (line == endLine && charNr >= endIndex))
				{
					builder.append(ch);
					correctTerm=true;
					break;
				}	// END If
				else
				{
					// Chars whose column lies before startIndex on startLine are skipped.
					if (line < startLine || (line == startLine && charNr - 1 < startIndex))
						continue;//out of bounds
					else
						builder.append(ch);
				}	// END If
			}	// END For

			// Reaching end of file before the end position throws instead of returning a partial
			// section.
			if (!correctTerm)
				throw(new IOException("Premature end of stream"));
		}	// END Else

		return(builder.toString());
	}

	public static String readFromBeginning(File in, long endLine, long endIndex) throws IOException
	{
		return(readSection(in, 0, 0, (int)endLine, (int)endIndex));
	}

	/**
	 * Reads from the start position through the last character of the file's last line, leaving
	 * out a final newline.
	 */
	public static String readToEnd(File in, long startLine, long startIndex) throws IOException
	{
		int endLine=(int)getNumberOfLines(in);

		// getNumberOfLines gives 1 for an empty file, so its length is checked as well.
		if (endLine==0 || in.length()==0)
			return("");

		InputStreamReader is=null;
		
		try
		{
			// The reader is opened only to learn the platform default encoding, which the line
			// split uses.
			is=new InputStreamReader(new FileInputStream(in));
			String encoding=is.getEncoding();
			List<String> lines=com.google.common.io.Files.readLines(in, Charset.forName(encoding));
			String endLineContent=lines.get(endLine - 1);

			// An end column one past the last line's length makes readSection stop on that line's
			// final char; for a last line "def" it is 4.
			return(readSection(in, (int)startLine, (int)startIndex, endLine, endLineContent.length() + 1));
		}	// END Try
		finally
		{
			if (is!=null)
				is.close();
		}	// END Finally
	}	// END Method

	/**
	 * Creates a uniquely named directory under java.io.tmpdir; mkdirs returns false when it cannot
	 * create the directory or it already exists, and either case throws.
	 */
	public static File createTemporaryDirectory()
	{
		String tmpDir=System.getProperty("java.io.tmpdir");
		String dir=Strings.guid();
		File temporaryDir=new File(tmpDir + File.separatorChar + dir + File.separatorChar);

		if (!temporaryDir.mkdirs())
			throw(new RuntimeException("unable to create temporary directory " + temporaryDir));

		return(temporaryDir);
	}	// END Method

	/**
	 * Builds a unique .tmp path under java.io.tmpdir without creating anything on disk.
	 */
	public static File createTemporaryFile()
	{
		return(getCanonicalFile(new File(System.getProperty("java.io.tmpdir"), Strings.guid() + ".tmp")));
    }

    /**
     * Deletes a file, or empties a directory depth-first and then removes it; failed deletions are
     * silently ignored, and a missing path does nothing.
     */
    public static void delete(File resource)
    {
        if (resource.isFile())
        	resource.delete();
        else if (resource.isDirectory())
        {
            File[] artifacts=resource.listFiles();
            // listFiles returns null on an I/O error, which is treated as an empty directory.
            int len=(artifacts!=null) ? artifacts.length : 0;

            for (int i=0; i < len; i++)
            {
                delete(artifacts[i]);
                artifacts[i].delete();
            }   // END For

            resource.delete();
        }   // END Else If
    }   // END Method

    public static void delete(String fileName)
    {
    	delete(new File(fileName));
    }	// END Method

    /**
     * Visits every entry below in, each before its own contents; in itself is never visited.
     */
    public static void walk(File in, IFileVisitor visitor)
    {
    	File[] files=in.listFiles();
    	// A null listing, for a file or a missing path, gives -1, so the loop does not run.
    	int len=(files!=null) ? files.length : -1;

		for (int index=0; index < len; index++)
		{
    		visitor.visit(files[index]);

    		if (files[index].isDirectory())
    			walk(files[index], visitor);
    	}	// END For
    }	// END Method

    /**
     * Wraps a single Text in a TextCollection for the collection overload.
     */
    @Deprecated
	public static void search(File in, Text fileName, Collection<File> files)
	{
		TextCollection texts=new TextCollection();
		texts.add(fileName);
		search(in, texts, files);
	}	// END Method

	@Deprecated
	public static void searchDirectories(File in, Text directoryName, Collection<File> directories)
	{
		TextCollection texts=new TextCollection();
		texts.add(directoryName);
		searchDirectories(in, texts, directories);
	}

	@Deprecated
	public static Collection<File> search(File in, TextCollection textCollection)
	{
		Collection<File> files=new ArrayList<File>();
		search(in, textCollection, files);
		return(files);
	}	// END Method

	/**
	 * Adds canonical files, never directories, whose absolute path matches a Text, descending into
	 * every subdirectory.
	 */
	@Deprecated
	public static void search(File in, TextCollection textCollection, Collection<File> files)
	{
		if (in==null)
			return;

		if (in.isFile())
		{
			Iterator<Text> iterator=textCollection.iterator();

			while (iterator.hasNext())
			{
				Text text=iterator.next();

				// A file matched by several Texts is added once per match.
				if (text.matches(in.getAbsolutePath()))
					files.add(getCanonicalFile(in));
			}	// END While
		}	// END If
		else if (in.isDirectory())
		{
			File[] listFiles=in.listFiles();

			if (listFiles!=null)
			{
	            for (File listFile : listFiles)
	            	search(listFile, textCollection, files);
			}	// END If
		}	// END Else If
	}	// END Method

	/**
	 * Adds canonical directories, including in itself, whose simple name matches a Text; a
	 * directory is added once per matching Text.
	 */
	@Deprecated
	public static void searchDirectories(File in, TextCollection texts, Collection<File> files)
	{
		if (in!=null && in.isDirectory())
		{
			Iterator<Text> iterator=texts.iterator();

			while (iterator.hasNext())
			{
				Text t=iterator.next();

				if (t.matches(in.getName()))
					files.add(getCanonicalFile(in));
			}	// END While

			File[] listFiles=in.listFiles();

			if (listFiles!=null)
			{
				for (File listFile : listFiles)
				{
					searchDirectories(listFile, texts, files);
				}   // END For
			}   // END If
		}	// END If
	}

	/**
	 * Adds every directory in the tree, in included, that the filter accepts; the filter never
	 * sees plain files.
	 */
	@Deprecated
	public static void searchDirectories(File in, IFileFilter filter, Collection<File> files)
	{
		if (in!=null && in.isDirectory())
		{
			if (filter.accept(in))
				files.add(getCanonicalFile(in));

			File[] listFiles=in.listFiles();

			if (listFiles!=null)
			{
	            for (File listFile : listFiles)
	            	searchDirectories(listFile, filter, files);
			}	// END If
		}
	}	// END Method

	/**
	 * Unlike searchDirectories, the filter is offered every file and directory, including in.
	 */
	public static Collection<File> search(File in, IFileFilter fileFilter)
	{
		Collection<File> files=new ArrayList<File>();
		doSearch(in, fileFilter, files);
		return(files);
	}	// END Method

	@Deprecated
	public static void search(File in, IFileFilter fileFilter, Collection<File> files)
	{
		doSearch(in, fileFilter, files);
	}	// END Method

	/**
	 * Pre-order: each entry is tested before its children are searched.
	 */
	private static void doSearch(File in, IFileFilter fileFilter, Collection<File> files)
	{
		if (fileFilter.accept(in))
			files.add(getCanonicalFile(in));

		if (in.isDirectory())
		{
			File[] listFiles=in.listFiles();

			if (listFiles!=null)
			{
	            for (File listFile : listFiles)
	            	doSearch(listFile, fileFilter, files);
			}	// END If
		}	// END If
	}	// END Method

    /**
     * Falls back to the absolute file when canonicalization fails, so no IOException escapes,
     * though the path may still hold ".." or symbolic links.
     */
    public static File getCanonicalFile(File file)
    {
    	File canonical=null;

    	try
    	{
    		canonical=file.getCanonicalFile();
    	} 	// END Try
    	catch (IOException ioe)
    	{
    		canonical=file.getAbsoluteFile();
    	}	// END Catch

    	return(canonical);
    }	// END Method

    public static File getCanonicalFile(String fileName)
    {
    	return(getCanonicalFile(new File(fileName)));
    }	// END Method

    public static File getCanonicalFile(File parent, String child)
    {
    	return(getCanonicalFile(new File(parent, child)));
    }

    /**
     * Returns the absolute path of the canonical file, with the same fallback.
     */
    public static String getCanonicalPath(File file)
    {
    	return(getCanonicalFile(file).getAbsolutePath());
    }   // END Method

    public static String getCanonicalPath(String fileName)
    {
    	return(getCanonicalFile(fileName).getAbsolutePath());
    }   // END Method

    /**
     * A path counts as its own parent; both paths are canonicalized first, so relative paths
     * resolve against the working directory.
     */
    public static boolean isParentOf(String parent, String child)
    {
    	String parentPath=getCanonicalPath(parent);
    	String childPath=getCanonicalPath(child);

    	if (childPath.equals(parentPath))
    		return(true);

    	// Appending the separator keeps "/data" from matching "/database"; a root such as "/"
    	// already ends with one.
    	String prefix=parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator;

		return(childPath.startsWith(prefix));
    }

    /**
     * Compares the paths as given, so relative Files resolve against the working directory.
     */
    public static boolean isParentOf(File parent, File child)
    {
    	return(isParentOf(parent.getPath(), child.getPath()));
    }

    /**
     * Returns child relative to parent, so "/a" and "/a/b/c" give "b/c", "/" and "/a" give "a",
     * and a path reduced against itself gives "". Without a parent, the canonical child is
     * returned.
     */
    public static File reduce(File parent, File child) throws SecurityException
    {
    	File reduced=null;

    	if (parent!=null)
    	{
    		File canonicalParent=getCanonicalFile(parent);
    		File canonicalChild=getCanonicalFile(child);

    		if (!isParentOf(canonicalParent, canonicalChild))
    			throw(new SecurityException(canonicalParent + " is not a parent of " + canonicalChild));

    		String parentPath=canonicalParent.getAbsolutePath();
    		String childPath=canonicalChild.getAbsolutePath();
    		// Skips the parent path plus its separator, so "/a" gives 3.
    		int prefix=parentPath.endsWith(File.separator) ? parentPath.length() : parentPath.length() + 1;

    		// When child equals parent, the child path is shorter than the prefix, and Math.min
    		// keeps substring from throwing.
    		reduced=new File(childPath.substring(Math.min(prefix, childPath.length())));
    	}	// END If
    	else
    		reduced=getCanonicalFile(child);

		return(reduced);
    }	// END Method

    /**
     * Gives the relative path as a string, or the canonical child path when parent is null.
     */
    public static String reduce(String parent, String child) throws SecurityException
    {
    	String reduced=null;

    	if (parent!=null)
    		reduced=reduce(new File(parent), new File(child)).getPath();
    	else
    		reduced=getCanonicalPath(child);

    	return(reduced);
    }	// END Method

    /**
     * Replaces the file's contents, using the platform default charset through FileWriter.
     */
    @SuppressWarnings("resource")
	public static void writeToFile(File file, String content) throws IOException
    {
    	BufferedWriter writer=null;

    	try
    	{
    		writer=new BufferedWriter(new FileWriter(file));
    		writer.write(content);
    	}   // END Try
    	finally
    	{
    		try
    		{
    			if (writer!=null)
    				writer.close();
    		}	// END Try
    		catch (IOException ex)
    		{
    			// ignore
    		}	// END Catch
    	}	// END Finally
    }	// END Method

    /**
     * Loads the whole file through Streams.readToEnd and decodes it as UTF-8.
     */
    public static String readToEnd(File file) throws IOException
    {
    	String content=null;
    	InputStream input=null;

    	try
    	{
			input=new FileInputStream(file);
			byte[] data=Streams.readToEnd(input);
			content=new String(data, "UTF-8");
    	}	// END Try
    	finally
    	{
    		if (input!=null)
    		{
    			try
    			{
    				input.close();
    			}	// END Try
    			catch (IOException ex)
    			{
    				// ignore
    			}	// END Catch
    		}	// END If
    	}	// END Finally

    	return(content);
    }	// END Method

    /**
     * Checks the directories in iteration order and returns the first hit, throwing
     * FileNotFoundException when none gives an existing file.
     */
    @SuppressWarnings("resource")
	public static File findFirstOccurrence(String targetFile, Collection<File> sourceDirs) throws FileNotFoundException
    {
    	File file=null;

        for (File dir : sourceDirs)
        {
			// A target that already lies under dir ends the loop as given, so if it does not exist
			// the method throws without trying later directories.
			if (isParentOf(dir, new File(targetFile)))
			{
				file=new File(targetFile);
				break;
			}	// END If

			File tmp=new File(dir.getAbsolutePath(), targetFile);

			if (tmp.exists() && tmp.isFile())
			{
				file=tmp;
				break;
			}	// END If
        }   // END For

        if (file==null || !file.exists())
        	throw(new FileNotFoundException("Expected File [ " + targetFile + " ] Not Found In Source Directories [ " + sourceDirs + " ]"));

        return(file);
    }   // END Method

    /**
     * Maps, for each identifier with matches under any root, a directory path to the number of
     * matching files across all roots.
     */
    public static Map<String, Integer> findSourceDirectories(Collection<File> roots, Collection<Text> identifiers)
    {
    	Map<String, Integer> pathCountMap=new HashMap<String, Integer>();
        List<File> buffer=null;

        Iterator<Text> iterator=identifiers.iterator();

        while (iterator.hasNext())
        {
        	Text id=iterator.next();
        	buffer=new ArrayList<File>();

            for (File root : roots)
            	search(root, new FilePathFilter(new TextCollection(id)), buffer);

            if (buffer.size() > 0)
            {
	            String fileAbsolutePath=buffer.get(0).getAbsolutePath();
	            // The key is the first match's path cut after the last occurrence of the
	            // identifier; "/p/src/main/java/A.java" with "src/main/java" gives
	            // "/p/src/main/java".
	            String absolutePathToIdentifier=fileAbsolutePath.substring(0, fileAbsolutePath.lastIndexOf(id.getValue()) + id.getValue().length());
	            // Identifiers that produce the same key overwrite the earlier count.
	            pathCountMap.put(absolutePathToIdentifier, buffer.size());
            }   // END If
        }   // END While

    	return(pathCountMap);
    }   // END Method

    /**
     * Returns the directory with the highest match count, or null when nothing matched.
     */
    public static File findMostUsedSourceDirectory(Collection<File> roots, Collection<Text> identifiers)
    {
		File result=null;
		Map<String, Integer> pathCountMap=findSourceDirectories(roots, identifiers);

        if (pathCountMap.size() > 0)
        {
            int highestCount=-1;
            Collection<Integer> values=pathCountMap.values();

            for (int count : values)
            {
            	if (count > highestCount)
            		highestCount=count;
            }   // END For

            Iterator<String> iterator=pathCountMap.keySet().iterator();

            while (iterator.hasNext())
            {
            	String path=iterator.next();

                // On a tie, the first key in HashMap iteration order wins, and that order is
                // unspecified.
                if (pathCountMap.get(path) == highestCount)
                {
                    result=new File(path);
                    break;
                }	// END If
            }   // END While
        }   // END If

        return(result);
    }	// END Method

	/**
	 * Expands directories into the non-directory files beneath them; any other entry, even a
	 * missing path, is added as is.
	 */
	public static List<File> listAllFiles(Collection<File> startingLocs)
	{
	    List<File> list= new ArrayList<File>();

	    for (File file : startingLocs)
	    {
	        if(file.isDirectory())
	            recurse(list, file);
	        else
	            list.add(file);
	    }

	    return list;
	}

	/**
	 * Directories themselves are never added, only what lies below them.
	 */
	private static void recurse(List<File> fileList, File file)
	{
	    File[] files=file.listFiles();

	    for (File f : (files!=null) ? files : new File[0])
	    {
	        if(f.isDirectory())
	            recurse(fileList, f);
	        else
	            fileList.add(f);
	    }
	}

	/**
	 * Private, so the class cannot be instantiated.
	 */
	private Files()
	{

	}	// END Constructor

	/**
	 * Cloning is always refused.
	 */
	public Object clone() throws CloneNotSupportedException
	{
		throw(new CloneNotSupportedException());
	}	// END Method

}	// END Class
