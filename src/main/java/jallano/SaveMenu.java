/*
 * Pause-menu screen with four actions: return to CityScreen, save, load, or go back to a new
 * MainMenu. enter loads the border sprite, places the panel off to the right and sets STATE_MENU.
 * onKey reacts only in that state. paint slides the panel open and, after a save or load, runs a
 * progress bar or an error message that returns to the menu. Save and load go through a new
 * RecordStorage each time. The progress label is chosen by copying the matching entry into
 * statusLabels[0].
 */
package jallano;

import javax.microedition.lcdui.Graphics;

/**
 * Pause menu screen. Its state is kept in game.state, which other screens also set. cursor is
 * the highlighted row in STATE_MENU, and a frame counter in STATE_PROGRESS and STATE_ERROR.
 */
public class SaveMenu extends Screen {

	/**
	 * STATE_NONE has the same value as MainMenu's STATE_MAIN, and STATE_ENTER_GAME has the same
	 * value as its STATE_ENTER.
	 */
	public final byte STATE_ENTER_GAME = 5;

	public   final byte STATE_NONE = -1;

	public final byte STATE_PROGRESS = 6;

	public   final byte STATE_ERROR = 7;

	public final byte STATE_MENU = 8;

	public int cursor;

	public Sprite hzImage;

	public  String[] statusLabels;

	public String errorText = "档案读写错误";

	public String[] menuItems = new String[4];

	int panelHeight;

	int panelWidth;

	int panelX;

	int panelY;

	public GameCanvas game;

	public SaveMenu() {
		super();
		this.menuItems[0] = "继续游戏";
		this.menuItems[1] = "保存进度";
		this.menuItems[2] = "读取进度";
		this.menuItems[3] = "回主菜单";
		// Slot 0 is the label that paint shows. Slots 1 and 2 hold the save and load texts that
		// are copied into it.
		this.statusLabels = new String[3];
		this.statusLabels[0] = "";
		this.statusLabels[1] = "保存……";
		this.statusLabels[2] = "读取……";
		this.cursor = 0;
	}

	public void enter(GameCanvas game) {
		this.game = game;
		this.hzImage = new Sprite("/hz.png");
		this.panelWidth = 0;
		// The height is a fixed 83 px rather than derived from the font. panelX starts at the
		// right edge of the final centred panel, as in MainMenu.
		this.panelHeight = 83;
		this.panelX = this.game.width / 10 * 8 + (this.game.width - this.game.width / 10 * 8) / 2;
		this.panelY = (this.game.height - panelHeight) / 2;
		game.state = STATE_MENU;
	}

	public void onKey(int key) {
		// Keys are ignored during the progress and error frames, so the player can't select again
		// while they run.
		if (this.game.state != STATE_MENU) {
			return;
		}
		switch (key) {
		// select
		case -6:
		case -5:
			switch (this.cursor) {
			case 0:
				this.game.state = STATE_ENTER_GAME;
				this.game.setScene(new CityScreen());
				break;
			case 1:
				// cursor is not reset on success, so the bar starts at the item index: 1 px for a
				// save, 2 px for a load. On save failure, cursor is reset so the error shows for
				// the full 50 frames.
				if (new RecordStorage().save()) {
					this.statusLabels[0] = this.statusLabels[1];
					this.game.state = STATE_PROGRESS;
				} else {
					this.cursor = 0;
					this.game.state = STATE_ERROR;
				}
				break;
			case 2:
				// On load failure, cursor stays at 2, so the error counter runs from 2 to 50.
				if (new RecordStorage().load()) {
					this.statusLabels[0] = this.statusLabels[2];
					this.game.state = STATE_PROGRESS;
				} else {
					this.game.state = STATE_ERROR;
				}
				break;
			case 3:
				this.game.state = STATE_NONE;
				this.game.setScene(new MainMenu());
				break;
			default:
				break;
			}
			break;
		// down
		case -2:
			// Wraps over four rows: down from 3 gives 0, and up from 0 gives 3.
			this.cursor += 1;
			this.cursor %= 4;
			break;
		// up
		case -1:
			this.cursor -= 1;
			if (this.cursor < 0)
				this.cursor = 3;
			break;
		default:
			break;
		}
	}

