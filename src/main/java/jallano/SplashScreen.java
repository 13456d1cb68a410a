/*
 * Plays the opening logo and credits animation, then switches the canvas to MainMenu. enter caches
 * the screen size, loads the logo and starts the slide-in state with offset at -8. Each paint call
 * advances offset by one, so the whole sequence lasts 120 frames. Key input is ignored throughout.
 */
package jallano;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Display Credits
 */
public class SplashScreen extends Screen {
	static final byte STATE_ACTIVE = 1;
	static final byte STATE_SLIDE_IN = 2;
	static final byte STATE_NONE = 0;

	static final int LOGO_Y = 63;
	static final int LOGO_HEIGHT = 60;
	static final int TEXT_TOP_Y = 131;
	static final int LINE_SPACING = 24;
	static final int PAD = 8;

	int offset;
	int tick;
	String[] credits;
	int state;
	String title;
	String message;
	String[] hints;
	GameCanvas canvas;
	int screenWidth;
	int screenHeight;
	int centerX;
	int centerY;

	private Sprite logo = null;

	public SplashScreen() {
		this.title = this.message = null;
		this.hints = null;
		this.credits = new String[]{"示 例 互 动 娱 乐", "开 发 工 作 室", "版 权 所 有", "www.studio.example"};
		this.tick = 0;
	}

	public void enter(GameCanvas gameCanvas) {
		this.canvas = gameCanvas;
		this.screenWidth = this.canvas.width;
		this.screenHeight = this.canvas.height;
		this.centerX = this.screenWidth / 2;
		this.centerY = this.screenHeight / 2;
		this.logo = new Sprite("/Dlogo.png");
		this.offset = -8;
		this.state = STATE_SLIDE_IN;
	}

	public void reset(byte newState) {
		switch (newState) {
			case STATE_SLIDE_IN:
				this.offset = -8;
				this.state = STATE_SLIDE_IN;
			default:
		}
	}

	public void onKey(int keyCode) {
	}

	public void onKeyRelease(int keyCode) {
	}

	public void hide() {
		if (this.canvas != null) {
			// Drops the logo image reference when the screen is left.
			this.logo = null;
		}
	}

	public void paint() {
		switch (this.state) {
			case STATE_SLIDE_IN:
				this.canvas.graphics.setColor(0);
				this.canvas.graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
				if (this.offset < 0) {
					// 奇偶行从两侧交错滑入
					for (int row = this.logo.getHeight() - 1; row >= 0; --row) {
						if ((row & 1) == 0) {
							this.canvas.drawSprite(this.centerX - this.logo.getWidth() / 2 + this.offset * this.centerX / 8, LOGO_Y + row, this.logo.getWidth(), 1, 0, row, this.logo);
						} else {
							this.canvas.drawSprite(this.centerX - this.logo.getWidth() / 2 - this.offset * this.centerX / 8, LOGO_Y + row, this.logo.getWidth(), 1, 0, row, this.logo);
						}
					}
				} else {
					// The credits fade in: offset 10 gives grey level 100, and the text reaches
					// white at offset 26 and stays there.
					int brightness = Math.min(255, Math.abs(this.offset) * 10);
					this.canvas.drawSprite(this.centerX - this.logo.getWidth() / 2, LOGO_Y, this.logo.getWidth(), this.logo.getHeight(), 0, 0, this.logo);
					this.canvas.graphics.setColor(brightness, brightness, brightness);
					this.canvas.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

					for (int line = this.credits.length - 1; line >= 0; --line) {
						this.canvas.graphics.drawString(this.credits[line], this.centerX, TEXT_TOP_Y + line * LINE_SPACING, Graphics.HCENTER | Graphics.TOP);
					}
				}

				// When offset reaches 112, the credits array is released and a new MainMenu scene
				// takes over.
				if (++this.offset == 112) {
					this.credits = null;
					this.canvas.setScene(new MainMenu());
				}
			default:
		}
	}
}
