/*
 * Loads a sprite animation from a binary stream and draws it with clipping. The constructor reads
 * three tables in order: source rectangles, draw groups that place rectangles at offsets, and
 * timed sequences that list which group to show and for how long. It then decodes every remaining
 * byte as the image. At draw time, drawFrame asks findFrame to walk a sequence's durations to pick
 * a group, drawGroup places each of that group's parts, and drawPart clips to one rectangle of the
 * shared image.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationResource
{
    private int       rectCount;
    private int       groupCount;
    private int       sequenceCount;
    private Image     image;
    /**
     * Four bytes per rectangle: x, y, width and height in the image. They are stored signed, so
     * readers mask with 0xFF to get back 0..255.
     */
    private byte[]    sourceRects;
    /**
     * One array per group, with three shorts per part: rectangle index, x offset and y offset.
     */
    private short[][] drawGroups;
    private short[][] frameTimings;

    /**
     * Reads the stream to its end and closes it, so the caller hands the stream over. Any
     * exception is only printed, which leaves the fields filled up to the point of failure and the
     * stream open.
     */
    public AnimationResource( final DataInputStream stream ) {
        try {
            this.rectCount = stream.readUnsignedByte();
            this.sourceRects = new byte[this.rectCount << 2];
            for ( int i = 0; i < this.rectCount; ++i ) {
                final byte srcX = (byte) stream.readUnsignedByte();
                final byte srcY = (byte) stream.readUnsignedByte();
                final byte width = (byte) stream.readUnsignedByte();
                final byte height = (byte) stream.readUnsignedByte();
                this.sourceRects[( i << 2 ) + 0] = srcX;
                this.sourceRects[( i << 2 ) + 1] = srcY;
                this.sourceRects[( i << 2 ) + 2] = width;
                this.sourceRects[( i << 2 ) + 3] = height;
            }
            this.groupCount = stream.readUnsignedByte();
            this.drawGroups = new short[this.groupCount][];
            for ( int i = 0; i < this.groupCount; ++i ) {
                final int partCount = stream.readUnsignedByte();
                this.drawGroups[i] = new short[partCount * 3];
                for ( int j = 0; j < partCount; ++j ) {
                    final short partIndex = (short) stream.readUnsignedByte();
                    final short offsetX = stream.readShort();
                    final short offsetY = stream.readShort();
                    this.drawGroups[i][j * 3 + 0] = partIndex;
                    this.drawGroups[i][j * 3 + 1] = offsetX;
                    this.drawGroups[i][j * 3 + 2] = offsetY;
                }
            }
            this.sequenceCount = stream.readUnsignedByte();
            this.frameTimings = new short[this.sequenceCount][];
            for ( int i = 0; i < this.sequenceCount; ++i ) {
                short totalTime = 0;
                final int frameCount = stream.readUnsignedByte();
                // slot 0 holds the total duration, followed by (group, duration) pairs
                this.frameTimings[i] = new short[( frameCount << 1 ) + 1];
                for ( int j = 0; j < frameCount; ++j ) {
                    final short group = (short) stream.readUnsignedByte();
                    final short duration = stream.readShort();
                    this.frameTimings[i][1 + ( j << 1 ) + 0] = group;
                    this.frameTimings[i][1 + ( j << 1 ) + 1] = duration;
                    totalTime += duration;
                }
                this.frameTimings[i][0] = totalTime;
            }
            // Whatever follows the sequence tables is copied in 128-byte chunks and decoded as one
            // image, so the image data must come last.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final byte[] buffer = new byte[128];
            for ( int read = stream.read( buffer ); read != -1; read = stream.read( buffer ) ) {
                baos.write( buffer, 0, read );
            }
            final byte[] data = baos.toByteArray();
            this.image = Image.createImage( data, 0, data.length );
            baos.close();
            stream.close();
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Negative times count as their absolute value. Returns whether the chosen group index is at
     * least the sequence's frame count. If findFrame throws, frame stays -1 and the result is
     * false.
     */
    public final boolean drawFrame( final Graphics g, final int sequence, final long time, final int x, final int y, final boolean loop ) {
        int frame = -1;
        try {
            frame = this.findFrame( sequence, Math.abs( time ), loop );
            this.drawGroup( g, frame, x, y );
        }
        catch ( Exception ex ) {
            System.out.println( "Time = " + time );
        }
        return frame >= this.getFrameCount( sequence );
    }

    private int getFrameCount( final int sequence ) {
        // Shift binds looser than minus, so this is (length - 1) / 2: a sequence with 3 frames has
        // 7 slots and yields 3.
        return this.frameTimings[sequence].length - 1 >> 1;
    }

    private void drawGroup( final Graphics g, final int frame, final int x, final int y ) {
        final short[] group = this.drawGroups[frame];
        for ( int i = 0; i < group.length / 3; ++i ) {
            this.drawPart( g, group[i * 3 + 0], x + group[i * 3 + 1], y + group[i * 3 + 2] );
        }
    }

    /**
     * setClip replaces the caller's clip, and the clip stays set to this rectangle after return.
     */
    private void drawPart( final Graphics g, final int index, final int x, final int y ) {
        final int clipX = this.sourceRects[( index << 2 ) + 0] & 0xFF;
        final int clipY = this.sourceRects[( index << 2 ) + 1] & 0xFF;
        g.setClip( x, y, this.sourceRects[( index << 2 ) + 2] & 0xFF, this.sourceRects[( index << 2 ) + 3] & 0xFF );
        // The whole image is shifted so the rect's corner lands at x,y, and the clip limits it to
        // the rect's size.
        g.drawImage( this.image, x - clipX, y - clipY, Graphics.LEFT | Graphics.TOP );
    }

    /**
     * Returns the group id stored for the frame whose time span holds the time, not the frame's
     * position. Example with durations 100 and 200, looping: time 350 becomes 50, the loop adds
     * 100 and stops at currentFrame 1, returning the first frame's group. Time 150 adds 100 and
     * then 200, stops at 2, and returns the second frame's group.
     */
    private int findFrame( final int sequenceID, long time, final boolean isLooping ) {
        long elapsed = 0L;
        if ( isLooping ) {
            // The time wraps by the total kept in slot 0. A total of 0 makes this throw, which
            // drawFrame catches.
            time %= this.frameTimings[sequenceID][0];
        }
        int currentFrame = 0;
        final int length = this.frameTimings[sequenceID].length - 1 >> 1;
        while ( elapsed <= time ) {
            // Without looping, a time past the end stops here and keeps the last frame's group.
            if ( currentFrame >= length ) {
                break;
            }
            elapsed += this.frameTimings[sequenceID][1 + ( currentFrame << 1 ) + 1];
            ++currentFrame;
        }
        // By the same precedence this reads slot 1 + (currentFrame - 1) * 2, the group of the last
        // frame whose duration was added.
        return this.frameTimings[sequenceID][1 + ( currentFrame - 1 << 1 )];
    }
}
