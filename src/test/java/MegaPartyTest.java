/*
 * Checks MegaParty's generation, its exchange with a solution, its scoring and its pictures. Tests
 * drive either the static main or runTest on instances whose generate is overridden with a fixed
 * four-vertex graph. Before each test the static options exec, file, drawedges and size are reset
 * and System.out and System.err are redirected into byte buffers, so printed scores and messages
 * can be read back. Afterwards the streams are restored and every AWT frame is disposed. The party
 * helper gives runTest a prepared reply to read and keeps all that the tester writes for
 * comparison.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MegaPartyTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  ByteArrayOutputStream err = new ByteArrayOutputStream();
  PrintStream stdout = System.out;
  PrintStream stderr = System.err;

  @Before
  public void capture()
  {
    // These options are static and shared by every run, so a test would otherwise inherit the
    // previous test's solution command, picture path or drawing settings.
    MegaParty.exec = null;
    MegaParty.file = null;
    MegaParty.drawedges = false;
    MegaParty.size = 2;
    // Autoflushing streams put text in the buffers as soon as it is printed, including what the
    // ErrorReader thread copies, since it writes to whatever System.err is current.
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
  }

  @After
  public void restore()
  {
    System.setOut(stdout);
    System.setErr(stderr);
    // Runs with file "-" open windows, and disposing them keeps them from piling up across tests.
    for (Frame frame : Frame.getFrames()) frame.dispose();
  }

  @Test
  public void seedGivesItsGraph()
  {
    MegaParty.main(new String[] {"-seed", "1"});
    MegaParty.main(new String[] {"-seed", "2"});
    MegaParty.main(new String[] {"-seed", "3"});
    String text = out.toString();
    // Between them, the three small seeds must report sizes of 10, 50 and 100.
    assertTrue(text, text.contains("N = 10\n") && text.contains("N = 50\n") && text.contains("N = 100\n"));
    MegaParty party = new MegaParty("4242");
    MegaParty again = new MegaParty("4242");
    assertArrayEquals(party.flat, again.flat);
    assertArrayEquals(party.weights, again.weights);
    assertEquals(party.range1, again.range1, 0);
    assertEquals(party.range2, again.range2, 0);
    assertTrue(party.range1 >= 10 && party.range1 < 100 && party.range2 >= 10 && party.range2 < 100);
    int n = party.n;
    for (int i=0;i<n;i++)
    {
      assertTrue(party.weights[i] >= 0 && party.weights[i] <= 10);
      // adj must be symmetric with a zero diagonal and entries in -1..1, and flat must be its
      // row-major copy, so flat[i*n+j] equals adj[i][j].
      assertEquals(0, party.adj[i][i]);
      for (int j=0;j<n;j++)
      {
        assertEquals(party.adj[j][i], party.adj[i][j]);
        assertTrue(Math.abs(party.adj[i][j]) <= 1);
        assertEquals(party.adj[i][j], party.flat[i*n+j]);
      }
    }
  }

  @Test
  public void scoresZeroWithoutSolutionOrNumber()
  {
    // A seed that is not a number makes generation fail, yet the tester still prints a score of 0
    // after starting the solution.
    MegaParty.main(new String[] {"-seed", "abc", "-exec", "java stubs/Solution.java"});
    assertTrue(err.toString().contains("An exception occured while generating the test case."));
    assertTrue(out.toString().endsWith("Score = 0.0\n"));
    // The solution still waits for its input, so its error reader must not keep the tester alive.
    for (Thread thread : Thread.getAllStackTraces().keySet())
    {
      assertTrue(!(thread instanceof ErrorReader) || thread.isDaemon());
    }
    // The solution is still blocked reading its input, so it is killed here, and with exec cleared
    // a run with no solution at all must also score 0.
    MegaParty.proc.destroy();
    MegaParty.exec = null;
    out.reset();
    MegaParty.main(new String[] {"-seed", "2"});
    assertTrue(out.toString().endsWith("Score = 0.0\n"));
  }

  @Test
  public void runsSolutionAndDrawsIt() throws Exception
  {
    String png = folder.getRoot() + "/run";
    MegaParty.main(new String[] {"-seed", "2", "-exec", "java stubs/Solution.java", "-vis", png});
    String text = out.toString();
    // Everything after the first "Score = " must parse as one positive number, so nothing may be
    // printed after the score.
    assertTrue(text, Double.parseDouble(text.substring(text.indexOf("Score = ") + 8).trim()) > 0);
    // The solution's stderr arrives through the ErrorReader thread, so this polls up to 50 times
    // at 100 ms, about five seconds, for its message.
    for (int i=0;i<50 && !err.toString().contains("Placed 50 points."); i++) Thread.sleep(100);
    assertTrue(err.toString(), err.toString().contains("Placed 50 points."));
    assertTrue(new File(png + ".png").exists());
  }

  /**
   * Four vertices: pairs 0-1 and 0-3 positive, 0-2 and 1-2 negative. The ranges are 20 and 13;
   * the reply gives the points' x and y in order.
   */
  MegaParty party(final int[] w, String reply)
  {
    MegaParty party = new MegaParty("1")
    {
      void generate(String seed)
      {
        n = 4;
        adj = new int[][] {{0, 1, -1, 1}, {1, 0, -1, 0}, {-1, -1, 0, 0}, {1, 0, 0, 0}};
        // Kept as the row-major copy of adj, the rule the generated graphs are held to.
        flat = new int[] {0, 1, -1, 1, 1, 0, -1, 0, -1, -1, 0, 0, 1, 0, 0, 0};
        weights = w;
        range1 = 20;
        range2 = 13;
      }
    };
    // runTest reads the reply as the solution's output and writes everything it sends to output.
    party.input = new ByteArrayInputStream(reply.getBytes());
    party.output = new ByteArrayOutputStream();
    return party;
  }

  // 0 at (0,0), 1 at (20,0), 2 at (5,12), 3 at (100,0): 0-1 (20) and 0-2 (13) lie just within
  // their ranges, 1-2 (19.2) and 0-3 (100) beyond theirs.
  static final String LAYOUT = "0\n0\n20\n0\n5\n12\n100\n0\n";

  @Test
  public void scoresByTheRules()
  {
    MegaParty party = party(new int[] {1, 5, 2, 4}, LAYOUT);
    // 0-1 adds 1+5, 0-2 takes 1+2 away: 3 over (100+20)*(12+20).
    assertEquals(3.0/3840, party.runTest("1"), 1e-12);
    // The tester sends the cell count, the 16 matrix entries row by row, n, the four weights, then
    // both ranges as doubles.
    assertEquals("16\n0\n1\n-1\n1\n1\n0\n-1\n0\n-1\n-1\n0\n0\n1\n0\n0\n0\n4\n1\n5\n2\n4\n20.0\n13.0\n",
                 party.output.toString());
    // With weights 1,1,5,4, pair 0-1 adds 1+1=2 and pair 0-2 takes 1+5=6 away, a total of -4 that
    // must give a score of exactly 0.
    assertEquals(0, party(new int[] {1, 1, 5, 4}, LAYOUT).runTest("1"), 0);
    // Point 2 at (0,9.9) is only 9.9 from point 0, which the tester rejects as too close, printing
    // the pair and scoring 0.
    party = party(new int[] {1, 5, 2, 4}, "0\n0\n20\n0\n0\n9.9\n100\n0\n");
    out.reset();
    assertEquals(0, party.runTest("1"), 0);
    assertEquals("Points 0 and 2 too close to each other.\n", out.toString());
    // The reply gives coordinates for just three of the four points, so reading the results fails
    // and the score is 0.
    party = party(new int[] {1, 5, 2, 4}, "0\n0\n20\n0\n5\n12\n");
    err.reset();
    assertEquals(0, party.runTest("1"), 0);
    assertTrue(err.toString().contains("An exception occurred while trying to get your program's results."));
  }

  BufferedImage draw() throws Exception
  {
    MegaParty.file = folder.getRoot() + "/layout";
    party(new int[] {1, 5, 2, 4}, LAYOUT).runTest("1");
    return ImageIO.read(new File(MegaParty.file + ".png"));
  }

  @Test
  public void drawsTransposedLayout() throws Exception
  {
    BufferedImage image = draw();
    // The x span 100 plus range 20 gives the height 120, and the y span 12 plus 20 gives the width
    // 32, so the layout's x runs down the image.
    assertEquals(32, image.getWidth());
    assertEquals(120, image.getHeight());
    // Scores times weights: 0 for points 0 and 3, 5 for point 1, -2 for point 2.
    assertEquals(0x000000, image.getRGB(10, 10) & 0xFFFFFF);
    // Each point sits at column y+10 and row x+10, so point 1 at (20,0) lands at pixel (10,30).
    assertEquals(0x00FF00, image.getRGB(10, 30) & 0xFFFFFF);
    assertEquals(0xFF0000, image.getRGB(22, 15) & 0xFFFFFF);
    assertEquals(0x000000, image.getRGB(10, 110) & 0xFFFFFF);
    // With size 2, a dot does not reach 3 pixels from its centre and no edges are drawn, so these
    // pixels keep the white background.
    assertEquals(0xFFFFFF, image.getRGB(13, 30) & 0xFFFFFF);
    assertEquals(0xFFFFFF, image.getRGB(10, 20) & 0xFFFFFF);
    MegaParty.size = 4;
    MegaParty.drawedges = true;
    image = draw();
    // Size 4 widens the dot, and with edges drawn, the midpoint of positive pair 0-1 turns green.
    assertEquals(0x00FF00, image.getRGB(13, 30) & 0xFFFFFF);
    assertEquals(0x00FF00, image.getRGB(10, 20) & 0xFFFFFF);
    int edge = image.getRGB(15, 12);
    // Pair 0-2 is checked only for full red with blue below half, not for an exact colour.
    assertTrue(Integer.toHexString(edge), (edge >> 16 & 0xFF) == 0xFF && (edge & 0xFF) < 0x80);
    assertEquals(0xFFFFFF, image.getRGB(14, 25) & 0xFFFFFF);
    // Pair 0-3 lies 100 apart, beyond its range, so no edge is drawn through its midpoint.
    assertEquals(0xFFFFFF, image.getRGB(10, 70) & 0xFFFFFF);
  }

  @Test
  public void showsScaledWindow()
  {
    // A file of "-" makes runTest show the picture in a window instead of writing it to a file.
    MegaParty.file = "-";
    party(new int[] {1, 5, 2, 4}, "0\n0\n20\n0\n5\n12\n1000\n0\n").runTest("1");
    // The last frame in the list is taken to be the one just opened.
    Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
    assertTrue(frame.isVisible());
    // 32 by 1020 pixels shrunk by 500/1020, plus the frame's 10 by 30.
    assertEquals(25, frame.getWidth());
    assertEquals(530, frame.getHeight());
  }
}
