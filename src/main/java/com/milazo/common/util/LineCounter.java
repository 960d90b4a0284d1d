package com.milazo.common.util;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.io.LineReader;
import com.milazo.common.CmtToken;
import com.milazo.common.Extension;
import com.milazo.common.io.Files;
import com.milazo.common.io.IFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Uses rule sets to effectively "count" lines of executable code in files
 * discovered in directories bounded in the query. Produces instances of
 * {@link LineInfo}.
 * 
 * 
 */
public final class LineCounter {

  /**
   * Defines types of consuming entities that would like feedback directly as
   * files are processed.
   * 
   * 
   */
  public interface Listener {

    /**
     * Handle information about a specific file.
     * @param lineInfo
     */
    void fileResult(final LineInfo lineInfo);

  }

  /**
   * Off by default; it is read each time calcLineInfo runs, so setting it affects only later
   * calls.
   */
  private boolean ignoreDups;

  private final Collection<Listener> listeners;

  public LineCounter() {
    listeners = new LinkedList<Listener>();
  }

  /**
   * Shared by every fromFile call on an unsupported file, so callers must treat it as read-only.
   */
  private static final LineInfo EMPTY = new LineInfo();

  /**
   * Simple container for statistics on lines of code per Extension.
   */
  public static class LineInfo {

    private final String filename;

    private long comments;

    private long empty;

    private long executable;

    private long chargeable;

    /**
     * Starts as the immutable empty map and is swapped for a HashMap on the first insert.
     */
    private Map<Integer, Long> clmHisto = java.util.Collections.emptyMap();

    private long fileCount;

    private long totalBytes = 0L;

    /**
     * Empty constructor w/o statistics
     */
    public LineInfo() {
      // The null first argument selects the private constructor, so totalBytes stays 0 and
      // fileCount 0.
      this(null, 0L, 0L, 0L, 0L, 0L);
    }

    /**
     * Detail constructor w/ statistics
     * @param comments
     * @param emptyLines
     * @param executable
     * @param chargeable
     * @param fileCount
     * @param totalBytes
     */
    public LineInfo(long comments, long emptyLines, long executable,
        long chargeable, long fileCount, long totalBytes) {
      this.filename = null;
      this.comments = comments;
      this.empty = emptyLines;
      this.executable = executable;
      this.chargeable = chargeable;
      this.fileCount = fileCount;
      this.totalBytes = totalBytes;
    }

