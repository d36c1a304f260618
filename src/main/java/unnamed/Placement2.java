package unnamed;

public final class Placement2{
    public Point position = new Point();
    public int action;
    public int time;

    public Placement2(){
    }
}
