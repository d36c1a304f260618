/*
 * Callback given one Character at a time; Layout.Actors implements it to chain actors.
 */
package unnamed;

public interface ActorVisitor {
    void visit(Character actor);
}