    /**
     * totalBytes is read from disk here; if the size cannot be read, the trace is printed and
     * totalBytes stays 0.
     */
    private LineInfo(final String filename, long comments, long emptyLines,
        long executable, long chargeable, long fileCount) {
      this.filename = filename;
      this.comments = comments;
      this.empty = emptyLines;
      this.executable = executable;
      this.chargeable = chargeable;
      this.fileCount = fileCount;
      if (filename != null) {
        try {
          this.totalBytes = java.nio.file.Files.size(Paths.get(filename));
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }

    /**
     * Detail constructor of blank statistics
     * @param filename
     * @throws IOException
     */
    public LineInfo(final String filename) throws IOException {
      // A fileCount of 1 per file lets add() produce the number of files in a total.
      this(filename, 0L, 0L, 0L, 0L, 1L);
    }

    /**
     * @return the fileCount
     */
    public long getFileCount() {
      return fileCount;
    }

    /**
     * Combine counters to get total stats for other LineInfo instance
     * @param info
     */
    public void add(final LineInfo info) {
      // The filename is not merged; a total keeps its own, which is null for the buckets built in
      // calc.
      comments += info.comments;
      empty += info.empty;
      executable += info.executable;
      chargeable += info.chargeable;
      fileCount += info.fileCount;
      totalBytes += info.totalBytes;
      // Merge histograms
      for (Map.Entry<Integer, Long> entry : info.clmHisto.entrySet()) {
        addColumnLength(entry.getKey(), entry.getValue());
      }
    }

    void addComment() {
      this.comments++;
    }

    void addExecutable() {
      this.executable++;
    }

    void addChargeable() {
      this.chargeable++;
    }

    void addEmpty() {
      this.empty++;
    }

    /**
     * @param length
     * @param count
     */
    void addColumnLength(final Integer length, final Long count) {
      // Needed before the first put, since the initial empty map rejects writes.
      if (clmHisto.isEmpty()) {
        clmHisto = new HashMap<Integer, Long>();
      }
      Long thisCount = clmHisto.get(length);
      // Counts for the same length are summed, e.g. an existing 3 plus 2 gives 5.
      clmHisto.put(length, thisCount == null ? count : thisCount + count);
    }
    void addColumnLength(final Integer length) {
      addColumnLength(length, 1L);
    }

    /**
     * @return the totalComments
     */
    public long getComments() {
      return comments;
    }

    /**
     * @return the totalLines
     */
    public long getTotal() {
      // Chargeable is left out because it only ever grows together with executable, so it is a
      // subset.
      return comments + empty + executable;
    }

    /**
     * @return the totalExecutable
     */
    public long getExecutable() {
      return executable;
    }

    /**
     * @return the totalChargeable
     */
    public long getChargeable() {
      return this.chargeable;
    }

    /**
     * @return the totalEmpty
     */
    public long getEmpty() {
      return empty;
    }

    /**
     * @return the filename
     */
    public Optional<String> getFilename() {
      return Optional.fromNullable(filename);
    }

    /**
     * @return the distinct lengths of all columns (read: lines of code) that
     *         were found, in no particular order.
     */
    public Collection<Integer> getClmLengths() {
      // This is the live key set, not a copy.
      return clmHisto.keySet();
    }

    /**
     * Sum of the sizes of all files that matched criteria for this instance.
     *
     * @return sum of file sizes
     */
    public long getTotalBytes() {
      return totalBytes;
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(LineInfo.class)
          .add("comments", comments).add("empty", empty)
          .add("executable", executable).add("chargeable", chargeable)
          .add("fileCount", fileCount).add("filename", filename)
          .add("totalBytes", totalBytes).toString();
    }

  }

  /**
   * Convenience method to produce an array of {@code LineInfo} objects (one per
   * Extension requested) from a starting directory.
   * @param root the starting directory
   * @return values for {@code Extension}s requested
   * @throws IOException
   */
  public Map<Extension, LineInfo> calc(String root) throws IOException {
    return calc(new File(root));
  }

  /*
   * Produces an aggregate map of LineInfo for for all extension specified,
   * defaulting based on the entire (applicable) set for the enum.
   * @param lineInfos
   * @param exclusions
   * @return
   */
  private static Map<Extension, LineInfo> calc(
      final Collection<LineInfo> lineInfos, final Extension... exclusions) {
    // Only non-excluded extensions with comment support get a bucket. Every input must carry a
    // filename whose extension has a bucket, otherwise get() throws.
    final Map<Extension, LineInfo> map =
        new HashMap<Extension, LineInfo>();
    final Collection<Extension> ec = Arrays.asList(exclusions);

    // start at beginning :)
    for (final Extension ext : Extension.values()) {
      if (!ec.contains(ext) && ext.cmtToken.isCmtSupported()) {
        map.put(ext, new LineInfo());
      }
    }

    // iterate
    for (final LineInfo lineInfo : lineInfos) {
      final Extension ext = Extension.fromFilename(lineInfo.getFilename().get());
      map.get(ext).add(lineInfo);
    }

    return map;
  }

  private static Map<Extension, LineInfo> calc(
      final Collection<LineInfo> lineInfos) {
    // With no exclusions, every extension with comment support gets a bucket, even one with no
    // files.
    final Map<Extension, LineInfo> map = new HashMap<>();

    // start at beginning :)
    for (final Extension ext : Extension.values()) {
      if (ext.cmtToken.isCmtSupported()) {
        map.put(ext, new LineInfo());
      }
    }

    // iterate
    for (final LineInfo lineInfo : lineInfos) {
      final Extension ext =
          Extension.fromFilename(lineInfo.getFilename().get());
      map.get(ext).add(lineInfo);
    }

    return map;
  }

  /**
   * Collects per-file line statistics below the specified root.
   * @param root
   * @return a collection of {@code LineInfo} instances, one for each file in
   *         subdirectories of the specified root that match the criteria of
   *         this instance of {@code LineCounter}.
   * @throws IOException
   */
  public Collection<LineInfo> calcLineInfo(final File root,
      final Extension... exclusions) throws IOException {
    Collection<LineInfo> lineInfos = new LinkedList<LineInfo>();

    // A new filter on each call, so duplicate detection spans only this call.
    final IFileFilter filter = new CounterFilter(ignoreDups, exclusions);
    for (final File file : Files.search(root, filter)) {
      final Extension ext = Extension.fromFilename(file.getName());
      // Anything that is not a regular file, or whose extension lacks comment support, is skipped
      // here.
      if (ext == null || !ext.cmtToken.isCmtSupported() || !file.isFile()) {
        // ignore
        continue;
      }

      lineInfos.add(get(file));
    }

    return lineInfos;
  }

  public Collection<LineInfo> calcLineInfo(final File root,
      final PathMatcher... exclusions) throws IOException {
    final Collection<LineInfo> lineInfos = new LinkedList<>();

    final Collection<Path> includedFiles = new LinkedList<>();
    // These content hashes are scoped to this walk; the first file seen with a given content wins,
    // in visit order.
    final Collection<String> hashSet = new HashSet<>();

    java.nio.file.Files.walkFileTree(root.toPath(), new SimpleFileVisitor<Path>() {

      @Override
      public FileVisitResult visitFile(Path path, BasicFileAttributes attrs)
          throws IOException {

        // Hidden files are skipped before any hashing or matching.
        if (java.nio.file.Files.isHidden(path)) {
          return FileVisitResult.CONTINUE;
        }

        // quick scan for valid extension, else skip
        final File file = path.toFile();
        final Extension ext = Extension.fromFilename(file.getName());
        if (ext == null) {
          return FileVisitResult.CONTINUE;
        }

        // excluded filename patterns
        if (exclusions.length != 0 && exclusions[0].matches(path)) {
          return FileVisitResult.CONTINUE;
        }

        if (!ignoreDups) {
          includedFiles.add(path);
        } else {
          String hash = Files.computeHash(path.toFile());
          if (!hashSet.contains(hash)) {
            hashSet.add(hash);
            includedFiles.add(path);
          }
        }

        return FileVisitResult.CONTINUE;
      }

    });

    // Apply remaining exclusion patterns beyond the first that prevented
    // fast-fails earlier in filter
    Collection<Path> matchingFiles = includedFiles;
    if (exclusions.length > 1) {
      PathMatcher[] otherPatterns =
          Arrays.copyOfRange(exclusions, 1, exclusions.length);
      matchingFiles = includedFiles.stream()
          .filter(p -> !isExcluded(p, otherPatterns))
          .collect(Collectors.toList());
    }

    // convert to {@code LineInfo}
    for (final Path path : matchingFiles) {
      final File file = path.toFile();
      final Extension ext = Extension.fromFilename(file.getName());
      // redundant, but less verbose logic than simple fast-fail version
      if (ext == null || !ext.cmtToken.isCmtSupported() || !file.isFile()) {
        continue;
      }

      lineInfos.add(get(file));
    }

    return lineInfos;
  }

  private boolean isExcluded(final Path path,
      final PathMatcher... exclusions) {
    for (final PathMatcher exclusion : exclusions) {
      if (exclusion.matches(path)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @see #calcLineInfo(File, Extension...)
   * @see #calc(Collection, Extension...)
   * @param root
   * @return
   * @throws IOException
   */
  public Map<Extension, LineInfo> calc(final File root) throws IOException {
    // A typed empty array is needed because calcLineInfo(root) with no varargs would be ambiguous
    // between the Extension and PathMatcher overloads.
    Extension[] exclusions = {};
    return calc(calcLineInfo(root, exclusions), exclusions);
  }

  public Map<Extension, LineInfo> calc(final File root,
      final Extension... exclusions) throws IOException {
    return calc(calcLineInfo(root, exclusions), exclusions);
  }

  public Map<Extension, LineInfo> calc(final File root,
      final PathMatcher... exclusions) throws IOException {
    // Path patterns exclude files, not buckets, so every extension with comment support still gets
    // an entry.
    return calc(calcLineInfo(root, exclusions));
  }

  /**
   * Yields an instance of {@code LineInfo} corresponding to the file specified
   * in the {@link File} provided.
   * @param file
   * @return a LineInfo instance describing the file
   * @throws IOException
   */
  @Nullable
  private LineInfo get(final File file) throws IOException {
    // Callers filter to regular files first, so this should only fail on direct misuse.
    Preconditions.checkArgument(file.isFile(), "Expected file");

    // check extension
    final String filename = file.getAbsolutePath();
    final Extension ext = Extension.fromFilename(filename);
    if (ext == null) {
      throw new IllegalArgumentException(
          "Unknown extension in " + filename);
    }

    // No charset is given, so the platform default charset decodes the file.
    try (Reader reader = new InputStreamReader(
        new FileInputStream(filename));) {
      final LineReader lineReader = new LineReader(reader);

      LineInfo info = new LineInfo(filename);
      String line;
      // Block-comment state carries across lines until an end token is seen.
      boolean inComment = false;
      final CmtToken cmt = ext.cmtToken;

      while ((line = lineReader.readLine()) != null) {
        // Every line, including blank and comment lines, is recorded by length without its
        // terminator.
        info.addColumnLength(line.length());
        // The blank test runs before the line-comment test, so a whitespace-only line always
        // counts as empty.
        if (line.isEmpty() || line.matches(cmt.getWhiteLine())) {
          // blank line
          info.addEmpty();
        } else if (line.matches(cmt.getLineCmtRegex())) {
          // _world's_ easiest case
          info.addComment();
        } else {
          // look for interesting tokens
          boolean foundTokens = false;
          // Tokens are split by the whitespace regex and each token must match a start or end
          // regex whole. A line counts as executable only if it ends outside a block comment and
          // had a token seen outside one. A start token opens a comment only outside one, so a
          // block whose end equals its start (Python's """) closes.
          for (final String token : line.split(cmt.getWhitespace())) {
            if (!token.isEmpty()) {
              if (!inComment && token.matches(cmt.getStartCmtRegex())) {
                inComment = true;
              } else if (token.matches(cmt.getEndCmtRegex())) {
                inComment = false;
              } else {
                // see if this line is actually a comment
                if (!inComment) {
                  foundTokens = true;
                }
              }
            }
          }
          if (inComment || !foundTokens) {
            // a comment
            info.addComment();
          } else {
            info.addExecutable();
            // Chargeable is counted only for extensions flagged chargeable, and always together
            // with executable.
            if (ext.chargeable) {
              info.addChargeable();
            }
          }
        }
      }

      // Listeners run in registration order after the file is counted. A throwing listener does
      // not stop the others or lose the result.
      for (Listener listener : listeners) {
        try {
          listener.fileResult(info);
        } catch (Throwable t) {
          // Too many possibilities and too many non-RT exceptions
          // in implementing methods (i.e. Can't just catch IOEs here safely)
          t.printStackTrace();
        }
      }

      return info;
    }
  }

  public void setIgnoreDups(boolean ignoreDups) {
    this.ignoreDups = ignoreDups;
  }

  public void addListener(final Listener listener) {
    listeners.add(listener);
  }

  /**
   * Counts the lines of a single file.
   * @param filename
   * @return  a {@link LineInfo} instance describing the specified file.
   * @throws IOException 
   */
  public static LineInfo fromFile(final String filename) throws IOException {
    return fromFile(new File(filename));
  }

  /**
   * Uses a fresh counter, so there are no listeners and duplicate skipping is off.
   */
  public static LineInfo fromFile(final File file) throws IOException {
    Preconditions.checkNotNull(file);
    Preconditions.checkArgument(file.isFile());
    final LineCounter counter = new LineCounter();

    final Extension ext = Extension.fromFilename(file.getName());
    // A supported extension always has a bucket in the map, so this branch does not return null.
    if (ext != null && ext.cmtToken.isCmtSupported()) {
      final Map<Extension, LineInfo> infoMap = counter.calc(file);
      return infoMap.get(ext);
    } else {
      return EMPTY;
    }
  }

  /**
   * Inner class, so ignoreDups is copied at construction; the hash set lives as long as this
   * filter.
   */
  private class CounterFilter implements IFileFilter {

    private final boolean ignoreDups;

    private final Collection<Extension> exclusions;

    private Collection<String> hashSet = new HashSet<String>();

    public CounterFilter(boolean ignoreDups, Extension... exclusions) {
      this.ignoreDups = ignoreDups;
      this.exclusions = Arrays.asList(exclusions);
    }

    @Override
    public boolean accept(File artifact) {
      // Directories always pass; only files are checked for extension and duplicates.
      if (artifact.isDirectory()) {
        return true;
      }

      final Extension ext = Extension.fromFilename(artifact.getName());
      if (ext == null || exclusions.contains(ext)) {
        return false;
      } else if (!ignoreDups) {
        return true;
      }

      // A file whose hash cannot be computed is rejected, not counted.
      try {
        String hash = Files.computeHash(artifact);
        if (hashSet.contains(hash)) {
          return false;
        }
        hashSet.add(hash);
        return true;
      } catch (final IOException ioe) {
        ioe.printStackTrace();
        return false;
      }
    }
  }

}
