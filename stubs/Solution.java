// Stand-in for the user's own solution, which is not part of this project: run it as
// -exec "java stubs/Solution.java". It speaks the tester's protocol and places the n points on a
// square grid 10 apart, without trying to score well.
import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Solution
{
  public static void main(String[] args) throws Exception
  {
    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
    int cells = Integer.parseInt(reader.readLine());
    for (int i=0;i<cells;i++) reader.readLine();
    int n = Integer.parseInt(reader.readLine());
    for (int i=0;i<n;i++) reader.readLine();
    reader.readLine();
    reader.readLine();
    int side = (int)Math.ceil(Math.sqrt(n));
    StringBuilder out = new StringBuilder();
    for (int i=0;i<n;i++)
    {
      out.append(10*(i%side)).append('\n').append(10*(i/side)).append('\n');
    }
    System.err.println("Placed " + n + " points.");
    System.out.print(out);
    System.out.flush();
  }
}
