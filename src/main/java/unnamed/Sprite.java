/*
 * Loads a binary sprite definition from a classpath resource and draws it from one sheet image.
 * The file supplies regions (source rectangles in the sheet), frames and sequences. A frame is a
 * list of parts, each placing a region with an offset and its own transform, followed by collision
 * boxes and attach points. A sequence is an ordered list of frame indices with a transform. The
 * state is the current sequence plus a position within it. The box getters and paint both resolve
 * the shown frame through the sequence, and box x and y come back in world space.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    /**
     * Parsing happens here. Any failure is rethrown as a RuntimeException carrying the file name,
     * so a bad resource fails construction.
     */
    public Sprite(String file, Image image) {
        load(file, image);
    }

    private void load(String file, Image image) {
        InputStream is = null;
        try {
            is = "".getClass().getResourceAsStream(file);
            DataInputStream dis = new DataInputStream(is);
            // Header: an int and a byte are skipped, then an options byte is read whose
            // OPTION_PACKED bit selects the packed layout.
            dis.readInt(); // no need for version information
            dis.readByte();
            byte metaInf = dis.readByte();
            if ((metaInf & OPTION_PACKED) != 0) { // header option packed regions, support only non-packed regions currently
                packed = true;
            }
            // load and decode the subimage "names"
            regionCount = (short) dis.readInt(); // read in number of regions of layout
            // In the packed layout no region table is read.
            if (!packed) {
                // Each region row is sheet x, sheet y, width and height, in the order paint passes
                // them to drawRegion.
                regions = new short[regionCount][4]; // create 2d array of spritesheet regions
                for (short i = 0; i < regionCount; i++) {
                    regions[i][0] = dis.readShort();
                    regions[i][1] = dis.readShort();
                    regions[i][2] = dis.readShort();
                    regions[i][3] = dis.readShort();
                }
            }
            // load and decode the frame data
            this.frameCount = (byte) dis.readInt();
            // frameCount is narrowed to a byte, so the file's count must stay below 128. Each
            // frame is stored as one flat short array.
            this.frames = new short[frameCount][];
            for (short i = 0; i < frameCount; i++) {
                short frameMapCount = (short) dis.readInt();
                short collisionRegionCount = (short) dis.readInt();
                short attachPointCount = (short) dis.readInt();
                // Frame layout: 8 header shorts (total length, part count, box count, attach
                // count, then four shorts from the file), 4 shorts per part, 4 per collision box
                // and 2 per attach point. For example, 2 parts, 1 box and 1 attach point give
                // 8+8+4+2 = 22 shorts.
                short framePartCount = (short) (8 + (frameMapCount << 2) + (collisionRegionCount << 2) + (attachPointCount << 1));
                this.frames[i] = new short[framePartCount];
                this.frames[i][0] = framePartCount;
                this.frames[i][1] = frameMapCount;
                this.frames[i][2] = collisionRegionCount;
                this.frames[i][3] = attachPointCount;
                this.frames[i][4] = dis.readShort();
                this.frames[i][5] = dis.readShort();
                this.frames[i][6] = dis.readShort();
                this.frames[i][7] = dis.readShort();
                // pos walks the flat array in file order; the three loops below fill exactly the
                // slots counted in framePartCount.
                int pos = 8;
                for (short j = 0; j < frameMapCount; j++) { // for each frame part
                    frames[i][pos++] = dis.readShort(); // a_id
                    frames[i][pos++] = dis.readShort(); // a_xoff
                    frames[i][pos++] = dis.readShort(); // a_yoff
                    frames[i][pos++] = dis.readShort(); // a_spec
                }
                for (short j = 0; j < collisionRegionCount; j++) { // for each collision box read by the getBox methods
                    frames[i][pos++] = dis.readShort();
                    frames[i][pos++] = dis.readShort();
                    frames[i][pos++] = dis.readShort();
                    frames[i][pos++] = dis.readShort();
                }
                for (short j = 0; j < attachPointCount; j++) { // two values per attach point
                    frames[i][pos++] = dis.readShort();
                    frames[i][pos++] = dis.readShort();
                }
            }
            // load and decode the sequences
            this.sequenceCount = (byte) dis.readInt();
            // setSequence later rejects any id outside 0..sequenceCount-1.
            this.sequences = new short[sequenceCount][];
            for (short i = 0; i < sequenceCount; i++) {
                // Sequence layout: 4 header shorts (total length, entry count, loop flag,
                // transform), then the entries.
                byte seqLength = (byte) dis.readInt(); // set length of sequence
                byte loop = dis.readByte();
                short sequencePartCount;
                // A looping sequence stores two shorts per entry, and currentFrameIndex reads only
                // the first of each pair. For example, seqLength 3 gives 4+6 = 10 shorts when
                // looping and 4+3 = 7 otherwise.
                if (loop == SEQ_LOOP) {
                    sequencePartCount = (short) (4 + (seqLength << 1));
                } else {
                    sequencePartCount = (short) (seqLength + 4);
                }
                this.sequences[i] = new short[sequencePartCount];
                this.sequences[i][0] = sequencePartCount;
                this.sequences[i][1] = (short) seqLength;
                this.sequences[i][2] = (short) loop;
                // Slot 3 holds this sequence's transform, which getTransform and setTransform read
                // and write.
                this.sequences[i][3] = (short) dis.readInt();
                int pos = 4;
                if (loop == SEQ_LOOP) {
                    for (short j = 0; j < seqLength; j++) {
                            this.sequences[i][pos++] = dis.readShort();
                            this.sequences[i][pos++] = dis.readShort();
                    }
                } else {
                    for (short j = 0; j < seqLength; j++) {
                            this.sequences[i][pos++] = dis.readShort();
                    }
                }
            }
            // The image and the visible flag are set only once every read has succeeded.
            this.image = image;
            visible = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(file + ": " + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final int getX() {
        return x;
    }

    public final void setVisible(boolean value) {
        this.visible = value;
    }

    /**
     * Switching always restarts at position 0, so calling this each tick with the same id holds
     * the animation on its first entry.
     */
    public final void setSequence(byte id) {
        if (id < 0 || id >= this.sequenceCount) {
            throw new IndexOutOfBoundsException();
        }
        currentSequence = id;
        currentFrame = 0;
    }

    public final int getSequence() {
        return currentSequence;
    }

    // always rewinds to the first frame
    public final void rewind(byte frameId) {
        // frameId is not consulted; only an empty current sequence raises an exception.
        if (0 >= getFrameCount()) {
            throw new IndexOutOfBoundsException();
        }
        currentFrame = 0;
    }

    public final int getFrame() {
        return currentFrame;
    }

    /**
     * Writes slot 3 of the current sequence, so the value belongs to that sequence and is still
     * there after switching away and back. Values outside 0..7 are rejected.
     */
    public final void setTransform(byte value) {
        if (value < TRANS_NONE || value > TRANS_MIRROR_ROT270) {
            throw new IllegalArgumentException();
        }
        sequences[currentSequence][3] = value;
    }

    public final int getTransform() {
        return sequences[currentSequence][3];
    }

    /**
     * Wraps within the current sequence: with 4 entries, position 3 becomes (3+1)%4 = 0. An empty
     * sequence throws ArithmeticException here.
     */
    public final void nextFrame() {
        currentFrame = (byte) ((currentFrame + 1) % getFrameCount());
    }

    /**
     * Maps the position in the current sequence to an index into frames, stepping two shorts per
     * entry for looping sequences.
     */
    private int currentFrameIndex() {
        boolean loop = sequences[currentSequence][2] == SEQ_LOOP;
        if (loop) {
            return sequences[currentSequence][4 + (currentFrame << 1)];
        }
        return sequences[currentSequence][4 + currentFrame];
    }

    /**
     * Returns the entry count of the current sequence, not the number of frames loaded.
     */
    public final int getFrameCount() {
        return sequences[currentSequence][1];
    }

    /**
     * Collision boxes follow the parts in the frame array, so box i starts at 8 + parts*4 + i*4.
     * With 2 parts, box 1 starts at 8+8+4 = 20, and the result is frames[id][20] + x.
     */
    public final int getBoxX(int a_point) {
        int id = currentFrameIndex();

        if (a_point < 0 || a_point >= frames[id][C_REF_POINTS]) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int index = 8 + (frames[id][C_SUBBLOCK_COUNT] << 2) + (a_point << 2);
        return (frames[id][index + 0] + x);
    }

    /**
     * Slot +1 of the box is offset by the sprite's y.
     */
    public final int getBoxY(int a_point) {
        int id = currentFrameIndex();
        if (a_point < 0 || a_point >= frames[id][C_REF_POINTS]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int index = 8 + (frames[id][C_SUBBLOCK_COUNT] << 2) + (a_point << 2) + 1;
        return frames[id][index] + y;
    }

    /**
     * Width and height (slots +2 and +3) are returned as stored, with no position offset.
     */
    public final int getBoxWidth(int a_point) {
        int id = currentFrameIndex();
        if (a_point < 0 || a_point >= frames[id][C_REF_POINTS]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int index = 8 + (frames[id][C_SUBBLOCK_COUNT] << 2) + (a_point << 2) + 2;

        return frames[id][index];
    }

    public final int getBoxHeight(int a_point) {
        int id = currentFrameIndex();
        if (a_point < 0 || a_point >= frames[id][C_REF_POINTS]) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int index = 8 + (frames[id][C_SUBBLOCK_COUNT] << 2) + (a_point << 2) + 3;
        return frames[id][index];
    }

    /**
     * The box count belongs to the frame currently shown, so it can change whenever the position
     * or sequence changes.
     */
    public final int getBoxCount() {
        int id = currentFrameIndex();
        return frames[id][C_REF_POINTS];
    }

    /**
     * Edges are inclusive, so a part that only touches the clip rectangle is still drawn.
     */
    private static boolean overlaps(int ax, int ay, int awidth, int aheight, int bx, int by, int bwidth, int bheight) {
        return ((ay + aheight) >= (by)) && (ay <= (by + bheight)) && ((ax + awidth) >= (bx)) && (ax <= (bx + bwidth));

    }

    /* Paint the sprite at the set x,y coordinates, skipping parts outside the clip */
    public final void paint(Graphics g) {
        // The locals shadow the fields so every part offset is computed from one copy of the
        // position.
        int x = this.x;
        int y = this.y;
        if (g == null) {
            throw new NullPointerException();
        }
        if (visible) {
            int ox = x;
            int oy = y;
            // The clip rectangle is used only to skip parts that do not reach it.
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            byte trans = 0;
            int transform = this.getTransform();
            // Untransformed path: each part is drawn at position plus offset, with its own
            // transform passed straight to drawRegion.
            if (transform == TRANS_NONE) {
                int id = currentFrameIndex(); // current frame which holds current ANCHOR point and N number of regions
                int limit = frames[id][C_SUBBLOCK_COUNT];
                int index = 8;
                for (int i = 0; i < limit; i++) { // for each frame part
                    if (packed) { // if we have packed regions
                        // currently not supported
                        short a_id = 0;
                        ox = x;
                        oy = y;
                        short a_spec = 0;
                        ox += frames[id][index + 1];
                        oy += frames[id][index + 2];
                        a_spec = frames[id][index + 3];
                        Image image = null;

                        short a_pixelx = 0;
                        short a_pixely = 0;
                        int a_width = image.getWidth();
                        int a_height = image.getHeight();

                        if (overlaps(ox, oy, a_width, a_height, clipX, clipY, clipWidth, clipHeight)) {
                            drawRegion(g, image, a_pixelx, a_pixely, a_width, a_height, a_spec, ox, oy, 20);
                        }
                        index += 4;
                    } else {
                        short a_id = frames[id][index + 0];
                        ox = x;
                        oy = y;
                        short a_spec = 0;
                        ox += frames[id][index + 1];
                        oy += frames[id][index + 2];
                        a_spec = frames[id][index + 3];

                        // a_id indexes the region table, so an id at or above regionCount throws.
                        short a_pixelx = regions[a_id][0];
                        short a_pixely = regions[a_id][1];
                        short a_width = regions[a_id][2];
                        short a_height = regions[a_id][3];
                        if (overlaps(ox, oy, a_width, a_height, clipX, clipY, clipWidth, clipHeight)) {
                            drawRegion(g, image, a_pixelx, a_pixely, a_width, a_height, a_spec, ox, oy, 20);
                        }
                        index += 4;
                    }
                }
            } else {
                // Transformed path: each part's offset is mirrored or rotated about the sprite
                // position, and the part's transform is combined with the sprite's through the
                // transforms table.
                int id = currentFrameIndex(); // current frame which holds current ANCHOR point and N number of regions
                int limit = frames[id][C_SUBBLOCK_COUNT];
                int index = 8;
                for (int i = 0; i < limit; i++) { // for each frame part
                    if (packed) { // if we have packed regions
                        // currently not supported
                        short a_id = 0;
                        ox = x;
                        oy = y;
                        short a_spec = 0;
                        ox += frames[id][index + 1];
                        oy += frames[id][index + 2];
                        a_spec = frames[id][index + 3];
                        Image image = null;
                        short a_pixelx = 0;
                        short a_pixely = 0;
                        int a_width = image.getWidth();
                        int a_height = image.getHeight();
                        int tempX = x - ox;
                        int tempY = y - oy;

                        trans = transforms[a_spec][transform];
                        switch (transform) {
                            case 1: // flip vertically
                                oy = y - (a_height - (tempY));
                                break;
                            case 2: // flip horizontally
                                ox = x - (a_width - (tempX));
                                break;
                            case 3: // flip both
                                ox = x - (a_width - (tempX));
                                oy = y - (a_height - (tempY));
                                break;
                            case 4: // swap axes
                                ox = x - (tempY);
                                oy = y - (tempX);
                                break;
                            case 5:
                                ox = x - (a_height - (tempY));
                                oy = y - (tempX);
                                break;
                            case 6:
                                ox = x - (tempY);
                                oy = y - (a_width - (tempX));
                                break;
                            case 7:
                                ox = x - (a_height - (tempY));
                                oy = y - (a_width - (tempX));
                                break;
                        }


                        if (overlaps(ox, oy, a_width, a_height, clipX, clipY, clipWidth, clipHeight)) {
                            drawRegion(g, image, a_pixelx, a_pixely, a_width, a_height, trans, ox, oy, 20);
                        }

                        index += 4;
                    } else {
                        short a_id = frames[id][index + 0];
                        ox = x;
                        oy = y;
                        short a_spec = 0;
                        ox += frames[id][index + 1];
                        oy += frames[id][index + 2];
                        a_spec = frames[id][index + 3];
                        short a_pixelx = regions[a_id][0];
                        short a_pixely = regions[a_id][1];
                        short a_width = regions[a_id][2];
                        short a_height = regions[a_id][3];
                        // tempX and tempY are the part offsets with their sign reversed.
                        int tempX = x - ox;
                        int tempY = y - oy;

                        // Row is the part's transform and column the sprite's. For example, part 2
                        // under sprite 2 gives transforms[2][2] = 0.
                        trans = transforms[a_spec][transform];
                        switch (transform) {
                            case 1: // flip vertically
                                oy = y - (a_height - (tempY));
                                break;
                            case 2: // flip horizontally
                                // Example: x=100, part offset 10, width 20 gives tempX = -10 and
                                // ox = 100 - (20 + 10) = 70. The part then spans 70..90, the
                                // mirror of 110..130 about x=100.
                                ox = x - (a_width - (tempX));
                                break;
                            case 3: // flip both
                                ox = x - (a_width - (tempX));
                                oy = y - (a_height - (tempY));
                                break;
                            case 4: // swap axes
                                // In cases 4 to 7 the offsets trade axes, so width and height
                                // trade places in the position arithmetic.
                                ox = x - (tempY);
                                oy = y - (tempX);
                                break;
                            case 5:
                                ox = x - (a_height - (tempY));
                                oy = y - (tempX);
                                break;
                            case 6:
                                ox = x - (tempY);
                                oy = y - (a_width - (tempX));
                                break;
                            case 7:
                                ox = x - (a_height - (tempY));
                                oy = y - (a_width - (tempX));
                                break;
                        }


                        if (overlaps(ox, oy, a_width, a_height, clipX, clipY, clipWidth, clipHeight)) {
                            drawRegion(g, image, a_pixelx, a_pixely, a_width, a_height, trans, ox, oy, 20);
                        }

                        index += 4;
                    }
                }
            }
        }
    }

    /**
     * The anchor is fixed at 20, which in MIDP Graphics is TOP|LEFT, so px and py are the part's
     * top-left corner.
     */
    private static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int id, int px, int py, int size) {
        g.drawRegion(image, x, y, width, height, id, px, py, 20);
    }
    private int x;
    private int y;

    /**
     * Indexed [part transform][sprite transform] to pick the value passed to drawRegion. Row 0 is
     * 0..7, so a part with transform 0 simply takes the sprite's transform.
     */
    private static byte[][] transforms = {{0, 1, 2, 3, 4, 5, 6, 7}, {1, 0, 3, 2, 5, 4, 7, 6}, {2, 3, 0, 1, 6, 7, 4, 5}, {3, 2, 1, 0, 7, 6, 5, 4}, {4, 6, 5, 7, 0, 2, 1, 3}, {5, 7, 4, 6, 1, 3, 0, 2}, {6, 4, 7, 5, 2, 0, 3, 1}, {7, 5, 6, 4, 3, 1, 2, 0}};

    /**
     * Public and also set by setVisible; paint draws nothing while it is false.
     */
    public boolean visible;

    /**
     * Flat short arrays in the layouts built by load; each sequence's slot 3 holds its transform.
     */
    private short[][] sequences;
    private byte sequenceCount;
    private short[][] frames;
    private byte frameCount;
    private short[][] regions;
    private short regionCount;
    /**
     * currentFrame is a position within the current sequence, not an index into frames;
     * currentFrameIndex translates it.
     */
    private byte currentSequence;
    private byte currentFrame;
    private Image image;
    private boolean packed;
    /**
     * Header slots in each frame array: slot 1 is the part count, slot 2 the collision box count.
     */
    private final static int C_SUBBLOCK_COUNT = 1;
    private static final int C_REF_POINTS = 2;
    /**
     * Bounds of the MIDP transform range accepted by setTransform.
     */
    private static final byte TRANS_NONE = 0;
    private static final byte TRANS_MIRROR_ROT270 = 7;
    private static final byte OPTION_PACKED = 2; // header flag for packed regions
    /**
     * Loop flag value that gives a sequence two shorts per entry.
     */
    private static final byte SEQ_LOOP = 1;
}
