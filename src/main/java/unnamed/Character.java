/*
 * A map character that moves across a Layout grid under one of several movement modes and draws
 * itself from a SpriteSheet. The move methods, path following and chasing never move the character
 * directly; they only add pixel offsets to dx and dy. update(Layout) then uses up those offsets at
 * baseSpeed pixels per tick, and it picks a new step only once both offsets are zero. Paths come
 * from the PathFinder as arrays of packed cell entries, and followPath walks them one entry per
 * step. A follower in mode 4 replays the position history that setTarget turns on in its target.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Character extends Sprite
{
    /**
     * cellX and cellY are the grid cell that holds (x, y); updateCell refreshes them after every
     * update and on setPosition.
     */
    public int   speed       = 2, cellX, cellY;
    public Character next;
    public SpriteSheet sprite;
    private SpriteSheet emoteSprite;
    /**
     * Chooses the branch update(Layout) takes: 0 follows a path, 1 chases the target, 2 copies the
     * target's facing, 3 follows a path or wanders, 4 trails the target's history, and 5 wanders
     * near the origin. It is set through setMoveMode.
     */
    private int moveMode;
    public int targetIndex, emoteAction;
    public String name;
    /**
     * pathIndex is the next entry to walk, and hasPath reports true while it is below path.length.
     */
    public int[] path;
    public int   pathIndex;
    /**
     * These are created only when a follower calls setTarget in mode 4. They hold the last
     * cellSize / baseSpeed positions as Integer objects, oldest first.
     */
    public Vector historyX, historyY;
    private Character target;
    private PathFinder pathFinder;
    private Layout map;
    public boolean showingEmote, active = true;

    public int baseSpeed = 4;
    /**
     * stepDistance is the pixel distance one move request adds to dx or dy, so setting it to
     * cellSize queues a whole cell. eyeSight bounds mode 1 and chaseRange bounds mode 2. originX
     * and originY are the anchor for mode 5 wandering.
     */
    private int stepDistance    = baseSpeed, wanderChance = 10, eyeSight, chaseRange;
    public int originX, originY;
    /**
     * Facing is 0 down, 1 up, 2 left, 3 right, matching moveDown, moveUp, moveLeft and moveRight.
     * The walking animations sit four indices higher.
     */
    private int direction;
    public boolean cellChanged = true;
    /**
     * The pixel offset still to travel. update moves baseSpeed toward zero each tick, so these
     * values must stay multiples of baseSpeed to land on zero.
     */
    public int dx, dy;
    /**
     * Extra pixels added to a step when testing whether it reaches the next cell, so corner
     * sliding starts slightly before the edge.
     */
    private int cornerMargin = 4;
    /**
     * The greatest distance in pixels past the origin at which chooseDirection will still move
     * further away.
     */
    private int turnDistance = 32;
    /**
     * moved is true when this tick changed x or y. moving is true while an offset is still left
     * after the tick.
     */
    private boolean moved, moving, recordHistory;

    public Character( int type, Character target, PathFinder pathFinder, Layout map )
    {
        // moveMode is still 0 at this point, so this call never starts history recording on the
        // target. Call setTarget again after setMoveMode(4).
        this.setTarget( target );
        this.pathFinder = pathFinder;
        this.map = map;
        setActorType( type );
    }

    public void paint( Graphics g, int cameraX, int cameraY )
    {
        if (visible)
        {
            sprite.draw( g, x - cameraX, y - cameraY );
            if (Settings.verbose)
            {
                // Debug overlay: a green square two pixels larger than the cell on every side.
                g.setColor( 0xff00ff00 );
                g.fillRect( cellX * Layout.cellSize - cameraX - 2, cellY * Layout.cellSize - cameraY - 2, Layout.cellSize + 4, Layout.cellSize + 4 );
            }
            if (showingEmote)
            {
                // The emote sheet is loaded on first use and released once its animation finishes,
                // so it holds memory only while it is showing.
                if (emoteSprite == null)
                    emoteSprite = new SpriteSheet(  "/" + Settings.roleEmoteName );
                emoteSprite.setAction( emoteAction, 1 );
                // Drawn one sprite height above y, over the character's head.
                emoteSprite.draw( g, x - cameraX, y - cameraY - height );

                if (emoteSprite.isFinished())
                {
                    showingEmote = false;
                    emoteSprite.release();
                    emoteSprite = null;
                }
            }
            if (Settings.verbose)
            {
                if (path != null)
                {
                    g.setColor( 0xffff0000 );
                    for (int i = 0; i < path.length - 1; i++)
                    {
                        // Lines join cell centres. For an entry (3 << 16) | 5 the point is column
                        // 5, row 3, at 5 * cellSize + cellSize / 2 across.
                        g.drawLine( (path[i] & 0xffff) * Layout.cellSize + (Layout.cellSize >> 1) - cameraX,
                                    (path[i] >>> 16) * Layout.cellSize + (Layout.cellSize >> 1) - cameraY,
                                    (path[i + 1] & 0xffff) * Layout.cellSize + (Layout.cellSize >> 1) - cameraX,
                                    (path[i + 1] >>> 16) * Layout.cellSize + (Layout.cellSize >> 1) - cameraY );
                    }
                }
            }
        }
    }

    public void updateAnimation()
    {
        // dropImages() may have dropped the sheet. Reloading it from the type stored in actorType keeps
        // setAnimation from running on null.
        if (sprite == null)
            setActorType(actorType);
        if (moved)
        {
            // Walking animations are stored at direction + 4 and standing ones at direction, so
            // facing 1 uses animation 5 while moving.
            sprite.setAction( direction + 4, -1 );
        }
        else
        {
            sprite.setAction( direction, -1 );
        }
    }

    public final int getBottom()
    {
        return y;
    }

    public void update( Layout map )
    {
        moving = moved = false;
        // Each axis moves one baseSpeed step per tick. If dx is not a multiple of baseSpeed it
        // would step past zero and flip sign every tick, which is why setSpeed clears the offsets.
        if (dx > 0)
        {
            x += baseSpeed;
            dx -= baseSpeed;
            moved = true;
        }
        else if (dx < 0)
        {
            x -= baseSpeed;
            dx += baseSpeed;
            moved = true;
        }
        if (dy > 0)
        {
            y += baseSpeed;
            map.markDirty();
            dy -= baseSpeed;
            moved = true;
        }
        else if (dy < 0)
        {
            y -= baseSpeed;
            map.markDirty();
            dy += baseSpeed;
            moved = true;
        }
        if (dx != 0 || dy != 0)
            moving = true;
        if (moved)
        {
            if (recordHistory)
            {
                historyX.addElement( new Integer( x ) );
                historyY.addElement( new Integer( y ) );
                // Capping the queue at cellSize / baseSpeed entries keeps its first element about
                // one cell behind. With a cell of 16 and a speed of 4 it holds four positions.
                if (historyX.size() > Layout.cellSize / baseSpeed)
                {
                    historyX.removeElementAt( 0 );
                    historyY.removeElementAt( 0 );
                }
            }
            if (GameData.focusActorId == actorType)
                map.dirty = true;
        }
        // A new step is chosen only after the previous one has been walked in full, so each
        // decision covers one whole queued move.
        if (isStationary())
        {
            switch (moveMode)
            {
                case 0:
                    if (!moving && path != null && pathIndex < path.length)
                    {
                        followPath( map );
                    }
                    break;
                case 1:
                    if (!moving)
                    {
                        chaseTarget( map );
                    }
                    break;
                case 2:
                    if (!moving)
                    {
                        // When within chaseRange on both axes, this character steps the way the
                        // target faces, turning first if needed. Otherwise it sometimes heads for
                        // a random cell.
                        if (Math.abs( this.x - target.x ) <= chaseRange && Math.abs( this.y - target.y ) <= chaseRange)
                        {
                            switch (target.direction)
                            {
                                case 0:
                                    moveDown( map, true );
                                    break;
                                case 1:
                                    moveUp( map, true );
                                    break;
                                case 2:
                                    moveLeft( map, true );
                                    break;
                                case 3:
                                    moveRight( map, true );
                                    break;
                                default:
                                break;
                            }
                        }
                        else
                        {
                            randomMove( map );
                        }
                    }
                    break;
                case 3:
                    if (!moving)
                    {
                        if (path != null && pathIndex < path.length)
                        {
                            followPath( map );
                        }
                        else
                        {
                            randomMove( map );
                        }
                    }
                    break;
                case 4:
                    // Nothing moves until the target has recording turned on through setTarget.
                    // The offsets are copied straight from the oldest recorded position with no
                    // walkability check, so the follower trails about one cell behind.
                    if (target.historyX != null)
                    {
                        if (target.historyX.size() != 0)
                        {
                            dx = ( ( Integer )target.historyX.firstElement() ).intValue() - x;
                            dy = ( ( Integer )target.historyY.firstElement() ).intValue() - y;
                            if (dx > 0)
                            {
                                // Horizontal differences take priority when choosing the facing;
                                // for example, an offset of (8, -4) faces right.
                                requestDirection( 3 );
                            }
                            else if (dx < 0)
                            {
                                requestDirection( 2 );
                            }
                            else if (dy > 0)
                            {
                                requestDirection( 0 );
                            }
                            else if (dy < 0)
                            {
                                requestDirection( 1 );
                            }
                        }
                    }
                    break;
                case 5:
                    // Runs on every stationary tick. Because mode 5 sets stepDistance to a cell,
                    // each accepted move queues a full cell.
                    chooseDirection( map );
                    break;
                default:
                break;
            }
        }
        updateAnimation();
        updateCell();
    }

    public final boolean isNear( Character other )
    {
        // The other character must first lie on the side this one faces, and then also be within
        // 32 pixels in a straight line. Facing right with the other 20 right and 20 down gives a
        // squared distance of 800, whose root is under 32.
        boolean near = false;
        switch (direction)
        {
            case 0:
                near = ( other.y > y );
                break;
            case 1:
                near = ( other.y < y );
                break;
            case 2:
                near = ( other.x < x );
                break;
            case 3:
                near = ( other.x > x );
                break;
        }
        return (near && ( int )Util.sqrt( ( long )( ( x - other.x ) * ( x - other.x ) + ( y - other.y ) * ( y - other.y ) ) ) < 32);
    }

    public final boolean isFacingCell( int cellX, int cellY )
    {
        // The given cell is shifted one step back against the facing and compared with this
        // character's own cell, so the result is true exactly when that cell lies directly in
        // front. Facing down from (5, 3), cell (5, 4) matches.
        if (direction == 1)
            ++cellY;
        else if (direction == 0)
            --cellY;
        else if (direction == 2)
            ++cellX;
        else if (direction == 3)
            --cellX;
        return (this.cellX == cellX && this.cellY == cellY);
    }

    public void setActorType( int type )
    {
        // The type id is kept in actorType so the sheet can be rebuilt from it later. A negative id is
        // stored but loads nothing.
        actorType = type;
        if (type > -1)
        {
            name = GameData.npcs[type].name;
            if (sprite != null)
            {
                // The old sheet is released before the new one loads, so two sheets are never held
                // at once.
                sprite.release();
                sprite = null;
            }
            sprite = new SpriteSheet( "/" + GameData.npcs[type].sheetName );
            updateAnimation();
            updateSize();
        }
    }

    public final void updateSize()
    {
        // Width and height come from frame 0 only.
        Rect bounds = sprite.getFrame( 0 ).bounds();
        width = bounds.width;
        height = bounds.height;
    }

    public final void dropImages()
    {
        // Drops both sprite sheets. paint uses sprite directly, so updateAnimation, setFacing or
        // reloadImages must reload it from actorType before the next draw.
        if (emoteSprite != null)
        {
            emoteSprite.release();
            emoteSprite = null;
        }
        if (sprite != null)
        {
            sprite.release();
            sprite = null;
        }
    }

    public final void reloadImages()
    {
        // Reloads the sheet for the type stored in actorType, undoing dropImages().
        setActorType( actorType );
    }

    public final boolean isStationary()
    {
        if (dx == 0 && dy == 0)
            return true;
        else
            return false;
    }

    public final void setSpeed( int newSpeed )
    {
        // Clearing the offsets first stops leftover distance from being walked at the new speed,
        // where it may not be a multiple and update would step past zero.
        dx = dy = 0;
        baseSpeed = newSpeed;
        stepDistance = baseSpeed;
        System.out.println( "Speed : " + newSpeed );
    }

    public final void setTarget( Character character )
    {
        this.target = character;
        // Recording is turned on in the target only in mode 4. The new vectors throw away any
        // earlier history.
        if (character != null && moveMode == 4)
        {
            target.historyX = new Vector();
            target.historyY = new Vector();
            target.recordHistory = true;
        }
    }

    public final void requestPath( int x, int y )
    {
        // The returned array is discarded here, whereas chaseTarget keeps what findPath returns.
        pathFinder.findPath( this, x, y );
    }

    private void resetMovement()
    {
        dx = dy = 0;
        path = null;
        pathIndex = 0;
    }

    public final void setMoveMode( int mode )
    {
        // Clearing any pending offset and path first keeps the old mode's queued step from being
        // finished at the new speed.
        resetMovement();
        moveMode = mode;
        switch (moveMode)
        {
            case 0:
                stepDistance = baseSpeed;
                break;
            case 1:
                stepDistance = Layout.cellSize;
                // Eyesight is eight cells, because cellSize is shifted left by 3.
                eyeSight     = Layout.cellSize << 3;
                break;
            case 2:
                stepDistance = Layout.cellSize;
                // Mode 2 reacts only while the target is within one cell on both axes.
                chaseRange   = Layout.cellSize;
                break;
            case 3:
                stepDistance = baseSpeed;
                break;
            case 5:
                stepDistance = Layout.cellSize;
                break;
        }
        // The current position becomes the centre that chooseDirection keeps mode 5 near.
        setOrigin( x, y );
    }

    private void setOrigin( int x, int y )
    {
        originX = x;
        originY = y;
    }

    public final void setPosition( int x, int y )
    {
        super.setPosition( x, y );
        updateCell();
        // A moved target restarts its history at the new spot, so a mode 4 follower does not walk
        // the old trail.
        if (historyX != null)
        {
            historyX.removeAllElements();
            historyY.removeAllElements();
            historyX.addElement( new Integer( x ) );
            historyY.addElement( new Integer( y ) );
        }
        setOrigin( x, y );
    }

    private void updateCell()
    {
        // Integer division maps pixels to cells, so pixels 0 to cellSize - 1 fall in cell 0.
        int newX = x / Layout.cellSize, newY = y / Layout.cellSize;
        if (cellX != newX || cellY != newY)
        {
            // cellChanged stays true for one update only. chaseTarget reads it on its target to
            // decide whether to plan a new path.
            cellChanged = true;
            cellX = newX;
            cellY = newY;
        }
        else
        {
            cellChanged = false;
        }
    }

    public final void moveUp( Layout map, boolean move )
    {
        // The first call only turns the character. The move is queued on the next call made while
        // facing up, so changing direction costs one stationary tick.
        if (direction != 1)
        {
            direction = 1;
            return;
        }
        int x = this.x / Layout.cellSize, y = this.y / Layout.cellSize, xOffset = this.x % Layout.cellSize, yOffset = this.y % Layout.cellSize;
        if (y > 0)
        {
            // getCornerOffset(1) is -(stepDistance + cornerMargin), so the test fires within that
            // many pixels of the cell's top edge; with speed 4 and margin 4, that means yOffset
            // below 8. If the cell above is blocked, the character slides sideways toward the open
            // diagonal on its side of the cell centre. It does nothing when exactly centred or
            // when both diagonals are blocked.
            if (yOffset + getCornerOffset( 1 ) < 0 && !map.isWalkable( this, x, y - 1 ))
            {
                if (xOffset < Layout.cellSize >> 1 && x > 0 && map.isWalkable( this, x - 1, y - 1 ))
                {
                    dx -= stepDistance;
                }
                else if (xOffset > Layout.cellSize >> 1 && x < map.cols - 1 && map.isWalkable( this, x + 1, y - 1 ))
                {
                    dx += stepDistance;
                }
            }
            else
            {
                // Away from the top edge, or when the cell above is open, it steps up.
                dy -= stepDistance;
            }
        }
    }

    /**
     * The signed reach of one step plus the margin: positive for down and right, negative for up
     * and left. It is added to the in-cell offset before comparing with the cell edges.
     */
    private int getCornerOffset( int direction )
    {
        switch (direction)
        {
            case 0:
                return stepDistance + cornerMargin;
            case 1:
                return -stepDistance - cornerMargin;
            case 2:
                return -stepDistance - cornerMargin;
            case 3:
                return stepDistance + cornerMargin;
        }
        return 0;
    }

    public final void moveDown( Layout map, boolean move )
    {
        if (direction != 0)
        {
            direction = 0;
            return;
        }
        int x = this.x / Layout.cellSize, y = this.y / Layout.cellSize, xOffset = this.x % Layout.cellSize, yOffset = this.y % Layout.cellSize;
        if (y < map.rows)
        {
            // Mirror of moveUp. The test fires when yOffset + stepDistance + cornerMargin reaches
            // cellSize, that is, when the step would cross into the row below.
            if (yOffset + getCornerOffset( 0 ) >= Layout.cellSize && !map.isWalkable( this, x, y + 1 ))
            {
                if (xOffset < Layout.cellSize >> 1 && x > 0 && map.isWalkable( this, x - 1, y + 1 ))
                {
                    dx -= stepDistance;
                }
                else if (xOffset > Layout.cellSize >> 1 && x < map.cols - 1 && map.isWalkable( this, x + 1, y + 1 ))
                {
                    dx += stepDistance;
                }
            }
            else
            {
                dy += stepDistance;
            }
        }
    }

    public final void moveLeft( Layout map, boolean move )
    {
        if (direction != 2)
        {
            direction = 2;
            return;
        }
        int x = this.x / Layout.cellSize, y = this.y / Layout.cellSize, xOffset = this.x % Layout.cellSize, yOffset = this.y % Layout.cellSize;
        if (x > -1)
        {
            // Unlike the other directions, the left neighbour is checked before stepping across
            // the edge, and if it is blocked the character slides vertically toward an open
            // diagonal.
            if (xOffset + getCornerOffset( 2 ) < 0)
            {
                if (map.isWalkable( this, x - 1, y ))
                {
                    dx -= stepDistance;
                }
                else
                {
                    if (yOffset < Layout.cellSize >> 1 && y > 0 && map.isWalkable( this, x - 1, y - 1 ))
                    {
                        dy -= stepDistance;
                    }
                    else if (yOffset > Layout.cellSize >> 1 && y < map.rows - 1 && map.isWalkable( this, x - 1, y + 1 ))
                    {
                        dy += stepDistance;
                    }
                }
            }
            else
            {
                // Inside the cell, it moves left only when it is not already in column 0.
                if (x > 0)
                    dx -= stepDistance;
            }
        }
    }

    public final void moveRight( Layout map, boolean move )
    {
        if (direction != 3)
        {
            direction = 3;
            return;
        }
        int x = this.x / Layout.cellSize, y = this.y / Layout.cellSize, xOffset = this.x % Layout.cellSize, yOffset = this.y % Layout.cellSize;
        if (x < map.cols)
        {
            // The same corner slide as moveDown, turned sideways: a blocked cell to the right
            // sends the character up or down toward an open diagonal.
            if (xOffset + getCornerOffset( 3 ) >= Layout.cellSize && !map.isWalkable( this, x + 1, y ))
            {
                if (yOffset < Layout.cellSize >> 1 && y > 0 && map.isWalkable( this, x + 1, y - 1 ))
                {
                    dy -= stepDistance;
                }
                else if (yOffset > Layout.cellSize >> 1 && y < map.rows - 1 && map.isWalkable( this, x + 1, y + 1 ))
                {
                    dy += stepDistance;
                }
            }
            else
            {
                dx += stepDistance;
            }
        }
    }

    private void chooseDirection( Layout map )
    {
        // Setting direction before calling a move method makes that method skip its turn-only
        // first call, so the step is queued in the same tick.
        direction = Util.nonNegative() % 4;
        switch (direction)
        {
            case 0:
                // A direction is followed only while the character is less than turnDistance
                // pixels past the origin that way. With originX 100, x 140 and a right pick, 40 is
                // not under 32, so nothing moves this tick.
                if (( y - originY ) < turnDistance)
                {
                    moveDown( map, true );
                }
                break;
            case 1:
                if (( originY - y ) < turnDistance)
                {
                    moveUp( map, true );
                }
                break;
            case 2:
                if (( originX - x ) < turnDistance)
                {
                    moveLeft( map, true );
                }
                break;
            case 3:
                if (( x - originX ) < turnDistance)
                {
                    moveRight( map, true );
                }
                break;
        }
    }

    public final boolean hasPath()
    {
        return (path != null && pathIndex < path.length);
    }

    private void chaseTarget( Layout map )
    {
        System.out.println("x = " + x);
        System.out.println("target.x = " + target.x);
        System.out.println("closeupEyeSight = " + eyeSight);
        System.out.println("y = " + y);
        System.out.println("target.y = " + target.y);
        // Chasing needs the target inside a square reaching eyeSight on each axis, and at least
        // one walkable cell beside the target to stand on.
        if ((Math.abs( x - target.x ) < eyeSight && Math.abs( y - target.y ) < eyeSight) && (map.isWalkable( this, target.cellX - 1, target.cellY ) ||
                          map.isWalkable( this, target.cellX + 1, target.cellY ) || map.isWalkable( this, target.cellX, target.cellY - 1 ) || map.isWalkable( this, target.cellX, target.cellY + 1 )))
        {
            // A new path is planned only when the target changed cell or the current path is used
            // up, which avoids searches on ticks where nothing changed.
            if (target.cellChanged || !hasPath())
            {
                // try a path to each walkable neighbour of the target and keep the shortest
                int[][] paths = new int[4][];
                int n         = 0;
                // Neighbours are tried in the order left, up, right, down. Each search aims at the
                // pixel one cell away from the target's pixel position.
                int cellX     = target.x / Layout.cellSize, cellY = target.y / Layout.cellSize;
                if (map.isWalkable( this, cellX - 1, cellY ))
                {
                    int[] path = pathFinder.findPath( this, target.x - Layout.cellSize, target.y );
                    if (path != null)
                    {
                        paths[n++] = path;
                    }
                }
                if (map.isWalkable( this, cellX, cellY - 1 ))
                {
                    int[] path = pathFinder.findPath( this, target.x, target.y - Layout.cellSize );
                    if (path != null)
                    {
                        paths[n++] = path;
                    }
                }
                if (map.isWalkable( this, cellX + 1, cellY ))
                {
                    int[] path = pathFinder.findPath( this, target.x + Layout.cellSize, target.y );
                    if (path != null)
                    {
                        paths[n++] = path;
                    }
                }
                if (map.isWalkable( this, cellX, cellY + 1 ))
                {
                    int[] path = pathFinder.findPath( this, target.x, target.y + Layout.cellSize );
                    if (path != null)
                    {
                        paths[n++] = path;
                    }
                }
                // When no search succeeded, paths[0] is null, so path becomes null and the branch
                // below wanders instead. When lengths tie, the earlier neighbour is kept.
                path = paths[0];
                for (int i = 1; i < n; i++)
                {
                    path = paths[i].length < path.length ? paths[i] : path;
                }
                pathIndex = 0;
            }
            if (path != null)
            {
                if (pathIndex < path.length)
                    followPath( map );
            }
            else
            {
                chooseDirection( map );
            }
        }
        else
        {
            // When the target is out of sight, the pending path is dropped and the character
            // wanders.
            resetMovement();
            chooseDirection( map );
        }
    }

    private void followPath( Layout map )
    {
        // path entries hold the cell column in the low 16 bits and the row in the high 16 bits
        int x = (path[pathIndex] & 0x0000ffff) * Layout.cellSize + (Layout.cellSize >> 1);
        int y = (path[pathIndex] >>> 16) * Layout.cellSize + (Layout.cellSize >> 1);
        // Only the facing favours the horizontal axis; the offset queued below covers both axes at
        // once.
        if (x > this.x)
            requestDirection( 3 );
        else if (x < this.x)
            requestDirection( 2 );
        else if (y > this.y)
            requestDirection( 0 );
        else if (y < this.y)
            requestDirection( 1 );
        if (map.isWalkable( this, x / Layout.cellSize, y / Layout.cellSize ))
        {
            moving = true;
            // The offset runs to the centre of the path cell, so update slides there at baseSpeed
            // per tick and the next entry is taken once it arrives.
            dx = x - this.x;
            dy = y - this.y;
            pathIndex++;
        }
        else
        {
            // A blocked cell drops the whole path rather than waiting.
            resetMovement();
        }
    }

    private void randomMove( Layout map )
    {
        // There is one chance in wanderChance per stationary tick. The destination is a random
        // cell's top-left pixel.
        if (Util.oneIn( wanderChance ))
            requestPath( Util.nextRange( 0, map.cols ) * Layout.cellSize, Util.nextRange( 0, map.rows ) * Layout.cellSize );
    }

    private void requestDirection( int direction )
    {
        // Facing changes only while the current value is a normal direction below 4. setFacing is
        // the only shown way to set a larger value.
        if (this.direction < 4)
            this.direction = direction;
    }

    public final void setFacing( int face )
    {
        // Unlike requestDirection, any value is accepted, and the standing animation for it is
        // shown at once.
        direction = face;
        if (sprite == null)
            setActorType( actorType );
        sprite.setAction( direction, -1 );
    }

    public final int getDirection()
    {
        return direction;
    }
}
