package com.milazo.common.security;

import com.milazo.common.util.Strings;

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
      // getInstance returns a new MessageDigest on every call, so no digest state is shared
      // between calls or threads.
      messageDigest = MessageDigest.getInstance(algorithm);
    } catch (final NoSuchAlgorithmException nsae) {
      // An unknown algorithm name becomes an unchecked exception, so callers never handle
      // NoSuchAlgorithmException.
      throw new IllegalArgumentException(nsae);
    }
    // Arrays are fed back to back with no separator, so {"ab","c"} and {"a","bc"} give the same
    // digest. An empty collection gives the digest of empty input.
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

    // The stream is read to its end but never closed here; the caller keeps ownership.
    final byte[] buffer = new byte[1024];
    int len;

    do {
      len = inputStream.read(buffer, 0, buffer.length);
      // read may return 0 without reaching the end, so only -1 ends the loop.
      if (len > 0) {
        messageDigest.update(buffer, 0, len);
      }
    } while (len != -1);

    return Strings.hex(messageDigest.digest());
  }

  /**
   * Generates a secure hash, or digest, of the specified byte array using the
   * default algorithm and a salt value.
   *
   * @param salt byte array to be used as a salt value for the hashing algorithm
   * @param content the byte array to be used to create a hash
   * @return the created hash
   */
  public static String secureDigest(final byte[] salt, final byte[] content) {
    return secureDigest(DEFAULT_DIGEST_ALGORITHM, DEFAULT_DIGEST_ITERATIONS,
        salt, content);
  }

  /**
   * Generates a secure hash, or digest, of the specified byte array using the
   * specified algorithm, number of iterations and a salt value.
   *
   * @param algorithm the algorithm to be used
   * @param iterations number of iterations of the hash algorithm to execute
   * @param salt byte array to be used as a salt value for the hashing algorithm
   * @param content the byte array to be used to create a hash
   * @return the created hash
   */
  public static String secureDigest(final String algorithm,
      final int iterations, final byte[] salt, final byte[] content) {
    final MessageDigest messageDigest;
    try {
      messageDigest = MessageDigest.getInstance(algorithm);
    } catch (final NoSuchAlgorithmException nsae) {
      throw new IllegalArgumentException(nsae);
    }

    // digest(byte[]) updates with its argument before finishing, so passing an empty array yields
    // hash(salt + content). Salt goes first; swapping the order changes every stored value.
    byte[] digest = new byte[0];
    messageDigest.update(salt);
    messageDigest.update(content);
    digest = messageDigest.digest(digest);

      // Each round hashes the previous value fed twice, i.e. hash(d + d). The total is iterations
      // + 1 hashes: 10241 with the default. Zero or negative iterations leave the single first
      // hash.
      for (int i = 0; i < iterations; i++) {
      messageDigest.update(digest);
      digest = messageDigest.digest(digest);
    }

    return Strings.hex(digest);
  }

}
