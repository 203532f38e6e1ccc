/*
 * Reads the solution's error stream on its own thread, so waiting for error output never holds up
 * the caller that started it.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies what the solution writes to its error stream to the tester's standard error as it comes,
 * until that stream ends. A daemon thread, so it never keeps the tester alive by itself.
 */
class ErrorReader extends Thread
{
  InputStream error;

  ErrorReader(InputStream error)
  {
    this.error = error;
    setDaemon(true);
  }

  public void run()
  {
    try
    {
      byte[] buffer = new byte[1024];
      int len;
      while ((len = error.read(buffer)) != -1)
      {
        System.err.write(buffer, 0, len);
        // Flushing after every chunk shows the solution's messages while it runs, not only when
        // the standard error buffer fills.
        System.err.flush();
      }
    }
    catch (IOException e) { e.printStackTrace(); }
  }
}
