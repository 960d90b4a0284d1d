package com.milazo.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

/**
 * 
 * Common methods for generating digest values (values which verify that contents
 * are unique) for comparing to other input.
 * 
 * @see Strings
 * 
 * 
 */
public final class MessageDigests {

  /**
   * Default {@code MessageDigest} algorithm used in methods that do not
   * explicitly provide one.
   */
  private static final String DEFAULT_DIGEST_ALGORITHM = "SHA-512";

  /**
   * Default number of iterations to be used in secure hash methods.
   */
  private static final int DEFAULT_DIGEST_ITERATIONS = 10240;

  private MessageDigests() {}

  @Override
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  /**
   * Generates a secure hash, or digest, of the specified {@code Collection} of
   * byte arrays using the default algorithm.
   *
   * @param contentCollection the {@code Collection} of byte arrays to used to
   *        create a hash
   * @return the created hash
   */
  public static String digest(final Collection<byte[]> contentCollection) {
    return digest(DEFAULT_DIGEST_ALGORITHM, contentCollection);
  }

  /**
   * Generates a secure hash, or digest, of the specified {@code Collection} of
   * byte arrays using the specified algorithm.
   *
   * @param algorithm the algorithm to be used
   * @param contentCollection the {@code Collection} of byte arrays to used to
   *        create a hash
   * @return the created hash
   */
  public static String digest(final String algorithm,
      final Collection<byte[]> contentCollection) {
    final MessageDigest messageDigest;
    try {
      // A new MessageDigest is created on each call, so concurrent calls share no digest state.
      messageDigest = MessageDigest.getInstance(algorithm);
    } catch (final NoSuchAlgorithmException nsae) {
      // An unknown algorithm name is reported as an unchecked IllegalArgumentException wrapping
      // the original.
      throw new IllegalArgumentException(nsae);
    }
    // Arrays are concatenated with no separator, so {"ab","c"} and {"a","bc"} hash the same. An
    // empty collection hashes empty input.
    for (final byte[] content : contentCollection) {
      messageDigest.update(content);
    }

    return Strings.hex(messageDigest.digest());
  }

  /**
   * Generates a secure hash, or digest, of the specified byte array using the
   * default algorithm.
   *
   * @param content the byte array to be used to create a hash
   * @return the created hash
   */
  public static String digest(final byte[] content) {
    return digest(DEFAULT_DIGEST_ALGORITHM, content);
  }

  /**
   * Generates a secure hash, or digest, of the specified byte array using the
   * specified algorithm.
   *
   * @param algorithm the algorithm to be used
   * @param content the byte array to be used to create a hash
   * @return the created hash
   */
  public static String digest(final String algorithm, final byte[] content) {
    final MessageDigest messageDigest;
    try {
      messageDigest = MessageDigest.getInstance(algorithm);
    } catch (final NoSuchAlgorithmException nsae) {
      throw new IllegalArgumentException(nsae);
    }
    messageDigest.update(content);

    return Strings.hex(messageDigest.digest());
  }

  /**
   * Generates a secure hash, or digest, from the contents of the specified
   * {@code InputStream} using the default algorithm.
   *
   * @param inputStream {@code InputStream} to read content from
   * @return the created hash
   * @throws IOException when there is a problem reading from the provided
   *         {@code InputStream}
   */
  public static String digest(final InputStream inputStream) throws IOException {
    return digest(DEFAULT_DIGEST_ALGORITHM, inputStream);
  }

  /**
   * Generates a secure hash, or digest, from the contents of the specified
   * {@code InputStream} using the specified algorithm.
   *
   * @param algorithm the algorithm to be used
   * @param inputStream {@code InputStream} to read content from
   * @return the created hash
   * @throws IOException when there is a problem reading from the provided
   *         {@code InputStream}
   */
  public static String digest(final String algorithm,
      final InputStream inputStream) throws IOException {
    final MessageDigest messageDigest;

    try {
      messageDigest = MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException nsae) {
      throw new IllegalArgumentException(nsae);
    }

    // The stream is drained but left open; closing it stays with the caller.
    final byte[] buffer = new byte[1024];
    int len;

    do {
      len = inputStream.read(buffer, 0, buffer.length);
      // A zero-length read is not the end of the stream; only -1 stops the loop.
      if (len > 0) {
        messageDigest.update(buffer, 0, len);
      }
    } while (len != -1);

    return Strings.hex(messageDigest.digest());
  }

}
