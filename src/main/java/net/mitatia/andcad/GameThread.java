package net.mitatia.andcad;

import android.graphics.Canvas;
import android.os.SystemClock;

/**
 * Fixed-step loop: updates every UPDATE_INTERVAL ms (40 ms, 25 per second), at most MAX_SKIPS per
 * frame, then draws with the fraction of the next step already passed.
 */
class GameThread extends Thread {
	public static final int UPDATE_INTERVAL = 40;
    private static final int MAX_SKIPS = 5;
    private static final int UPDATES_PER_SECOND = 25;
    
	public volatile boolean isRunning;
	public boolean isStarted;
	private Game game;
	
	public GameThread(Game _game) {
		game = _game;
		isRunning = false;
	}
	
	public void startThread() {
		isStarted = true;
		isRunning = true;
		start();
	}
	
	public void pauseThread() {
		isRunning = false;
	}
	
	public void resumeThread() {
		isRunning = true;
		// A paused loop has ended with its thread, so the loop goes on in a new worker thread
		// and the caller returns at once.
		new Thread(this).start();
	}
	
	public void stopThread() {
		isStarted = false;
		isRunning = false;
		interrupt();
	}
	
	@Override
	public void run() {
		long nextTick = SystemClock.uptimeMillis();
		Canvas c;
		int loopCount = 0;
		while (isRunning) {
			c = null;
            try {
                c = game.surfaceHolder.lockCanvas(null);
                synchronized (game.surfaceHolder) {
                	loopCount = 0;                	
                	
                	//After a little bit of time, update the game
                	while (SystemClock.uptimeMillis() > nextTick

                			//The maximum number of updates to fit in one draw is 5
                           && loopCount < MAX_SKIPS) {
                		game.updateGame();
                    	nextTick += UPDATE_INTERVAL;
                    	loopCount++;
                    }
                	
                	float interpolation = 
                			(float)(SystemClock.uptimeMillis() + UPDATE_INTERVAL - nextTick)/UPDATE_INTERVAL;
                	game.onDraw(c,interpolation);
                }
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null) {
                	game.surfaceHolder.unlockCanvasAndPost(c);
                }
            }
		}
	}
}
