/*
 * A Sprite that also carries the bonus and power values given to its constructor, plus a column
 * and row.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class OffsetSprite extends Sprite {
    int bonus;
    int power;
    int column;
    int row;

    public OffsetSprite(String path, Image image, int bonus, int power) {
        super(path, image);
        this.bonus = bonus;
        this.power = power;
    }
}
