package com.milazo.common.util;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.milazo.common.concurrent.NotifyingThreadPoolExecutor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs external commands and collects their stdout and stderr as text.
 */
public class ProcessExecutor {

  /**
   * Appended after every line read, so non-empty output always ends with a separator.
   */
  public static String NEWLINE = System.getProperty("line.separator");

  /**
   * Output from this class is logged under the NotifyingThreadPoolExecutor logger name.
   */
  private static final Logger LOG = LoggerFactory.getLogger(NotifyingThreadPoolExecutor.class.getName());


  /**
   * Runs a command and waits for it to complete.
   * @param cmdAndArgs the command to be executed with its arguments
   * @return true if the response error code is zero false otherwise.
   */
  public static boolean execAndWait(String... cmdAndArgs)  {
    // A timeout of 0 waits without limit.
    return execAndWait(0, cmdAndArgs);
  }

  /**
   * Runs command and then waits for the maximum length of time before timing out and destroying the process
   * @param timeoutMillis maximum length of time to wait before destroying process.
   * @param cmdAndArgs the command to run
   * @return true if the process returned with no error
   */
  public static boolean execAndWait(final int timeoutMillis, String... cmdAndArgs) {
    final ProcessBuilder procBldr = new ProcessBuilder(cmdAndArgs);
    // Arguments are joined with spaces and no quoting, for the log only.
    LOG.info("Running command: {}", procBldr.command().stream().collect(Collectors.joining(" ")));


    ProcessExecutor.Result result;
    try {
      result = ProcessExecutor.execAndWait(procBldr, timeoutMillis);
    } catch (IOException | InterruptedException e) {
      LOG.error("Error running process", e);
      // Returns false both when the process cannot start and when the wait is interrupted.
      return false;
    }
    // A process still alive after the timeout, whether or not destroy worked, is a failure too.
    final boolean hadError = result.process.isAlive() || result.hadError();
    if (hadError) {
      LOG.error("Error running process: {}", result.getStderr());
    }

      return !hadError;

  }

  /**
     * UNSAFE
     * Starts the process and reads its output without waiting for it to exit.
     * May leave processes around, only use in cases where you MUST return or run async an execution
     */
    public static Result execSync(ProcessBuilder processBuilder) throws IOException, InterruptedException  {
        // Reads all of stdout until it closes while another thread drains stderr, so neither pipe
        // fills up. When this returns, both streams are drained, but the process may still be alive.
        Process process = processBuilder.start();
        StringBuilder stderr = new StringBuilder();
        Thread errReader = startReader(process.getErrorStream(), stderr);
        String stdout = responseToString(process.getInputStream());
        errReader.join();

        return Result.of(process, stdout, stderr.toString());
    }


  /**
   * Run a process and wait for it to complete, return result.
   * WARNING: if there are no timeout/destroy semantics, this can hang your application indefinitely.
   */
  public static Result execAndWait(ProcessBuilder procBldr) throws IOException, InterruptedException {
    return execAndWait(procBldr, 0);
  }

  /**
   * Spawns a process and waits for it to execute.
   * If the process has not exited after timeoutMs ms destroy is called on the process
   * @param procBldr procBldr with arguments
   * @param timeoutMs maximum number of milliseconds to wait before trying to destroy the process, or 0 to wait indefinitely
   * @return the response
   * @throws IOException when some error has occurred spawning the process
   * @throws InterruptedException when the waiting thread is interrupted
   */
  public static Result execAndWait(final ProcessBuilder procBldr, final int timeoutMs) throws IOException, InterruptedException {
    final Process process = procBldr.start();
    // Both streams drain on their own threads while this one waits, so output still open does not
    // hold off the timeout.
    final StringBuilder stdout = new StringBuilder();
    final StringBuilder stderr = new StringBuilder();
    final Thread outReader = startReader(process.getInputStream(), stdout);
    final Thread errReader = startReader(process.getErrorStream(), stderr);
    // Zero or negative means wait with no limit and never destroy.
    if (timeoutMs <= 0) {
      process.waitFor();
    } else {
      // Checks once per second, so the wait rounds up. For example, a 2500 ms timeout sleeps three
      // times, up to 3000 ms.
      final int sleepTime = 1000;
      int timeTaken = 0;
      while (timeTaken < timeoutMs && process.isAlive()) {
        Thread.sleep(sleepTime);
        timeTaken += sleepTime;
      }
    }
    // Only a process still running after the wait is killed.
    if (process.isAlive()) {
      destroy(process);
    }
    outReader.join();
    errReader.join();
    return Result.of(process, stdout.toString(), stderr.toString());
  }

  public static String responseToString(InputStream in) throws IOException {
    StringBuilder sb = new StringBuilder();
    // Decodes with the platform default charset. Closing the reader also closes the stream.
    try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
      String line;
      while ((line = br.readLine()) != null) {
        sb.append(line).append(NEWLINE);
      }
    }
    return sb.toString();
  }

  /**
   * Starts a thread that appends each line of in, followed by NEWLINE as responseToString does, to
   * out.
   */
  private static Thread startReader(InputStream in, StringBuilder out) {
    Thread reader = new Thread(new LineReaderRunnable(in, line -> out.append(line).append(NEWLINE)));
    reader.start();
    return reader;
  }

  /**
   * Returns false if the pid cannot be read. pkill -P kills the processes whose parent is pid, then
   * kill is sent to pid itself, and its result is returned.
   */
  public static boolean destroy(Process process) {
    int pid;
    try {
      pid = getPid(process);
    } catch (NoSuchFieldException | IllegalAccessException e) {//getPid is unsupported
      return false;
    }
    execAndWait("pkill", "-9", "-P", String.valueOf(pid));//children first, while pid is still their parent
    return execAndWait("kill", "-9", "" + pid);//then the process itself
  }

  public static int getPid(Process process) throws NoSuchFieldException, IllegalAccessException {
    // Reads the Process implementation's private "pid" field. This throws NoSuchFieldException
    // where that field does not exist.
    Field f = process.getClass().getDeclaredField("pid");
    f.setAccessible(true);
    return (int) f.get(process);//unsafe for some JVM's
  }

  /**
   * Holds the Process, so exit status is read live rather than captured.
   */
  public static class Result {
    private final String stderr;
    private final String stdout;
    private final Process process;

    public static Result of(Process proc, String response, String stdErr) {
      return new Result(proc, response, stdErr);
    }

    private Result(Process process, String stdout, String stderr) {
      this.stdout = Preconditions.checkNotNull(stdout);
      this.stderr = Preconditions.checkNotNull(stderr);
      this.process = Preconditions.checkNotNull(process);
    }


    public int getRetVal() {
      // Process.exitValue throws IllegalThreadStateException while the process is still running.
      // The same applies to hadError.
      return process.exitValue();
    }

    public String getStdout() {
      return stdout;
    }

    public boolean hadError() {
      return process.exitValue() != 0;
    }

      public String getStderr() {
          return stderr;
      }

      @Override
      public String toString() {
          // Checks isAlive first so that toString never throws for a running process.
          return MoreObjects.toStringHelper(ProcessExecutor.class)
            .add("retVal", process.isAlive() ? "undefined" : process.exitValue())
            .add("stdout", stdout)
            .add("stderr", stderr)
            .toString();
      }

  }
}
