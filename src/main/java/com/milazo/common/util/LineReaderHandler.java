package com.milazo.common.util;

/**
 * 
 * Provides a generic interface for handling a line of text read from an input
 * stream.
 * 
 * 
 */
public interface LineReaderHandler {

  /**
   * Handles the specified line of text read from an input stream.
   *
   * @param line text read
   */
  void handle(final String line);

}
