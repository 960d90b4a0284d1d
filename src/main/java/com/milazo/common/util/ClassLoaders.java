package com.milazo.common.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * 
 * Common methods for class loaders reuse and consolidation.
 * 
 * 
 */
public final class ClassLoaders {

  /**
   * Adds the class path resources defined in the specified collection to the
   * current class loader.
   *
   * @param paths file locations to add to the current class loader
   */
  public static void addClassPath(final Collection<File> paths) {
    // Each call wraps the current context loader in a new URLClassLoader child. Only the calling
    // thread sees the added paths, and repeated calls nest loaders one inside the next. An empty
    // collection still installs a child with no URLs.
    final Collection<URL> urls = new ArrayList<URL>();
    try {
      for (File file : paths) {
        // File.toURI adds a trailing slash for an existing directory, which URLClassLoader needs
        // to treat the entry as a directory.
        urls.add(file.toURI().toURL());
      }
    } catch (MalformedURLException mue) {
      throw new RuntimeException(mue);
    }

    // Parent delegation means classes already visible through the parent win over the same names
    // in the added paths.
    final ClassLoader parent = Thread.currentThread().getContextClassLoader();
    final URLClassLoader current = new URLClassLoader(
        urls.toArray(new URL[urls.size()]), parent);
    Thread.currentThread().setContextClassLoader(current);
  }

  /**
   * Adds the class path resource defined in the specified file to the current
   * class loader.
   *
   * @param path file location to add to the current class loader
   */
  public static void addClassPath(final File path) {
    URL url = null;
    try {
      url = path.toURI().toURL();
    } catch (final MalformedURLException mue) {
      throw new RuntimeException(mue);
    }
    final Collection<URL> urls = Arrays.asList(url);
    final ClassLoader parent = Thread.currentThread().getContextClassLoader();
    final URLClassLoader current = new URLClassLoader(
        urls.toArray(new URL[urls.size()]), parent);
    Thread.currentThread().setContextClassLoader(current);
  }

  /**
   * Adds the class path resource defined in the specified URL to the current
   * class loader.
   *
   * @param url location to add to the current class loader
   */
  public static void addClassPath(final URL url) {
    final ClassLoader parent = Thread.currentThread().getContextClassLoader();
    final URLClassLoader current = new URLClassLoader(new URL[] {url}, parent);
    Thread.currentThread().setContextClassLoader(current);
  }

  private ClassLoaders() {}

  @Override
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

}
