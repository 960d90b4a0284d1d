/*
 * Callback that walk calls for each entry, before descending into it.
 */
package com.milazo.common.io;

import java.io.File;

public interface IFileVisitor
{
    public void visit(File file);
    
}	// END Interface
