/*
 * Parses a text map resource (the given name plus ".sup") into tile layers and a table of tile
 * animations. readTokens turns line breaks into spaces and splits on commas and semicolons, with
 * each semicolon also kept as its own ";" token. load then runs three passes over the tokens. It
 * reads keyword/value pairs for sizes, then rows for each layer from tokens named after the file's
 * base name and layer number, then mapAnimation entries. Finally it rewrites matching tiles to
 * animation ids. The read offset and end flag are per instance, and each instance loads once from
 * its constructor.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class TileMap {

    private String[] readTokens(String file) {
        int totalTokens = 0;
        String[] tokens = null;
        ByteArrayOutputStream valBuffer = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            // Each pass reopens the resource and skips to readOffset. A file that ends inside the
            // first chunk sets endOfFile and stops after one pass.
            while (!endOfFile) {
                in = getClass().getResourceAsStream(file);
                in.skip(readOffset);
                for(int i = readOffset; i < readOffset + chunkSize; i++) {
                    if(i == (readOffset + chunkSize) - 1) {
                        readOffset = i;
                    }
                    int c = in.read();
                    if( c == -1) {
                        readOffset = i;
                        endOfFile = true;
                        break;
                    } else {
                        valBuffer.write(c);
                    }
                }

                // The byte buffer is copied out and reset, so the same object can collect token
                // characters below.
                byte[] buffer = valBuffer.toByteArray();
                valBuffer.reset();


                for (int j = 0; j < buffer.length; j++) {
                    // The size is counted first: each comma closes one token and each semicolon
                    // closes one plus a ";" token. For example "a,b;" needs 1+2 = 3 slots. Text
                    // after the last delimiter never becomes a token.
                    if (buffer[j] == 13) {
                        buffer[j] = 32;	// replace carriage returns with spaces
                    }
                    if (buffer[j] == 10) {
                        buffer[j] = 32;	// replace line feeds with spaces
                    }
                    if (buffer[j] == 44) {
                        totalTokens++;	// comma delimited, count number of tokens
                    }
                    if(buffer[j] == 59) {
                        totalTokens += 2;
                    }
                }
                tokens = new String[totalTokens];
                totalTokens = 0;
                for (int j = 0; j < buffer.length; j++) {
                    if (buffer[j] == 44) {
                        // Tokens are trimmed, so spaces left by line breaks vanish; two delimiters
                        // in a row yield an empty string.
                        String val = new String(valBuffer.toByteArray(), "UTF-8");	// comma encountered, add value as token
                        tokens[totalTokens++] = val.trim();
                        valBuffer.reset();
                    } else if(buffer[j] == 59) {
                        String val = new String(valBuffer.toByteArray(), "UTF-8");	// semicolon encountered, add value as token, and add semicolon
                        tokens[totalTokens++] = val.trim();
                        tokens[totalTokens++] = ";";
                        valBuffer.reset();
                    } else {
                        valBuffer.write((int) buffer[j]);	// all other character, add char to value buffer
                    }

                }
                in.close();

                valBuffer.close();
                valBuffer = null;
            }
        } catch (Exception e) {
            throw new RuntimeException(file + ": " + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        System.gc();
        return tokens;
    }

    private void load(String file) {
        String[] readTokens = readTokens(file + ".sup");
        int numAnimations = 0;
        // Each keyword is read from the token after it. For example "mapWidth,20," sets mapWidth
        // to 20. A repeated keyword overwrites the earlier value, and a keyword as the last token
        // throws.
        for (int j = 0; j < readTokens.length; j++) {
            if (readTokens[j].equals("layerNum")) {
                layers = Integer.parseInt(readTokens[j + 1]);
            }
            if (readTokens[j].equals("mapWidth")) {
                mapWidth = Integer.parseInt(readTokens[j + 1]);
            }
            if (readTokens[j].equals("mapHeight")) {
                mapHeight = Integer.parseInt(readTokens[j + 1]);
            }
            if (readTokens[j].equals("tileWidth")) {
                tileWidth = Integer.parseInt(readTokens[j + 1]);
            }
            if (readTokens[j].equals("tileHeight")) {
                tileHeight = Integer.parseInt(readTokens[j + 1]);
            }
            if (readTokens[j].equals("mapAnimation")) {
                numAnimations++;
            }
        }

        // Tiles are indexed [layer][x][y], using the sizes found in the first pass.
        tiles = new int[layers][mapWidth][mapHeight];
        animations = new int[numAnimations][4];
        // baseName is the text after the last '/'. For example "maps/level1" gives "level1", so
        // row markers are expected as "level1_0", "level1_1" and so on.
        String baseName = file.substring(lastIndexOfSlash(file, '/', false) + 1, file.length());
        int curAnimation = -1;
        int animationIds = 0;
        int animationStart = 0; // start of animation definitions
        for (int j = 0; j < layers; j++) {
            int mapY = 0;
            // For layer j, each token equal to baseName_j starts one row. The next mapWidth tokens
            // are its tiles, each stored minus 1, so a file value of 1 becomes 0. Rows fill y from
            // 0 until mapHeight rows are read. animationStart ends at the last marker matched in
            // the last layer, and the animation search starts there.
            for (int k = 0;
                    k < readTokens.length && mapY != mapHeight; k++) {
                if (readTokens[k].equals(baseName + "_" + j)) {
                    for (int a = k; a < mapWidth + k; a++) {
                        tiles[j][a - k][mapY] = Integer.parseInt(readTokens[a + 1]) - 1; // load tiles for this row
                    }
                    mapY++;
                    animationStart = k;
                }
            }
        }
        // nextID is bumped before use, so the first mapAnimation gets id 1001 and the second 1002.
        int nextID = 1000;
        for (int m = animationStart; m < readTokens.length; m++) {
            if (readTokens[m].equals("mapAnimation")) {
                curAnimation++;
                nextID++;
                // Each mapAnimation is followed by three integers, stored in slots 0..2.
                animations[curAnimation][0] = Integer.parseInt(readTokens[m + 1]);
                animations[curAnimation][1] = Integer.parseInt(readTokens[m + 2]);
                animations[curAnimation][2] = Integer.parseInt(readTokens[m + 3]);
                animations[curAnimation][3] = nextID;
            } // end animations
        }
        // Every tile whose value equals an animation's slot 1 value (compared after the minus-1
        // shift) is replaced by that animation's id.
        for (int r = 0; r < layers; r++) {
            for (int xx = 0; xx < mapWidth; xx++) {
                for (int yy = 0; yy < mapHeight; yy++) {
                    for (int s = 0; s < animations.length; s++) {

                        if (animations[s][1] == tiles[r][xx][yy]) {
                            // then insert back the animation id as a tile value
                            tiles[r][xx][yy] = animations[s][3];
                        }
                    }
                }
            }
        }
        System.gc();
    }


    private int layers;
    public int mapWidth;
    public int mapHeight;
    public int tileWidth;
    public int tileHeight;

    public TileMap(String file) {
        load(file);
    }
    /**
     * Returns the index of the last '/' in source, or -1 when there is none, so substring from
     * index+1 then keeps the whole name.
     */
    private static int lastIndexOfSlash(String source, char pattern, boolean ignoreCase) {
        int m = -1;

        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == '/') {
              m = i;
            }
        }
        return m;
    }
    public int[][][] tiles;		// layer, mapX, mapY
    public int[][] animations;	// [0..2] values of a mapAnimation entry ([1] is matched against tiles), [3] assigned tile id
    private int readOffset = 0;
    /**
     * Number of bytes read per pass in readTokens.
     */
    private int chunkSize = 15000;
    private boolean endOfFile = false;
}
