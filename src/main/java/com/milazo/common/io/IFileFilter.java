/*
 * Decides which files doSearch and searchDirectories add to their results.
 */
package com.milazo.common.io;

import java.io.File;

public interface IFileFilter
{
    public boolean accept(File file);
    
}	// END Interface
