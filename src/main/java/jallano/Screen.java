/*
 * Base scene with empty enter, key, key-release, hide and paint hooks.
 */
package jallano;

class Screen {
    public void enter(GameCanvas canvas) {
        
    }

    public void onKey(int key){}
    public void onKeyRelease(int key){}
    
    public void hide() {
        
    }

    public void paint() {
        
    }
}
