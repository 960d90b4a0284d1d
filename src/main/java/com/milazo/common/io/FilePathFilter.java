/*
 * Directories and paths that do not exist are refused by the isFile check before any text is
 * tried; matching is a case-sensitive substring search.
 */
package com.milazo.common.io;

import com.milazo.common.collections.TextCollection;

import java.io.File;

/**
 * Accepts regular files whose absolute path matches any of the texts.
 */
public class FilePathFilter implements IFileFilter
{
    private final TextCollection texts;

    public FilePathFilter(TextCollection texts)
    {
        this.texts=texts;
    }

    @Override
    public boolean accept(File file)
    {
        return(file.isFile() && texts.matches(file.getAbsolutePath()));
    }

}	// END Class
