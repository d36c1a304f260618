package unnamed;

public final class Placement2{
    public Point position = new Point();
    public int frame;
    public int variant;

    public Placement2(){
    }
}
