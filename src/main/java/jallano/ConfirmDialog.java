/*
 * Turns keys into a two-way answer only while visible, hides itself on an answer, and pushes its
 * two button captions to the canvas labels when painted.
 */
package jallano;

public class ConfirmDialog {
    public String buttons[]    = { "确定", "取消" };
    public boolean            visible;
    public GameCanvas canvas;
    public int alpha;

    public ConfirmDialog(GameCanvas canvas) {
        this.canvas = canvas;
        visible = false;
    }

    public void paint(int left, int top) {
        if (!visible)
            return;
        canvas.setLabels(buttons[0], buttons[1]);
    }

    /*
     * return 0 if cancel return 1 if confirm else return 2
     */
    public int handleKey(int keyCode) {
        if (!visible) {
            return 2;
        }
        // -6 and -5 give 1, -7 and -4 give 0, and any other key gives 2 and keeps the dialog
        // visible.
        switch (keyCode) {
        case -6:
        case -5:
            visible = false;
            return 1;
        case -7:
        case -4:
            visible = false;
            return 0;
        }
        return 2;
    }

    public void setButtons(String[] buttons) {
        this.buttons = buttons;
    }

    public void show() {
        alpha = 255;
        visible = true;
    }
}
