/*
 * Mutable integer coordinate pair; toString prints it as "pt x y", e.g. "pt 3 4".
 */
package unnamed;

public final class Point
{
    public int x;
    public int y;


    public Point(){ }


    public Point(int x, int y)
    {
	this.x = x;
	this.y = y;
    }


    public final String toString()
    {
	return new StringBuffer().append("pt ").append(this.x).append(" ").append(this.y).toString();
    }
}
