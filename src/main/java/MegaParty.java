/*
 * Builds a random signed graph with node weights from a numeric seed, sends it to an external
 * program through that program's standard input, and reads back one 2D point per node. It then
 * scores the layout and can draw it to a PNG file or a window. main stores the command-line flags
 * in static fields, and the constructor starts the process before calling runTest. runTest calls
 * generate first because arrangement and the scoring read the fields that generate fills. The
 * score is the weighted sum of node scores divided by the bounding-box area with 20 added to each
 * side, and it is never below zero.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class MegaParty
{
  /**
   * Node count, from 10 to 1000 (nextInt(991)+10), except for seeds 1 to 3.
   */
  int n;
  /**
   * Row-major copy of adj with flat[k*n+i] == adj[k][i]; this is the form sent to the process.
   */
  int[] flat;
  int[] weights;
  /**
   * Symmetric matrix of 1, -1 or 0 with a zero diagonal.
   */
  int[][] adj;
  /**
   * Reach of positive edges; range2 is the reach of negative edges. Both lie in [10, 100).
   */
  double range1;
  double range2;
  static String exec;
  static String file;
  static Process proc;
  static int size;
  /**
   * These stay null without -exec, so arrangement throws and runTest reports 0.
   */
  InputStream input;
  OutputStream output;
  static boolean drawedges;

  /**
   *  This function generates a test case for the given seed.
   */
  void generate(String seed)
  {
    try
    {
      // Both generators take the same seed. SHA1PRNG draws the sizes, weights and edges, and
      // Random drives the triangle pass. A seed that is not a long makes parseLong throw, which
      // the catch below reports.
      SecureRandom rng = SecureRandom.getInstance("SHA1PRNG");
      rng.setSeed(Long.parseLong(seed));
      Random random = new Random(Long.parseLong(seed));
      {
        n = rng.nextInt(991)+10;
        // n is still drawn first, so the later draws follow the same sequence whichever seed is
        // used.
        if (seed.equals("1")) n = 10;
        if (seed.equals("2")) n = 50;
        if (seed.equals("3")) n = 100;
        range1 = rng.nextDouble()*90+10;
        range2 = rng.nextDouble()*90+10;
        System.out.println("N = " + n);
        System.out.println("e1 = " + range1);
        System.out.println("e2 = " + range2);
        weights = new int[n];
        for(int i=0;i<n;i++)
        {
          // Weights are 0 to 10 inclusive.
          weights[i] = rng.nextInt(11);
        }
        adj = new int[n][n];
        // Both probabilities lie in [0.1, 0.5), so their sum stays below 1 and some pairs get no
        // edge. With pPos=0.3 and pNeg=0.2, r<0.3 gives 1, 0.3<=r<0.5 gives -1, and anything
        // higher gives 0.
        double pPos = rng.nextDouble()*0.4+0.1;
        double pNeg = rng.nextDouble()*0.4+0.1;
        System.out.println("p(1) = " + pPos);
        System.out.println("p(-1) = " + pNeg);
        for(int i=0;i<n;i++)
        {
          adj[i][i] = 0;
          for(int j=i+1;j<n;j++)
          {
            double r = rng.nextDouble();
            if (r<pPos)
            {
              adj[i][j]=1;
            }
            else
            {
              if (r<pPos+pNeg)
              {
                adj[i][j]=-1;
              }
              else
              {
                adj[i][j]=0;
              }
            }
            // Mirroring keeps adj symmetric.
            adj[j][i] = adj[i][j];
          }
        }
        // Pick random triangles and flip the sign of one edge when the triangle is unbalanced
        for(int l=0;l<2*n*n;l++)
        {
          // Makes 2*n*n attempts, for example 200 when n=10; the do-while keeps j different from
          // k.
          int k = random.nextInt(n);
          int j;
          do
          {
            j = random.nextInt(n);
          } while (j==k);
          int negCount = 0;
          int posCount = 0;
          if (adj[k][j] == 1)
          {
            posCount++;
          }
          else
          {
            // If k and j have no edge, the attempt is skipped.
            if (adj[k][j] != -1) continue;
            negCount++;
          }
          while(true)
          {
          // t is drawn again until it differs from k and j. If edge k-t or edge t-j is 0, the
          // attempt ends unchanged.
          int t = random.nextInt(n);
            if (t==k || t==j) continue;
            if (adj[k][t] == 1)
            {
              posCount++;
            }
            else
            {
              if (adj[k][t] != -1) break;
              negCount++;
            }
            if (adj[t][j] == 1)
            {
              posCount++;
            }
            else
            {
              if (adj[t][j] != -1) break;
              negCount++;
            }
            // A triangle with two positive edges and one negative, or with three negative edges,
            // is unbalanced, so edge k-j changes sign. For example, kj=-1, kt=1, tj=1 becomes all
            // positive; kj=1, kt=1, tj=-1 becomes one positive and two negative.
            if ((posCount == 2 && negCount == 1) || (negCount == 3))
            {
              adj[k][j] = adj[j][k] = -adj[k][j];
            }
            break;
          }
        }
        flat = new int[n*n];
        for(int k=0;k<n;k++) for(int i=0;i<n;i++)
        {
          flat[k*n+i] = adj[k][i];
        }
      }
    }
    catch (Exception e)
    {
      System.err.println("An exception occured while generating the test case.");
      e.printStackTrace();
    }
  }

  /**
   * Writes one value per line: n*n, the flat entries, n, the weights, then r1 and r2. It then
   * reads 2n lines as x0,y0,x1,y1 and so on. Output that ends early or does not parse throws an
   * exception, which runTest turns into a score of 0.
   */
  double[] arrangement(int[] outInts, int[] outWeights, double r1, double r2) throws IOException
  {
    {
      StringBuffer buffer = new StringBuffer();
      buffer.append(outInts.length).append('\n');
      for (int i=0;i<outInts.length;i++)
      {
        buffer.append(outInts[i]).append('\n');
      }
      buffer.append(outWeights.length).append('\n');
      for (int i=0;i<outWeights.length;i++)
      {
        buffer.append(outWeights[i]).append('\n');
      }
      buffer.append(r1).append('\n').append(r2).append('\n');
      output.write(buffer.toString().getBytes());
      output.flush();
    }
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(input));
      double[] result = new double[2*n];
      for (int i=0;i<2*n;i++)
      {
        result[i] = Double.parseDouble(reader.readLine());
      }
      return result;
    }
  }

  public double runTest(String seed)
  {
    try
    {
      generate(seed);
      double[] coords = arrangement(flat, weights, range1, range2);
      double[][] dist = new double[n][n];
      for(int i=0;i<n;i++) for(int j=i+1;j<n;j++)
      {
        dist[i][j] = dist[j][i] = Math.sqrt(Math.pow(coords[2*i]-coords[2*j],2)+Math.pow(coords[2*i+1]-coords[2*j+1],2));
      }
      // If any pair of points is closer than 10, the run fails with score 0.
      for(int i=0;i<n;i++) for(int j=i+1;j<n;j++) if (dist[i][j]<10)
      {
        addFatalError("Points "+i+" and "+j+" too close to each other.");
        return 0.0D;
      }
      int[] scores = new int[n];
      for(int i=0;i<n;i++) for(int j=i+1;j<n;j++)
      {
        // A positive edge within range1 adds 1 to both ends, and a negative edge within range2
        // subtracts 1 from both.
        if ((adj[i][j] == 1) && (dist[i][j] <= range1))
        {
          scores[i]++;
          scores[j]++;
        }
        if ((adj[i][j] == -1) && (dist[i][j] <= range2))
        {
          scores[i]--;
          scores[j]--;
        }
      }
      double maxX = coords[0];
      double minX = coords[0];
      double maxY = coords[1];
      double minY = coords[1];
      for(int i=1;i<n;i++)
      {
        maxX = Math.max(maxX, coords[2*i]);
        minX = Math.min(minX, coords[2*i]);
        maxY = Math.max(maxY, coords[2*i+1]);
        minY = Math.min(minY, coords[2*i+1]);
      }
      double total = 0;
      for(int i=0;i<n;i++)
      {
        // For example, a score of 3 with weight 4 adds 12; negative scores lower the total.
        total += scores[i]*weights[i];
      }
      final BufferedImage bi;
      final int W, H;
      double sc;
      if (file != null)
      {
        // The image is transposed: y sets the horizontal axis and x the vertical, with a 10-pixel
        // margin. If x spans 5 to 105 and y spans 0 to 50, the image is 70 wide and 120 high.
        bi = new BufferedImage(20+(int)(maxY-minY),20+(int)(maxX-minX),BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = (Graphics2D)bi.getGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, bi.getWidth(), bi.getHeight());
        // Both start at 0, so minVal<=0<=maxVal.
        int minVal=0, maxVal = 0;
        for(int i=0;i<n;i++)
        {
          minVal = Math.min(minVal, scores[i]*weights[i]);
          maxVal = Math.max(maxVal, scores[i]*weights[i]);
        }
        
        if (drawedges)
        {
          graphics.setStroke(new BasicStroke(1));
          // Taking j<i visits each pair once.
          for(int i=0;i<n;i++) for(int j=0;j<i;j++)
          {
            if (adj[i][j]==1 && dist[i][j] <= range1)
            {
              graphics.setColor(Color.green);
              graphics.drawLine((int)(coords[2*i+1]-minY+10),(int)(coords[2*i]-minX+10),
                                (int)(coords[2*j+1]-minY+10),(int)(coords[2*j]-minX+10));
            }
            if (adj[i][j]==-1 && dist[i][j] <= range2)
            {
              graphics.setColor(Color.red);
              graphics.drawLine((int)(coords[2*i+1]-minY+10),(int)(coords[2*i]-minX+10),
                                (int)(coords[2*j+1]-minY+10),(int)(coords[2*j]-minX+10));
            }
          }
        }
        for(int i=0;i<n;i++)
        {
          Color color;
          if (scores[i]*weights[i]==0)
          {
            color = Color.BLACK;
          }
          else
          {
            // Weights are never negative, so a nonzero product with a positive score is positive
            // and maxVal>0. Its green level is 255*product/maxVal with integer division, so 6 of
            // 12 gives 127. Negative products use red, because dividing by the negative minVal
            // makes the value positive.
            if (scores[i]>0)
            {
              color = new Color(0x100*(255*scores[i]*weights[i]/maxVal));
            }
            else
            {
              color = new Color(0x10000*(255*scores[i]*weights[i]/minVal));
            }
          }
          graphics.setColor(color);
          graphics.fillOval((int)(coords[2*i+1]-minY+10)-size,(int)(coords[2*i]-minX+10)-size,2*size+1,2*size+1);
        }
        // The file name "-" opens a window; any other name writes name.png.
        if (file.equals("-"))
        {
          final JFrame frame = new JFrame();
          W = bi.getWidth();
          H = bi.getHeight();
          // Large images shrink to fit 500 pixels. For W=1000 and H=400, sc=min(1.25, 0.5)=0.5,
          // which draws 500x200.
          if (W>500 || H>500)
          {
            sc = Math.min(500./H, 500./W);
          }
          else
          {
            sc = 1;
          }
          frame.setSize((int)(sc*W)+10,(int)(sc*H)+30);
          frame.getContentPane().add(new JPanel()
          {
            public void paint(Graphics g)
            {
              g.drawImage(bi,0,0,(int)(sc*W),(int)(sc*H),null);
            }
          });
          frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          frame.setVisible(true);
        }
        else
        {
          ImageIO.write(bi,"png",new File(file+".png"));
        }
      }
      // For example, a total of 50 with spans of 80 and 30 gives 50/(100*50)=0.01.
      return Math.max(total/((maxX-minX+20)*(maxY-minY+20)),0);
    }
    catch (Exception e)
    {
      System.err.println("An exception occurred while trying to get your program's results.");
      e.printStackTrace();
      return 0.0D;
    }
  }

  public MegaParty(String seed)
  {
    // The process streams must be set before runTest, since arrangement writes to output and reads
    // from input. The process's error stream goes to ErrorReader.
    if (exec != null)
    {
      try
      {
        proc = Runtime.getRuntime().exec(exec);
        output = proc.getOutputStream();
        input = proc.getInputStream();
        new ErrorReader(proc.getErrorStream()).start();
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    System.out.println("Score = " + runTest(seed));
  }

  public static void main(String[] args)
  {
    String seed = "1";
    size = 2;
    // Each flag with a value takes the next argument by advancing i. If that argument is missing,
    // the index goes past the end of args.
    for (int i=0;i<args.length;i++)
    {
      if (args[i].equals("-seed"))
      {
        seed = args[++i];
      }
      if (args[i].equals("-exec"))
      {
        exec = args[++i];
      }
      if (args[i].equals("-vis"))
      {
        file = args[++i];
      }
      if (args[i].equals("-pointsize"))
      {
        // The dot radius; each oval is 2*size+1 pixels across and centred on the point.
        size = Integer.parseInt(args[++i]);
      }
      if (args[i].equals("-edges"))
      {
        drawedges = true;
      }
    }
    new MegaParty(seed);
  }

  /**
   * Prints the message to standard output; the caller returns the score 0.
   */
  void addFatalError(String message) {
    System.out.println(message);
  }
}
