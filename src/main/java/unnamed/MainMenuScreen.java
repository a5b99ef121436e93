/*
 * Runs the title menu: a six-entry cursor over a background image, and framed pages for help and
 * contact text. The field state picks the page, and keyPressed and paint both switch on it. Menu
 * entries can start a game screen, open a web page built by readUrl and then end the MIDlet, or
 * hand the display to an exit canvas. Help scrolling changes game.scrollY, which game.drawHelpText
 * is given the Graphics to draw with.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseCanvas implements Screen
{
	/**
	 * 主类对象
	 */
	private GameApp game;
	/**
	 * 背景图像
	 */
	private Image background;
	/**
	 * 光标图像
	 */
	private Image cursorImage;
	/**
	 * 边框图像(左上方)
	 */
	private Image frameTopLeft;
	/**
	 * 边框图像(左下方)
	 */
	private Image frameBottomLeft;
	/**
	 * 边框图像(右上方)
	 */
	private Image frameTopRight;
	/**
	 * 边框图像(右下方)
	 */
	private Image frameBottomRight;
	/**
	 * 边框图像(侧边)
	 */
	private Image frameSide;
	/**
	 * 边框图像(上方)
	 */
	private Image frameTop;
	/**
	 * 边框图像(下方)
	 */
	private Image frameBottom;
	/**
	 * 状态
	 */
	private int state;
	/**
	 * 偏移量
	 */
	private byte offset;
	/**
	 * 选中项
	 */
	private int selectedIndex;

	/**
	 * 构造
	 * 
	 * @param game
	 */
	public MainMenuScreen(GameApp game)
	{
		// State 0 is the menu; state 1 is the help page and state 3 the contact page, both drawn
		// inside drawFrame's border. Only the return key leaves them, back to 0.
		state = 0;
		offset = 0;
		this.game = game;
		// 加载图像
		background = loadImage("/menub.png");
		// The cursor image is a vertical strip of seven equal rows; paint shows one row at a time
		// through a clip window.
		cursorImage = loadImage("/menub1.png");
		frameTopLeft = loadImage("/imagel1.png");
		frameBottomLeft = loadImage("/imagel2.png");
		frameTopRight = loadImage("/imager1.png");
		frameBottomRight = loadImage("/imager2.png");
		frameSide = loadImage("/imagelr1.png");
		frameTop = loadImage("/imagelr2.png");
		frameBottom = loadImage("/imagelr3.png");
	}

	// 初始化
	public final void init()
	{
	}

	// 按键事件
	public final void keyPressed(int key)
	{
		// The raw key code is replaced by keyToFlag's value, so every case label below compares
		// against these flag values, not raw codes; its bits stay set in keyState until
		// keyReleased clears them.
		key = keyToFlag(key);
		keyState |= key;
		switch (state)
		{
			case 0:
				switch (key)
				{
					// 上
					case 1:
					case 4:
						// Selection wraps around the six entries: up from 0 lands on 5.
						if (selectedIndex > 0)
							selectedIndex--;
						else
							selectedIndex = 5;
						break;
					// 下
					case 2:
					case 8:
						// Down from 5 wraps back to 0.
						if (selectedIndex < 5)
							selectedIndex++;
						else
							selectedIndex = 0;
						break;
					// 确定
					case 2048:
					case 262144:
						// Each index has its own action: 0 and 1 start a game screen, 2 opens
						// help, 3 opens the web page, 4 opens contact info and 5 exits.
						switch (selectedIndex)
						{
							case 0:
								game.currentScene = game.createGameScreen();
								// Only entry 0 zeroes savedLevel, after the game screen is
								// created; entry 1 leaves savedLevel as it was.
								game.savedLevel = 0;
								break;
							case 1:
								game.currentScene = game.createGameScreen();
								break;
							case 2:
								state = 1;
								break;
							case 3:
								try
								{
									// If the request throws, the trace is printed and the MIDlet
									// is still ended by notifyDestroyed below.
									game.midlet
											.platformRequest(readUrl());
								}
								catch (ConnectionNotFoundException e)
								{
									e.printStackTrace();
								}
								game.midlet.notifyDestroyed();
								break;
							case 4:
								state = 3;
								break;
							case 5:
								// exiting is raised before the exit canvas takes the display.
								game.exiting = true;
								game.midlet.display
										.setCurrent(new ExitCanvas(game.midlet));
								break;
						}
						break;
				}
				break;
			case 1:
				switch (key)
				{
					// 上
					case 1:
					case 4:
						// Scrolling moves in steps of 20 and is only allowed while below 140 or
						// above 0, so starting from 0 the offset stays within 0 to 140 (seven
						// steps down).
						if (game.scrollY > 0)
							game.scrollY -= 20;
						break;
					// 下
					case 2:
					case 8:
						if (game.scrollY < 140)
							game.scrollY += 20;
						break;
					// 返回
					case 4096:
						// Return to the menu; selectedIndex is kept, so the cursor stays on the
						// entry that was chosen.
						state = 0;
						offset -= 6;
						break;
				}
				break;
			case 2:
				break;
			case 3:
				switch (key)
				{
					// 返回
					case 4096:
						state = 0;
						offset -= 6;
						break;
				}
				break;
			case 4:
				switch (key)
				{
					// 返回
					case 4096:
						state = 0;
						offset -= 6;
						break;
				}
				break;
			default:
				state = 0;
				break;
		}
	}

	// 键盘事件
	public final void keyReleased(int key)
	{
		key = keyToFlag(key);
		keyState &= ~key;
	}

	public final void release()
	{
	}

	// 渲染画面
	public final void paint(Graphics g)
	{
		switch (state)
		{
			case 0:
				if (background != null)
				{
					g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
				}
				// The clip is one cursor row high at y 177, so only the row shifted into that band
				// shows. With a 140-pixel strip, each row is 20 pixels.
				g.setClip(0, 177, 240, cursorImage.getHeight() / 7);
				switch (selectedIndex)
				{
					case 0:
						g.drawImage(cursorImage,
								120 - (cursorImage.getWidth() >> 1),
								177, Graphics.LEFT | Graphics.TOP);
						break;
					case 1:
						// Shifting the strip up by k rows puts row k in the band: for index 1 and
						// a 140-pixel strip, the image goes to y 157 and its pixels 20 to 39 show.
						g.drawImage(cursorImage, 120 - (cursorImage.getWidth() >> 1),
								177 - 1 * cursorImage.getHeight() / 7, Graphics.LEFT
										| Graphics.TOP);
						break;
					case 2:
						g.drawImage(cursorImage, 120 - (cursorImage.getWidth() >> 1),
								177 - 2 * cursorImage.getHeight() / 7, Graphics.LEFT
										| Graphics.TOP);
						break;
					case 3:
						g.drawImage(cursorImage, 120 - (cursorImage.getWidth() >> 1),
								177 - 3 * cursorImage.getHeight() / 7, Graphics.LEFT
										| Graphics.TOP);
						break;
					case 4:
						// Index 4 is shifted by five rows and index 5 by six, so row 4 of the
						// strip never shows.
						g.drawImage(cursorImage, 120 - (cursorImage.getWidth() >> 1),
								177 - 5 * cursorImage.getHeight() / 7, Graphics.LEFT
										| Graphics.TOP);
						break;
					case 5:
						g.drawImage(cursorImage, 120 - (cursorImage.getWidth() >> 1),
								177 - 6 * cursorImage.getHeight() / 7, Graphics.LEFT
										| Graphics.TOP);
						break;
				}
				// Resets the clip to the full 240 by 320 screen so later drawing is not cut to the
				// cursor band.
				g.setClip(0, 0, 240, 320);
				break;
			case 1:
				drawFrame(g);
				break;
			case 2:
				drawFrame(g);
				break;
			case 3:
				drawFrame(g);
				break;
			case 4:
				drawFrame(g);
				break;
		}
	}

	// 显示边框
	private void drawFrame(Graphics g)
	{
		// 背景颜色
		g.setColor(0xffffff);
		// White fill then black fill inset by 2 pixels leaves a 2-pixel white rim around a black
		// page.
		g.fillRect(0, 0, 240, 320);

		// 内圈线
		g.setColor(0x000000);
		g.fillRect(2, 2, 236, 316);

		// Each pass tiles the side edges 3 pixels lower, from below the top-left corner down 282
		// pixels. Top and bottom tiles step 3 pixels right but restart after 67 and 78 passes. The
		// corners drawn after the loop cover the tile ends.
		for (int size = 0; size < 95; size++)
		{
			g.drawImage(frameSide, 0,
					frameTopLeft.getHeight() + (size * 3), (Graphics.LEFT | Graphics.TOP));
			g.drawImage(frameSide, 240 - frameSide.getWidth(),
					frameTopLeft.getHeight() + (size * 3), (Graphics.LEFT | Graphics.TOP));
			g.drawImage(frameTop, frameTopLeft.getWidth()
							+ ((size % 67) * 3), 0, (Graphics.LEFT | Graphics.TOP));
			g.drawImage(frameBottom, frameBottomLeft.getWidth()
							+ ((size % 78) * 3),
					320
							- frameBottom.getHeight(), (Graphics.LEFT | Graphics.TOP));
		}
		// 显示左上框
		g.drawImage(frameTopLeft, 0, 0, Graphics.LEFT | Graphics.TOP);
		// 显示左下框
		g.drawImage(frameBottomLeft, 0, 320 - frameBottomLeft.getHeight(),
				Graphics.LEFT | Graphics.TOP);
		// 显示右上框
		g.drawImage(frameTopRight, 240 - frameTopRight.getWidth(), 0,
				Graphics.LEFT | Graphics.TOP);
		// 显示右下框
		g.drawImage(frameBottomRight, 240 - frameBottomRight.getWidth(), 320
				- frameBottomRight.getHeight(), Graphics.LEFT | Graphics.TOP);
		// Page content goes on top of the frame; states 2 and 4 get only the frame and the return
		// label.
		switch (state)
		{
			case 1:
				// 显示设置界面
				game.drawHelpText(g);
				break;
			case 2:
				break;
			case 3:
				// 显示客服信息, 按换行符或宽度分行
				g.setColor(0xffffff);
				int y = 30;
				int x = 10;
				String text = "客服电话 \n55501234 \n客服邮箱 \nservice@publisher.example \n";
				// Lines break at a newline or before the character that pushes the width past 220
				// pixels; each drawn line moves y down 20 pixels from 30.
				while (true)
				{
					Font fnt = g.getFont();
					int wt = 220;
					int width = 0;
					int i = 0;
					for (int left = 0; left < text.length(); left++)
					{
						char ch;
						if ((ch = text.charAt(left)) == '\n')
						{
							i = left + 1;
							break;
						}
						width += fnt.charWidth(ch);
						if (width > wt)
						{
							i = left;
							break;
						}
					}
					// i stays 0 when no break was found: the text is empty, fits on one line, or
					// its first character alone is wider than 220. The remainder is drawn whole
					// and the loop ends. The text ends in a newline, so the last pass draws an
					// empty string.
					if (i == 0)
					{
						g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
						break;
					}
					// A newline break drops the newline from the drawn text; a width break keeps
					// the overflowing character for the next line.
					g.drawString((text.charAt(i - 1) == '\n') ? text.substring(0, i - 1) : text.substring(0, i), x, y, Graphics.LEFT | Graphics.TOP);

					text = text.substring(i, text.length());
					y += 20;
				}
				break;
			case 4:
		}
		// The return label is drawn in white for every framed page.
		g.setColor(0xffffff);
		g.drawString("返回", 180, 290, Graphics.LEFT | Graphics.TOP);
	}

	// URL读
	private String readUrl()
	{
		// Builds the link from a fixed base; a UTF string from resource /u, if present, is
		// appended to it.
		String url = "http://wap.portal.example/?from=game";
		DataInputStream dis = null;
		try
		{
			InputStream in = getClass().getResourceAsStream("/u");
			if (in != null)
			{
				dis = new DataInputStream(in);
				String str = dis.readUTF();
				// Appending happens only after readUTF succeeds, so any read failure returns the
				// plain base.
				url += str;
			}
		}
		catch (IOException e)
		{
			// IO errors are printed and not rethrown; the caller always gets a non-null URL.
			e.printStackTrace();
		}
		finally
		{
			if (dis != null)
			{
				try
				{
					dis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return url;
	}

}
