package com.milazo.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;

/**
 * 
 * Formatter and Parser for Date and DateTime following ISO 8601. Pattern used
 * is {@code YYYY-MM-DD (ISO 8601) <T> hh:mm:ss (24-hour)} in the default time
 * zone.
 * 
 * 
 */
public final class DateTime {

  /**
   * The pattern has no zone offset and no milliseconds. Formatting drops the milliseconds, and
   * parsing reads the text in the JVM default time zone. SimpleDateFormat is not thread-safe, so
   * format and parse are synchronized.
   */
  private static final SimpleDateFormat DATE_TIME_FORMAT =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  /**
   * Yields a {@code String} representing the specified date with conformance to
   * ISO-8601.
   *
   * @param date date to represent as a {@code String}
   * @return ISO-8601 conformant date
   */
  public static synchronized String format(final Date date) throws IllegalFormatException {
    return DATE_TIME_FORMAT.format(date);
  }

  /**
   * Parses the specified {@code String} into a {@code Date} representation.
   *
   * @param value the date value to be parsed
   * @return parsed {@code Date}
   */
  public static synchronized Date parse(final String value) throws ParseException {
    // SimpleDateFormat is lenient by default, so an out-of-range month rolls over. Text after a
    // matching prefix is ignored.
    return DATE_TIME_FORMAT.parse(value);
  }

  private DateTime() {}

  @Override
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

}
