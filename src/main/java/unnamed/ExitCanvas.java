/*
 * Shows a two-step exit screen on a full-screen canvas. State 0 asks whether to quit, and state 1
 * shows a promo page with a link. Touches in the bottom-left or bottom-right corner act the same
 * as key codes -6 and -7. In state 0, left moves to state 1 and right returns the display to
 * midlet.app. In state 1, left opens a platform URL and then destroys the midlet, while right only
 * destroys it. A background thread repaints every 40 ms so that state changes appear on screen.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainMidlet;

public final class ExitCanvas extends Canvas implements Runnable{
	private MainMidlet midlet;
	/**
	 * 0 means the quit prompt and 1 the promo page; the code only ever moves it from 0 to 1.
	 */
	private int state = 0;
	private Image backImage;

	public ExitCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		// The repaint thread may run before backImage is loaded, but only state 1 draws the image,
		// and that state is reached only through input.
		new Thread(this).start();
		try {
			backImage = Image.createImage("/back.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, GameFonts.screenWidth, GameFonts.screenHeight);
		g.setColor(0xFFFFFF);
		g.setFont(GameFonts.font);
		if (state == 0) {
			g.drawString("是否退出", GameFonts.screenWidth >> 1, GameFonts.screenHeight >> 1,
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("是", 0, GameFonts.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("否", GameFonts.screenWidth, GameFonts.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		} else {
			g.drawImage(backImage, 0, 0, 0);
			g.drawString("更多精彩游戏", GameFonts.screenWidth >> 1, (GameFonts.screenHeight >> 1)
					- GameFonts.fontHeight - 2, Graphics.TOP | Graphics.HCENTER);
			g.drawString("尽在游戏频道", GameFonts.screenWidth >> 1, (GameFonts.screenHeight >> 1),
					Graphics.TOP | Graphics.HCENTER);
			g.drawString("wap.games.example\n\n\n", GameFonts.screenWidth >> 1,
					(GameFonts.screenHeight >> 1) + GameFonts.fontHeight + 2, Graphics.TOP
							| Graphics.HCENTER);
			g.drawString("确定", 0, GameFonts.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString("退出", GameFonts.screenWidth, GameFonts.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	public final void pointerPressed(int x, int y) {
		if (state == 0) {
			// Hit box is a strip one font height tall on the bottom edge, two CJK widths wide;
			// e.g. width 12 and height 16 on a 240x320 screen accept x 1..23 and y 305..319.
			if (x > 0 && x < GameFonts.cjkCharWidth * 2 && y < GameFonts.screenHeight && y > GameFonts.screenHeight-GameFonts.fontHeight) {
				state = 1;
			}
			// Mirror of the left box, measured in from the right edge.
			if (x < GameFonts.screenWidth && x > GameFonts.screenWidth-GameFonts.cjkCharWidth * 2 && y < GameFonts.screenHeight && y > GameFonts.screenHeight-GameFonts.fontHeight) {
				midlet.display.setCurrent(midlet.app);
			}
		} else {
			if (x > 0 && x < GameFonts.cjkCharWidth * 2 && y < GameFonts.screenHeight && y > GameFonts.screenHeight-GameFonts.fontHeight) {
				try {
					midlet.platformRequest(buildPlatformUrl());
					// Destroy runs only if platformRequest did not throw; on failure the promo
					// page stays open.
					midlet.notifyDestroyed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (x < GameFonts.screenWidth && x > GameFonts.screenWidth-GameFonts.cjkCharWidth * 2 && y < GameFonts.screenHeight && y > GameFonts.screenHeight-GameFonts.fontHeight) {
				midlet.notifyDestroyed();
			}
		}
	}

	public final void keyPressed(int keyCode) {
		if (state == 0) {
			if (keyCode == -6) {// 左
				state = 1;
			}
			if (keyCode == -7) {// 右
				midlet.display.setCurrent(midlet.app);
			}
		} else {
			if (keyCode == -6) {// 左
				try {
					midlet.platformRequest(buildPlatformUrl());
					midlet.notifyDestroyed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (keyCode == -7) {// 右
				midlet.notifyDestroyed();
			}
		}
	}

	// Base URL followed by an optional suffix read from the "/u" resource.
	private String buildPlatformUrl() {
		String exitUrl = "http://wap.games.example/?from=game";
		DataInputStream dis = null;
		try {
			// With no "/u" resource the base URL is returned unchanged; readUTF expects a two-byte
			// length before the modified UTF-8 text.
			InputStream is = getClass().getResourceAsStream("/u");
			if (is != null) {
				dis = new DataInputStream(is);
				String temp = dis.readUTF();
				exitUrl += temp;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return exitUrl;
	}

	public final void run() {
		// The loop never exits, so the thread repaints for as long as the application runs.
		while (true) {
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
				repaint();
		}
	}
}