	public void paint() {
		switch (this.game.state) {
		case STATE_MENU:
			this.game.setLabels("确定", "");
			this.game.graphics.setColor(138, 65, 25);
			this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);
			// The same slide as MainMenu: 3 px per frame until the width passes two-thirds of the
			// screen, then a snap to 80%. At width 240 that is x=24 and width 192.
			this.panelX -= 3;
			this.panelWidth += 3;
			if (this.panelWidth > this.game.width / 3 * 2) {
				this.panelX = (this.game.width - this.game.width / 10 * 8) / 2;
				this.panelWidth = this.game.width / 10 * 8;
			}
			this.game.graphics.setColor(181, 148, 99);
			this.game.graphics.fillRect(this.panelX, this.panelY + 3,
					this.panelWidth, this.panelHeight);
			// There are four border rows here, one per menu item, so the bottom pieces sit at row
			// 4.
			for (int i = 0; i < 4; i++) {
				this.game.drawSprite(this.panelX - 7, this.panelY + 2 + (2 + FontInfo.lineHeight) * i,
						this.hzImage.getWidth(), 2 + FontInfo.lineHeight, 0, 3, this.hzImage);
				this.game.drawSprite(this.panelX + this.panelWidth - 1, this.panelY + 2 + (2 + FontInfo.lineHeight)
						* i, this.hzImage.getWidth(), 2 + FontInfo.lineHeight, 0, 3,
						this.hzImage);
			}
			this.game.drawSprite(this.panelX - 7, this.panelY + 2 - 4,
					this.hzImage.getWidth(), 4, 0, 0, this.hzImage);
			this.game.drawSprite(this.panelX - 7, this.panelY + 2 + (2 + FontInfo.lineHeight) * 4,
					this.hzImage.getWidth(), 4, 0, 33, this.hzImage);
			this.game.drawSprite(this.panelX + this.panelWidth - 1, this.panelY + 2 - 4,
					this.hzImage.getWidth(), 4, 0, 0, this.hzImage);
			this.game.drawSprite(this.panelX + this.panelWidth - 1, this.panelY + 2 + (2 + FontInfo.lineHeight) * 4,
					this.hzImage.getWidth(), 4, 0, 33, this.hzImage);
			// Items and highlight are drawn only once the panel has its final width.
			if (this.panelWidth != this.game.width / 10 * 8)
				return;
			this.game.graphics.setColor(0);
			for (int i = 0; i < this.menuItems.length; i++) {
				int x = (this.game.width - FontInfo.font.stringWidth(this.menuItems[i])) / 2;
				this.game.graphics.drawString(this.menuItems[i], x, this.panelY
						+ 4 + (2 + FontInfo.lineHeight) * i, Graphics.TOP | Graphics.LEFT);
			}
			this.game.graphics.setColor(255, 255, (0));
			this.game.graphics.drawRoundRect(this.panelX + 2, this.panelY
					+ 3 + (2 + FontInfo.lineHeight) * this.cursor, this.panelWidth - 4, FontInfo.lineHeight
					+ 1, 6, 6);
			break;
		case STATE_PROGRESS:
			this.game.setLabels("", "");
			this.game.graphics.setColor(131, 6, 27);
			this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);
			this.game.graphics.setColor(220, 220, 220);
			this.game.graphics.drawString(this.statusLabels[0], (this.game.width - 100) / 2, (this.game.height - 10) / 2
					- FontInfo.lineHeight, Graphics.TOP | Graphics.LEFT);
			this.game.graphics.fillRect((this.game.width - 100) / 2,
					(this.game.height - 10) / 2, this.cursor, 10);
			this.game.graphics.drawRect((this.game.width - 100) / 2,
					(this.game.height - 10) / 2, 100, 10);
			// The bar fills from the current cursor value and hands over to CityScreen when cursor
			// reaches 101.
			this.cursor += 1;
			if (this.cursor == 101) {
				this.game.state = STATE_ENTER_GAME;
				this.game.setScene(new CityScreen());
			}
			break;
		case STATE_ERROR:
			this.game.setLabels("", "");
			this.game.graphics.setColor(131, 6, 27);
			this.game.graphics.fillRect(0, 0, this.game.width, this.game.height);
			this.game.graphics.setColor(255, 255, 255);
			this.game.graphics.drawString(this.errorText, (this.game.width - FontInfo.font.stringWidth(this.errorText)) / 2,
					(this.game.height - FontInfo.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
			// After 50 frames the menu returns with cursor 0, so the first item is highlighted.
			this.cursor += 1;
			if (this.cursor == 50) {
				this.game.state = STATE_MENU;
				this.cursor = 0;
			}
			break;
		default:
			break;
		}
	}

}
