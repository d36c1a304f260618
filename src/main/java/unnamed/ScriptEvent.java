package unnamed;

public final class ScriptEvent {

    public String script;
    public int stype;
    public Rect rect;
    private Character npc;
    public boolean persistent;
    
    public final String toString() {
        return new StringBuffer().append("event[").append("script=").append(script).append(" npc=").append(npc.layer).append(" rect=").append(rect).append(" stype=").append(stype).append("]").toString();
    }

    public ScriptEvent(boolean flag, Character obj) {
        npc = obj;
    }

    public final boolean tryTrigger(Controller c) {
        Character obj = c.getMainHero();
        Layout lev = c.layout;
        if (stype == 1) {
            Scope gp = Placement.load(script, npc, persistent);
            Placement.register(gp);
            detach(lev);
        } else if (stype == 0 && obj.cellChanged) {
            if (rect.overlaps(obj.x, obj.y)) {
                Scope gp = Placement.load(script, npc, persistent);
                Placement.register(gp);
                return true;
            }
        } else if (stype == 4) {
            if (rect.overlaps(obj.x, obj.y)) {
                Scope gp = Placement.load(script, npc, persistent);
                Placement.register(gp);
                detach(lev);
                return true;
            }
        } else if (stype == 2) {
            Sprite obj1;
            if (!(obj1 = npc).visible || obj.equals(npc)) {
                return false;
            } else if (obj.isNear(npc) && GameData.isFirePressed()) {
                Scope gp = Placement.load(script, npc, persistent);
                Placement.register(gp);
                return true;
            }
        } else if (stype == 3) {
            if (obj.isFacingCell(rect.left / Layout.tileSize, rect.top / Layout.tileSize)) {
                if (GameData.isFirePressed()) {
                    Scope gp = Placement.load(script, npc, persistent);
                    Placement.register(gp);
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized void detach(Layout lev) {
        lev.events.removeElement(this);
    }
    
}
