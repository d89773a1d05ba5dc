/*
 * Represents one game object with a fixed-point position, a size-based radius and an integer state
 * that drives both behaviour and drawing. The constructor counts the object in
 * GameWorld.typeCounts and sets radius, direction and color from size and type. onTap, setTouched
 * and die move the state between values, and the paint methods both draw the current state and
 * advance the timed ones: 1 turns into -1 after 1800 ms, -1 into -2 after 690 ms, and 3 into -2
 * after 490 ms. checkCollision tests the body against a Segment and stores the result per segment
 * slot.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class Body
{
    public GameCanvas  game;
    /**
     * Matched by paint as 0 idle, 1 active, 2 hit, 3 exploding and -1 dying. Value -2 matches no
     * case and so draws nothing.
     */
    public int         state;
    public int         type;
    public int         size;
    public long        radius;
    public long        scaledRadius;
    public long[]      position;
    public long[]      prevPosition;
    public long        direction;
    public int         color;
    /**
     * One result per segment slot, as returned by checkCollision, so slots must stay within 0..31.
     */
    public int[]       collisionFlags;
    public boolean     hooked;
    public char        symbol;
    public boolean     touched;
    /**
     * Time of the last tap that marked the body. Painting clears touched once frameTime is 2000 ms
     * past this, which closes the window for a second tap.
     */
    public long        touchTime;
    /**
     * Start of state 1, which paintActive's 1800 ms timer counts from.
     */
    public long        stateTime;
    public long        deathTime;
    public long        launchTime;
    public boolean     firstFrame;
    /**
     * Scratch results of the last distance computation, overwritten by each checkCollision and by
     * type-9 taps.
     */
    public long        contactDistance;
    public long        endDistanceA;
    public long        endDistanceB;

    public Body( final GameCanvas game, final int type, final int size, final int x, final int y, final char symbol, final int orientation )
    {
        this.state = 0;
        this.position = new long[2];
        this.prevPosition = new long[2];
        // Every type outside 0 to 3 keeps this white.
        this.color = 16777215;
        this.collisionFlags = new int[32];
        this.hooked = false;
        this.touched = false;
        this.firstFrame = true;
        this.game = game;
        this.type = type;
        // Type must be a valid index into GameWorld.typeCounts, and nothing here decrements the
        // count.
        ++GameWorld.typeCounts[this.type];

        // coordinates are kept in fixed point with 10 fractional bits
        this.position[0] = ( this.prevPosition[0] = (long) x << 10 );
        this.position[1] = ( this.prevPosition[1] = (long) y << 10 );

        this.size = size;

        // 8192 is 8.0 and 12288 is 12.0. Any other size leaves the radius at 0.
        switch ( this.size ) {
            case 0: {
                this.radius = 8192L;
                break;
            }
            case 1: {
                this.radius = 12288L;
                break;
            }
        }

        // Computed once from the radius and compared in checkCollision with the FixedMath distance
        // results.
        this.scaledRadius = FixedMath.square( this.radius );

        switch ( this.type ) {
            case 8: {
                // 1024 is 1.0 in the same fixed point, so type 8 gets -1.0 and every other type
                // gets 1.0.
                this.direction = -1024L;
                break;
            }
            default: {
                this.direction = 1024L;
                break;
            }
        }

        switch ( this.type ) {

            case 0: {
                this.color = 16711680;
                break;
            }
            case 1: {
                this.color = 65280;
                break;
            }
            case 2: {
                this.color = 2463203;
                break;
            }
            case 3: {
                this.color = 16776960;
                break;
            }
        }

        this.state = 0;
        this.symbol = symbol;
    }

    /**
     * Only types 7 and 9 react. A first tap marks the body and stamps the time, and a tap while
     * the body is still marked acts.
     */
    public final void onTap() {
        switch ( this.type ) {
            case 7: {
                // A second tap toggles type 7 between states 0 and 2. In any other state the tap
                // only re-marks the body.
                if ( this.touched && ( this.state == 0 || this.state == 2 ) ) {
                    if ( this.state == 2 ) {
                        this.state = 0;
                    }
                    else {
                        this.state = 2;
                    }
                }
                else {
                    this.touched = true;
                    this.touchTime = System.currentTimeMillis();
                }

                if ( GameCanvas.soundEnabled ) {
                    SoundPlayer.playWav( 5, 1 );
                    break;
                }
                break;
            }
            case 9: {
                // Type 9 acts only on a tap while it is marked and in state 0; otherwise the tap
                // marks it.
                if ( !this.touched || this.state != 0 ) {
                    this.touched = true;
                    this.touchTime = System.currentTimeMillis();
                    break;
                }
                this.state = 3;
                this.launchTime = System.currentTimeMillis();
                // Every unit within the 921600 threshold dies with the launch time. A distance of
                // exactly 0 is skipped, which includes this body's own entry if it is in the unit
                // list.
                for ( int i = 0; i < GameWorld.unitCount; ++i ) {
                    contactDistance = FixedMath.distanceSq( position[0], position[1], GameWorld.units[i].position[0], GameWorld.units[i].position[1] );
                    if ( contactDistance != 0L ) {
                        if ( contactDistance < 921600L ) {
                            GameWorld.units[i].die( this.launchTime );
                        }
                    }
                }
                break;
            }
        }
    }

    public final void setPosition( final long x, final long y ) {
        this.position[0] = x;
        this.position[1] = y;
    }

    /**
     * Scales the step in fixed point: dx 2048 (2.0) with scale 512 (0.5) gives 2048 * 512 >> 10 =
     * 1024, a move of 1.0.
     */
    public final void move( final long dx, final long dy, final long scale ) {
        this.position[0] += ( dx * scale >> 10 );
        this.position[1] += ( dy * scale >> 10 );
    }

    /**
     * Bodies already in state -1 or -2 keep their first deathTime.
     */
    public final void die( final long time ) {
        if ( this.state == -1 || this.state == -2 ) {
            return;
        }
        this.state = -1;
        this.deathTime = time;
    }

    /**
     * Returns true only if the body was in state -1 on entry, and in that case changes nothing.
     * Activating keeps stateTime from the first activation, so repeated calls don't restart the
     * 1800 ms timer. Deactivating from any other state sets state 0.
     */
    public final boolean setTouched( final boolean active, final long time ) {
        if ( this.state == -1 ) {
            return true;
        }
        if ( active ) {
            if ( this.state != 1 ) {
                this.stateTime = time;
            }
            this.state = 1;
        }
        else {
            this.state = 0;
            this.stateTime = 0L;
        }
        if ( this.state == -1 ) {
            return true;
        }
        return false;
    }

    /**
     * Stores and returns 0 when the body's bounding box lies outside the segment's, with touching
     * edges counting as outside. Otherwise it stores 1 when FixedMath.segmentsIntersect reports a
     * hit and the body-segment distance is below scaledRadius. It stores 2 when the body is near
     * the start point while the end point is at least segment.length away, and 3 for the mirror
     * case.
     */
    public final int checkCollision( final Segment segment ) {
        this.collisionFlags[segment.slot] = 0;
        if ( this.position[0] - this.radius >= Math.max( segment.start[0], segment.end[0] ) ) {
            return this.collisionFlags[segment.slot];
        }
        if ( this.position[0] + this.radius <= Math.min( segment.start[0], segment.end[0] ) ) {
            return this.collisionFlags[segment.slot];
        }
        if ( this.position[1] - this.radius >= Math.max( segment.start[1], segment.end[1] ) ) {
            return this.collisionFlags[segment.slot];
        }
        if ( this.position[1] + this.radius <= Math.min( segment.start[1], segment.end[1] ) ) {
            return this.collisionFlags[segment.slot];
        }
        final long[] intersection = { 0L, 0L };
        if ( FixedMath.segmentsIntersect( this.position[0], this.position[1], segment.start[0], segment.start[1], segment.end[0], segment.end[1], intersection ) ) {
            this.contactDistance = FixedMath.bodySegmentDistance( this, segment );
            if ( this.contactDistance < this.scaledRadius ) {
                this.collisionFlags[segment.slot] = 1;
            }
        }
        else {
            this.endDistanceA = FixedMath.distanceSq( this.position[0], this.position[1], segment.start[0], segment.start[1] );
            this.endDistanceB = FixedMath.distanceSq( this.position[0], this.position[1], segment.end[0], segment.end[1] );
            if ( this.endDistanceA < this.scaledRadius && this.endDistanceB >= segment.length ) {
                this.collisionFlags[segment.slot] = 2;
            }
            else if ( this.endDistanceB < this.scaledRadius && this.endDistanceA >= segment.length ) {
                this.collisionFlags[segment.slot] = 3;
            }
        }
        return this.collisionFlags[segment.slot];
    }

    /**
     * Screen x is x plus the body's x and screen y is y minus the body's y, so a larger world y
     * draws higher on screen.
     */
    public final void paint( final Graphics g, final int x, final int y ) {
        switch ( this.state ) {
            case -1: {
                this.paintDying( g, x, y );
                break;
            }
            case 0: {
                this.paintIdle( g, x, y );
                break;
            }
            case 1: {
                this.paintActive( g, x, y );
                break;
            }
            case 2: {
                this.paintHit( g, x, y );
                break;
            }
            case 3: {
                this.paintExploding( g, x, y );
                break;
            }
        }
        // prevPosition therefore holds where the body was at the last paint, not at the last move.
        this.prevPosition[0] = this.position[0];
        this.prevPosition[1] = this.position[1];
    }

    private void paintIdle( final Graphics g, final int x, final int y ) {
        switch ( this.type ) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                // Each size uses a block of 10 sequences, so the sequence is type + 10*size.
                GameRenderer.lqaResources[6].drawFrame( g, this.type + 10 * this.size, System.currentTimeMillis(), x + FixedMath.toInt( this.position[0] ),
                        y - FixedMath.toInt( this.position[1] ), true );
                break;
            }
            case 9: {
                // A red marker shows for 2000 ms after a tap. Once that passes, touched is cleared
                // here, so painting is what ends the tap window that onTap checks.
                if ( GameCanvas.frameTime - this.touchTime < 2000L ) {
                    g.setColor( 16711680 );
                    g.setClip( x + FixedMath.toInt( this.position[0] ) - 14, y - FixedMath.toInt( this.position[1] ) - 14, 28, 28 );
                    g.fillArc( x + FixedMath.toInt( this.position[0] ) - 12, y - FixedMath.toInt( this.position[1] ) - 12, 24, 24, 0, 360 );
                }
                else {
                    this.touched = false;
                }
                GameRenderer.lqaResources[6].drawFrame( g, 9, System.currentTimeMillis(), x + FixedMath.toInt( this.position[0] ),
                        y - FixedMath.toInt( this.position[1] ), true );
                break;
            }
            case 7: {
                if ( GameCanvas.frameTime - this.touchTime < 2000L ) {
                    g.setColor( 16711680 );
                    g.setClip( x + FixedMath.toInt( this.position[0] ) - 18, y - FixedMath.toInt( this.position[1] ) - 18, 36, 36 );
                    // The marker grows with size: size 1 gives an offset of 16 and a diameter of
                    // 31, inside the 36-pixel clip.
                    g.fillArc( x + FixedMath.toInt( this.position[0] ) - 12 - 4 * this.size, y - FixedMath.toInt( this.position[1] ) - 12 - 4 * this.size,
                            24 + 7 * this.size, 24 + 7 * this.size, 0, 360 );
                }
                else {
                    this.touched = false;
                }
                GameRenderer.lqaResources[6].drawFrame( g, 7 + 10 * this.size, System.currentTimeMillis(), x + FixedMath.toInt( this.position[0] ),
                        y - FixedMath.toInt( this.position[1] ), true );
                break;
            }
            case 8: {
                // Resets the clip to 240 by 320, then draws image 13 for size 0 or image 14
                // otherwise, centred on the body.
                g.setClip( 0, 0, 240, 320 );
                if ( this.size == 0 ) {
                    GameRenderer.drawResourceImage( g, 13, x + FixedMath.toInt( this.position[0] ), y - FixedMath.toInt( this.position[1] ), Graphics.HCENTER | Graphics.VCENTER );
                    break;
                }
                GameRenderer.drawResourceImage( g, 14, x + FixedMath.toInt( this.position[0] ), y - FixedMath.toInt( this.position[1] ), Graphics.HCENTER | Graphics.VCENTER );
                break;
            }
        }
    }

    /**
     * The sequence index is the size, timed from deathTime without looping.
     */
    private void paintDying( final Graphics g, final int x, final int y ) {
        GameRenderer.lqaResources[7].drawFrame( g, this.size, System.currentTimeMillis() - this.deathTime, x + FixedMath.toInt( this.position[0] ),
                y - FixedMath.toInt( this.position[1] ), false );
        // firstFrame flips once, so vibration, particles and sound fire on the first dying paint
        // only.
        if ( this.firstFrame ) {
            this.firstFrame = !this.firstFrame;
            switch ( this.type ) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    if ( GameCanvas.vibrationEnabled ) {
                        Display.getDisplay( this.game.midlet ).vibrate( 200 );
                    }
                    ParticlePool.spawn( x + FixedMath.toInt( this.position[0] ), y - FixedMath.toInt( this.position[1] ), 30, 150, 5, 10, 6, 1, 1850, 8,
                            this.type, true );
                    break;
                }
                case 4:
                case 5: {
                    ParticlePool.spawnSimple( x + FixedMath.toInt( this.position[0] ), y - FixedMath.toInt( this.position[1] ), 700, 4, 4 );
                    if ( GameCanvas.soundEnabled ) {
                        SoundPlayer.playWav( 4, 1 );
                        break;
                    }
                    break;
                }
            }
        }
        // After 690 ms the body goes to -2 and stops being drawn.
        if ( System.currentTimeMillis() - this.deathTime > 690L ) {
            this.state = -2;
        }
    }

    /**
     * Draws the idle form, then on even frame counts a filled circle of the body's color and
     * radius, which makes it blink. After 1800 ms from stateTime it switches itself to -1, using
     * the current time as deathTime.
     */
    private void paintActive( final Graphics g, final int x, final int y ) {
        this.paintIdle( g, x, y );
        if ( GameCanvas.frameCount % 2 == 0 ) {
            g.setColor( this.color );
            g.setClip( x + FixedMath.toInt( this.position[0] - this.radius ), y - FixedMath.toInt( this.position[1] + this.radius ),
                    FixedMath.toInt( this.radius << 1 ), FixedMath.toInt( this.radius << 1 ) );
            g.fillArc( x + FixedMath.toInt( this.position[0] - this.radius ), y - FixedMath.toInt( this.position[1] + this.radius ),
                    FixedMath.toInt( this.radius << 1 ), FixedMath.toInt( this.radius << 1 ), 0, 360 );
        }
        if ( System.currentTimeMillis() - this.stateTime > 1800L ) {
            this.state = -1;
            this.deathTime = System.currentTimeMillis();
        }
    }

    /**
     * Draws the same tap marker as type 7 idle, with sequence 8 + 10 * size in place of 7 + 10 *
     * size.
     */
    private void paintHit( final Graphics g, final int x, final int y ) {
        if ( GameCanvas.frameTime - this.touchTime < 2000L ) {
            g.setColor( 16711680 );
            g.setClip( x + FixedMath.toInt( this.position[0] ) - 18, y - FixedMath.toInt( this.position[1] ) - 18, 36, 36 );
            g.fillArc( x + FixedMath.toInt( this.position[0] ) - 12 - 4 * this.size, y - FixedMath.toInt( this.position[1] ) - 12 - 4 * this.size,
                    24 + 7 * this.size, 24 + 7 * this.size, 0, 360 );
        }
        else {
            this.touched = false;
        }
        GameRenderer.lqaResources[6].drawFrame( g, 8 + 10 * this.size, System.currentTimeMillis(), x + FixedMath.toInt( this.position[0] ),
                y - FixedMath.toInt( this.position[1] ), true );
    }

    private void paintExploding( final Graphics g, final int x, final int y ) {
        GameRenderer.lqaResources[8].drawFrame( g, 0, System.currentTimeMillis() - this.launchTime, x + FixedMath.toInt( this.position[0] ),
                y - FixedMath.toInt( this.position[1] ), true );
        // The sound call runs on every paint in state 3, until 490 ms after launchTime sets state
        // -2.
        if ( GameCanvas.soundEnabled ) {
            SoundPlayer.playWav( 0, 1 );
        }
        if ( System.currentTimeMillis() - this.launchTime > 490L ) {
            this.state = -2;
        }
    }
}
