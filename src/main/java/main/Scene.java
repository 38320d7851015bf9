/*
 * Base class for the screens that GameCanvas drives: each frame the canvas calls handleInput, then
 * getNextScene, then render. A scene holds a stack of UiComponent jobs and a vector of Sprite
 * widgets. Subclasses call updateJobs and renderWidgets to update and draw them. The top job gets
 * the soft-key icons and is the one peekJob returns. dispose empties the job stack and drops it;
 * isIdle and peekJob treat a disposed scene as having no jobs. progress with drawProgressBar
 * serves loading displays.
 */
package main;

import sprite.GameData;
import sprite.Sprite;
import ui.UiComponent;

import util.Dice;

import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Scene implements SceneLifecycle {

	protected Scene nextScene = null;

	protected boolean suspended = false;

	protected byte progress = 0;

	private Stack jobs = null;

	private Vector widgets = null;

	public Scene(byte progress) {
		jobs = new Stack();
		widgets = new Vector();
	}

	public abstract void handleInput(int keyCode, int heldKey);

	public abstract void render(Graphics g);

	public abstract void enter();

	/**
	 * Only the job stack is cleared; the widgets stay.
	 */
	public void dispose() {
		jobs.removeAllElements();
		jobs = null;
	}

	protected final void updateJobs() {
		// Jobs are updated from the bottom of the stack to the top, then the widgets are updated
		// in the order they were added.
		if (!jobs.isEmpty()) {
			UiComponent job = null;
			for (int i = 0; i < jobs.size(); i++) {
				job = (UiComponent) jobs.elementAt(i);
				job.update();
			}
		}
		if (!widgets.isEmpty()) {
			UiComponent job = null;
			for (int i = 0; i < widgets.size(); i++) {
				job = (UiComponent) widgets.elementAt(i);
				job.update();
			}
		}
	}

	protected final void renderWidgets(Graphics g) {

		boolean covered = false;
		UiComponent job = null;
		if (!jobs.isEmpty()) {
			int[] rect = null;
			int len = jobs.size();
			for (int i = 0; i < len; i++) {
				covered = false;
				job = (UiComponent) jobs.elementAt(i);
				rect = job.getBounds();
				// A job is skipped when any later job covers it, so only unobscured jobs are
				// painted.
				for (int j = i + 1; j < jobs.size(); j++) {
					if (Dice.isInside(rect,
							((UiComponent) jobs.elementAt(j)).getBounds())) {
						covered = true;
						break;
					}
				}
				if (!covered) {
					job.paint(g, job.getPosX(), job.getPosY());
					// The last job has no later job that could cover it, so it is always painted
					// and always gets the soft-key icons.
					if (i == len - 1) {
						/* left soft key */
						drawKeyIcon(g, job.leftKeyIcon, 0, GameCanvas.screenHeight,
								Graphics.BOTTOM | Graphics.LEFT);
						/* right soft key */
						drawKeyIcon(g, job.rightKeyIcon, GameCanvas.screenWidth,
								GameCanvas.screenHeight, Graphics.BOTTOM
										| Graphics.RIGHT);
					}
				}
			}
		}
		Sprite widget = null;
		if (!this.widgets.isEmpty()) {
			int len = widgets.size();
			for (int i = 0; i < len; i++) {
				widget = (Sprite) widgets.elementAt(i);
				// Only visible widgets are painted, and they are drawn after all the jobs.
				if (widget.isVisible()) {
					widget.paint(g, widget.getPosX(), widget.getPosY());
				}
			}
		}
	}

	/**
	 * Draws a soft-key icon
	 */
	private static void drawKeyIcon(Graphics g, byte icon, int x, int y,
			int anchor) {
		// Icons 4 and any others not listed draw nothing.
		switch (icon) {
		case 0:
			g.drawImage(GameData.okKeyImage, x, y, anchor);
			break;

		case 1:
		// Icons 1 and 2 share the back image.
		case 2:
			g.drawImage(GameData.backKeyImage, x, y, anchor);
			break;

		case 3:
			g.drawImage(GameData.serviceKeyImage, x, y, anchor);
			break;
		case 5:
			g.drawImage(GameData.menuKeyImage, x, y, anchor);
			break;
		}
	}

	protected static void clearScreen(Graphics g) {
		g.setColor(0); // black
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	public final Scene getNextScene() {
		return nextScene;
	}

	public final void setNextScene(Scene nextScene) {
		this.nextScene = nextScene;
	}

	protected static void drawProgressBar(Graphics g, byte progress) {
		// Phrase lines are stacked above the 5-pixel bar: with 2 lines and a line height of 16,
		// their bottoms sit at 320-5-32=283 and 299.
		if (GameData.currentPhrase != null) {
			g.setColor(0xffffff);
			for (int i = 0; i < GameData.currentPhrase.length; i++) {
				g
						.drawString(
								GameData.currentPhrase[i],
								0,
								GameCanvas.screenHeight
										- 5
										- (Dice.lineHeight * GameData.currentPhrase.length)
										+ (i * Dice.lineHeight),
								Graphics.LEFT | Graphics.BOTTOM);
			}
		}
		g.setColor(0xa4d5e3);
		// The bar's width scales with the percentage: at 50, it is 240*50/100=120 pixels.
		g.fillRect(0, GameCanvas.screenHeight - 5, GameCanvas.screenWidth
				* progress / 100, 5);
		g.setColor(0xffffff);
		g.drawString(progress + "%", 0, GameCanvas.screenHeight - 5,
				Graphics.LEFT | Graphics.BOTTOM);
	}

	protected final void setProgress(final int progress) {
		// The narrowing to byte wraps values above 127; for example, 200 becomes -56.
		this.progress = (byte) progress;
	}

	protected final void addProgress(final int progress) {
		// Each call steps the progress by 10, clamped at 100, so 95 becomes 100.
		this.progress += 10;
		if (this.progress > 100) {
			this.progress = 100;
		}
	}

	public final Stack getJobs() {
		return jobs;
	}

	public final boolean isIdle() {
		return jobs == null || jobs.isEmpty();
	}

	public final void pushJob(UiComponent job) {
		if (job == null) {
			return;
		}
		// A pushed job becomes the top job: it is painted last and gets the soft-key icons.
		this.jobs.push(job);
	}

	public final void removeJob(UiComponent job) {
		if (job == null) {
			return;
		}
		this.jobs.removeElement(job);
	}

	public final void addWidget(Sprite sprite) {
		if (sprite == null) {
			return;
		}
		this.widgets.addElement(sprite);
	}

	public final void removeWidget(Sprite sprite) {
		if (sprite == null) {
			return;
		}
		this.widgets.removeElement(sprite);
	}

	public final Vector getWidgets() {
		return widgets;
	}

	public final UiComponent peekJob() {
		return (jobs == null || jobs.isEmpty()) ? null
				: (UiComponent) jobs.peek();
	}

	/**
	 * These are the SceneLifecycle callbacks, left for each scene to implement.
	 */
	public abstract void onResume(UiComponent job);

	public abstract void onPause(UiComponent job);

	public abstract void onStop(UiComponent job);

	public abstract void onStart(UiComponent job);

}
