package com.milazo.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Simple implementation of a {@code Runnable} to read lines of text from a
 * specified {@code InputStream} and handle them using the specified
 * {@code LineReaderHandler}.
 * 
 * 
 */
public class LineReaderRunnable implements Runnable {

  private static final Logger LOGGER =
      LoggerFactory.getLogger(LineReaderRunnable.class);

  private final InputStream inputStream;

  private final LineReaderHandler handler;

  /**
   * Constructs an instance of {@code LineReaderRunnable} to read from the
   * specified {@code InputStream} and handle using the specified handler.
   *
   * @param inputStream {@code InputStream} to read from
   * @param handler to use for handling lines of text read from the input stream
   */
  public LineReaderRunnable(final InputStream inputStream,
      final LineReaderHandler handler) {
    this.inputStream = inputStream;
    this.handler = handler;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void run() {
    // Closing the reader also closes the given stream, so this runnable owns it once run starts.
    try (final InputStreamReader iStream =
        new InputStreamReader(inputStream)) {
      try (final BufferedReader reader = new BufferedReader(iStream)) {
        String line = "";
        // Blocks on the reading thread until end of stream. The handler gets each line without its
        // terminator, decoded in the platform default charset.
        while ((line = reader.readLine()) != null) {
          handler.handle(line);
        }
      }
    } catch (IOException ioe) {
      // Read errors end the loop quietly after logging; nothing is rethrown to the thread.
      LOGGER.warn("Failed to read input from external process: ", ioe);
    }
  }

}
