package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a sequence of frames for an animation.
 */
public final class Animation
{

	/**
	 * The different frames for an animation
	 */
	protected Weapon[] frames = null;


	/**
	 * Index of the current frame
	 */
	private int index = 0;

	/**
	 * Countdown until next frame. -1 means it is loaded from the current frame's duration on the next draw.
	 */
	private byte count = -1;
	
	
	/**
	 * The copy shares the frames array but starts at frame 0 with a fresh countdown, so the two
	 * play independently.
	 */
	public final Animation copy()
	{
		Animation copy = new Animation();
		copy.frames = frames;
		
		return copy;
	}
	

	/**
	 * Draws the current frame in this animation sequence, counts down its timer and moves to the next frame when it runs out
	 * 
	 * @param x
	 *           Horizontal position of the frame
	 * @param y
	 *           Vertical position of the frame
	 * @param frames
	 *           An array of images this animation can use; each frame picks its image by index.
	 * @param g
	 *           Graphics to use for drawing frame
	 * @return true if the animation moved on to the next frame
	 */
	public final boolean drawFrame(int x, int y, Image[] frames, Graphics g)
	{

		if (isFinished())
		{
			return false;
		}

		Weapon frame = currentFrame();
		Image sheet = frames[frame.imageIndex];

		for (int i = 0; i < frame.parts.length; i++)
		{
			FramePart part = frame.parts[i];
			drawPart(x + part.offsetX, y + part.offsetY, sheet, part.srcX, part.srcY,
								  part.width, part.height, g);
		}
		boolean finished;

		// A frame with duration d is drawn d+1 times. Duration 2 sees count 2, 1, then 0, and
		// advances on the third draw. Decrementing from 0 gives -1, which loads the next frame's
		// duration.
		if (count == -1)
			count = frame.duration;

		if (count == 0)
		{
			index++;
			finished = true;
		}
		else finished = false;
		count--;

		return finished;
	}


	/**
	 * Draws the current frame in this animation sequence, counts down its timer and moves to the next frame when it runs out
	 * 
	 * @param x
	 *           Horizontal position of the frame
	 * @param y
	 *           Vertical position of the frame
	 * @param sheet
	 *           Image used for every part of the frame
	 * @param g
	 *           Graphics to use for drawing frame
	 * @return true if the animation moved on to the next frame
	 */
	public final boolean drawFrameWith(int x, int y, Image sheet, Graphics g)
	{

		if (isFinished())
		{
			return false;
		}

		Weapon frame = currentFrame();

		for (int i = 0; i < frame.parts.length; i++)
		{
			FramePart part = frame.parts[i];
			drawPart(x + part.offsetX, y + part.offsetY, sheet, part.srcX, part.srcY,
								  part.width, part.height, g);
		}
		boolean finished;

		if (count == -1)
			count = frame.duration;

		if (count == 0)
		{
			index++;
			finished = true;
		}
		else finished = false;
		count--;

		return finished;
	}


	/**
	 * Draw a specific frame from this animation sequence. Does not increment timer
	 * 
	 * @param frameIndex
	 *           Index of specific frame to use
	 * @param x
	 *           Horizontal position of the frame
	 * @param y
	 *           Vertical position of the frame
	 * @param frames
	 *           An array of images this animation can use
	 * @param g
	 *           Graphics to use for drawing frame
	 */
	public final void drawFrameAt(int frameIndex, int x, int y, Image[] frames, Graphics g)
	{

		// Ignores index and count, so it can show any frame, even of a finished animation.
		Weapon frame = this.frames[frameIndex];
		Image sheet = frames[frame.imageIndex];

		for (int i = 0; i < frame.parts.length; i++)
		{
			FramePart part = frame.parts[i];
			drawPart(x + part.offsetX, y + part.offsetY, sheet, part.srcX, part.srcY,
								  part.width, part.height, g);
		}
	}


	/**
	 * Draw a specific frame from this animation sequence. Does not increment timer
	 * 
	 * @param frameIndex
	 *           Index of specific frame to use
	 * @param x
	 *           Horizontal position of the frame
	 * @param y
	 *           Vertical position of the frame
	 * @param sheet
	 *           Image used for every part of the frame
	 * @param g
	 *           Graphics to use for drawing frame
	 */
	public final void drawFrameAtWith(int frameIndex, int x, int y, Image sheet, Graphics g)
	{

		Weapon frame = this.frames[frameIndex];

		for (int i = 0; i < frame.parts.length; i++)
		{
			FramePart part = frame.parts[i];
			drawPart(x + part.offsetX, y + part.offsetY, sheet, part.srcX, part.srcY,
								  part.width, part.height, g);
		}
	}


	/**
	 * Reset animation to start again
	 */
	public final void rewind()
	{
		// Only the index is reset; count keeps its current value.
		index = 0;
	}


	/**
	 * Marks the animation as finished by moving the frame index past the last frame
	 */
	public final void skipToEnd()
	{
		index = frames.length;
	}


	/**
	 * Whether every frame of this animation has been played
	 */
	public final boolean isFinished()
	{
		// Callers must check this before currentFrame, which indexes past the end once finished.
		return (index >= frames.length) ? true : false;
	}


	/**
	 * Get current frame for this animation sequence
	 * 
	 * @return current frame for this animation sequence
	 */
	public final Weapon currentFrame()
	{
		// Precondition: the animation is not finished; otherwise the array access throws.
		return frames[index];
	}


	/**
	 * Get specific frame from this animation sequence
	 * 
	 * @param index
	 *           Index of specific frame
	 * @return specific frame from this animation sequence
	 */
	public final Weapon getFrame(int index)
	{
		return frames[index];
	}


	/**
	 * Get number of frames present in this animation sequence
	 * 
	 * @return the number of frames present in this animation sequence
	 */
	public final int frameCount()
	{
		return frames.length;
	}


	/**
	 * Draws a part of a frame: the region of the image at (sx, sy) with the
	 * given size, clipped and placed at (x, y).
	 * 
	 * @param x
	 *           Horizontal position of graphics
	 * @param y
	 *           Vertical position of graphics
	 * @param img
	 *           Image to be drawn
	 * @param sx
	 *           Crop X
	 * @param sy
	 *           Crop Y
	 * @param width
	 *           Width of the cropped region
	 * @param height
	 *           Height of the cropped region
	 * @param g
	 *           Graphics to be used; nothing is drawn when null
	 */
	private static void drawPart(int x, int y, Image img, int sx, int sy, int width, int height, Graphics g)
	{
		if (g != null)
		{
			// The clip limits drawing to the region's size. The image is shifted by (sx, sy), so
			// that region lands at (x, y).
			g.setClip(x, y, width, height);
			g.drawImage(img, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
			// The clip is left at 0,0,1000,1000, so callers that rely on their own clip must set
			// it again.
			g.setClip(0, 0, 1000, 1000);
		}
	}
}
