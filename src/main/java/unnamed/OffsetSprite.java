package unnamed;

import javax.microedition.lcdui.Image;

public final class OffsetSprite extends Sprite {
    int offsetX;
    int offsetY;
    int spareC;
    int spareD;

    public OffsetSprite(String path, Image image, int offX, int offY) {
        super(path, image);
        this.offsetX = 0;
        this.offsetY = 0;
        this.spareC = 0;
        this.spareD = 0;
        this.offsetX = offX;
        this.offsetY = offY;
    }
}
