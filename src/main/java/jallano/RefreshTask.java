/*
 * Timer task that asks the canvas to finish a frame on each run, if a canvas is set.
 */
package jallano;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
    private GameCanvas canvas = null;

    public RefreshTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        if (canvas != null) {
            canvas.finishFrame();
        }
    }

}
