/*
 * Plays one animation sequence as a cursor over AnimFrames loaded by AnimSet: read fills parallel
 * per-frame arrays, advance steps time and frame, and draw or getCurrentFrame show the current
 * frame. AnimSet keeps one loaded cursor per sequence and hands out copies. Copies share those
 * arrays but keep their own frame, tick and loop counters. When looping ends, frameIndex becomes
 * -1, which stops advance and makes drawing hold the last frame.
 */
package anim;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import util.Dice;

public final class AnimCursor {

	private int sequenceIndex = -1;
	/**
	 * -1 loops forever; otherwise it is the number of extra passes after the first, so 2 gives
	 * three passes in all.
	 */
	private int loopLimit = 0;
	private short dxs[] = null;
	private short dys[] = null;
	private short durations[] = null;
	private int offsetX = 0;
	private int offsetY = 0;
	private AnimFrame frames[] = null;
	private int frameIndex = 0;
	private int tick = 0;
	private int loopCount = 0;
	private boolean mirrored = false;

	/**
	 * Leaves tick and the accumulated offsets as they are.
	 */
	public final void reset() {
		frameIndex = 0;
		loopCount = 0;
	}

	public final void advance() {
		if (frameIndex < 0) {
			return;
		}
		offsetX += dxs[frameIndex];
		offsetY += dys[frameIndex];
		tick++;
		// A frame stays for duration+1 calls: with duration 2, tick reaches 1 and then 2, and only
		// 3 > 2 moves on.
		if (tick > durations[frameIndex]) {
			tick = 0;
			frameIndex++;
		}
		if (frameIndex >= frames.length) {
			if (loopLimit == -1 || loopCount < loopLimit) {
				frameIndex = 0;
				loopCount += 1;
				return;
			}
			// Stopped: the early return at the top makes later calls do nothing.
			frameIndex = -1;
		}
	}

	public final void draw(Graphics graphics, int offsetX, int offsetY) {
		if (frameIndex == -1) {
			frames[frames.length - 1].draw(graphics, offsetX, offsetY, mirrored);
			return;
		}
		frames[frameIndex].draw(graphics, offsetX, offsetY, mirrored);
	}

	public final AnimFrame getCurrentFrame() {
		if (frames == null || frameIndex < -1 || frameIndex >= frames.length) {
			return null;
		}
		if (frameIndex == -1) {
			return frames[frames.length - 1];
		}
		return frames[frameIndex];
	}

	public final void read(DataInputStream dataInputStream, AnimSet animSet) {
		try {
			sequenceIndex = Dice.unsigned(dataInputStream.readByte());
			short frameCount = dataInputStream.readShort();
			if (frameCount <= 0) {
				return;
			}
			// Only a non-empty sequence loops forever by default; an empty one keeps limit 0 and
			// null arrays.
			loopLimit = -1;
			durations = new short[frameCount];
			dxs = new short[frameCount];
			dys = new short[frameCount];
			frames = new AnimFrame[frameCount];
			for (int i = 0; i < frameCount; i++) {
				short frameId = dataInputStream.readShort();
				frames[i] = animSet.getFrame(frameId);
				durations[i] = dataInputStream.readShort();
				dxs[i] = dataInputStream.readShort();
				dys[i] = dataInputStream.readShort();
			}

		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	public final int getFrameIndex() {
		return frameIndex;
	}

	public final void setFrameIndex(int i) {
		frameIndex = i;
	}

	public final void setLoopLimit(int i) {
		loopLimit = i;
	}

	public final int getLoopLimit() {
		return loopLimit;
	}

	public final int getSequenceIndex() {
		return sequenceIndex;
	}

	/**
	 * mirrored is not copied, so each copy starts unmirrored.
	 */
	public final AnimCursor copy() {
		AnimCursor animCursor = new AnimCursor();
		animCursor.sequenceIndex = sequenceIndex;
		animCursor.loopLimit = loopLimit;
		animCursor.dxs = dxs;
		animCursor.dys = dys;
		animCursor.durations = durations;
		animCursor.offsetX = offsetX;
		animCursor.offsetY = offsetY;
		animCursor.frameIndex = frameIndex;
		animCursor.tick = tick;
		animCursor.loopCount = loopCount;
		animCursor.frames = frames;
		return animCursor;
	}

	public final void setMirrored(boolean flag) {
		mirrored = flag;
	}

	/**
	 * True for any negative loop limit or once playback has stopped.
	 */
	public final boolean isFinished() {
		return loopLimit < 0 || frameIndex == -1;
	}
}
