/*
 * Holds a small plain system font, its line height and the width of one CJK glyph as static values
 * fixed when the class loads, plus a mutable screen size that defaults to 240 by 320. Its Screen
 * callbacks are all empty, so an instance draws and reacts to nothing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 清晰字体显示
 */
public final class GameFonts implements Screen
{

	// 中文字体集
	public static final Font font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * 字体高度
	 */
	public static final int fontHeight = font.getHeight();
	/**
	 * 中文字符宽度
	 */
	public static final int cjkCharWidth = font.charWidth('好');
	/**
	 * 字体所在屏幕宽度
	 */
	public static int screenWidth = 240;
	/**
	 * 字体所在屏幕高度
	 */
	public static int screenHeight = 320;

	// 初始化
	public final void init()
	{
	}

	// 按键事件
	public final void keyPressed(int key)
	{
	}

	// 键盘事件
	public final void keyReleased(int key)
	{
	}

	public final void release()
	{
	}

	// 更新
	public final void update()
	{
	}

	// 隐藏
	public final void onHide()
	{
	}

	// 绘制内容
	public final void paint(Graphics g)
	{
	}
}
