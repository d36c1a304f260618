/*
 * Ties a script to an NPC and a trigger area. tryTrigger checks the trigger type against the
 * hero's position, facing and the fire key. When it matches, it loads the script through
 * Placement.load and registers the resulting scope. Types 1 and 4 also remove the event from the
 * layout's event list, so they fire once.
 */
package unnamed;

public final class ScriptEvent {

    public String script;
    public int triggerType;
    public Rect rect;
    private Character npc;
    public boolean loop;
    
    public final String toString() {
        return new StringBuffer().append("event[").append("script=").append(script).append(" npc=").append(npc.actorType).append(" rect=").append(rect).append(" stype=").append(triggerType).append("]").toString();
    }

    /**
     * script, triggerType, rect and loop keep their defaults here and are left for the caller to
     * assign.
     */
    public ScriptEvent(boolean unusedFlag, Character npc) {
        this.npc = npc;
    }

    public final boolean tryTrigger(Controller controller) {
        Character hero = controller.getMainHero();
        Layout layout = controller.layout;
        // Type 1 fires on the first check without any condition, and the method still ends by
        // returning false.
        if (triggerType == 1) {
            Scope scope = Placement.load(script, npc, loop);
            Placement.register(scope);
            detach(layout);
        } else if (triggerType == 0 && hero.cellChanged) {
            if (rect.overlaps(hero.x, hero.y)) {
                Scope scope = Placement.load(script, npc, loop);
                Placement.register(scope);
                return true;
            }
        } else if (triggerType == 4) {
            if (rect.overlaps(hero.x, hero.y)) {
                Scope scope = Placement.load(script, npc, loop);
                Placement.register(scope);
                detach(layout);
                return true;
            }
        } else if (triggerType == 2) {
            if (!npc.visible || hero.equals(npc)) {
                return false;
            } else if (hero.isNear(npc) && GameData.isFirePressed()) {
                Scope scope = Placement.load(script, npc, loop);
                Placement.register(scope);
                return true;
            }
        } else if (triggerType == 3) {
            // The rect's top-left pixel is turned into tile coordinates; for example, left 64 with
            // a tile size of 16 gives column 4.
            if (hero.isFacingCell(rect.left / Layout.tileSize, rect.top / Layout.tileSize)) {
                if (GameData.isFirePressed()) {
                    Scope scope = Placement.load(script, npc, loop);
                    Placement.register(scope);
                    return true;
                }
            }
        }
        return false;
    }

    private synchronized void detach(Layout layout) {
        layout.events.removeElement(this);
    }
    
}
