/*
 * Draws single characters into a shared power-of-two bitmap and uploads it as an OpenGL texture,
 * returning where each glyph sits. initGL must set the static gl before any string is set.
 * setString splits text into characters, and setCharacter places each one left to right. It wraps
 * below the tallest glyph in the row and starts a new bitmap and texture when the bitmap is full.
 * Every generated texture id is collected and deleted in release.
 */
package com.vellafen.ridgeraceracc006sh.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class StringTexture {
	//---- const ----
	static final int    texInfoSize = 6;

	// parameter 
	int		mnextY;
	/**
	 * Top-left corner of the next glyph; mnextY is the bottom of the tallest glyph in the current
	 * row.
	 */
	int		mX;
	int		mY;
	int		mBackWidth;
	int		mBackHeight;
	int		mFontSize;
	int		mFontHeight;
	int		mAscent;
	int		mDescent;
	Paint		mPaint;
	Canvas		mCanv;
	/**
	 * -1 means the current bitmap has no texture yet.
	 */
	int[]		mTexID = new int[1];
    Bitmap      mBack;
    int[]       releaseTexIDPool = null;

    /**
     * Shared by all instances.
     */
    static GL10        gl = null;

	public StringTexture() {
		mPaint  = new Paint();
		mFontSize = 0;
		mFontHeight = 0;

		// Takes effect because mFontSize starts at 0, so the change check passes.
		setFontSize(16);
		mPaint.setAntiAlias(false);
	}

	public static void initGL(GL10 newGl) {
		gl    = newGl;
	}

	/**
	 * Starts a cleared, transparent bitmap with the pen at the origin.
	 */
	void setBackbuf(int w, int h)
	{
		int     szw, szh;

		szw = calcMinSquared(w);
		szh = calcMinSquared(h);
		Bitmap bmp = Bitmap.createBitmap(szw, szh, Bitmap.Config.ARGB_8888);


		if (bmp != null) {
			if(mBack != null){
				mBack.recycle();
			}
			// The next glyph gets a new texture; ids already handed out keep pointing at their old
			// texture.
			mTexID[0] = -1;	    // release  ---- need update
			mBack     = bmp;
			mBack.eraseColor(Color.argb(0, 255, 255, 255));
			mCanv     = new Canvas(mBack);

			mBackWidth  = szw;
			mBackHeight = szh;
			mX = mY = mnextY = 0;
		}
	}
	
	void release()
	{
		if(mBack != null){
			mBack.recycle();
		}
		mBack= null;
		mCanv = null;
		mTexID[0] = -1;	    // release

		if(releaseTexIDPool != null){
			gl.glDeleteTextures(releaseTexIDPool.length, releaseTexIDPool, 0);
			releaseTexIDPool = null;
		}
	}
	
	// smallest power of two (at least 2) not below x
	static int calcMinSquared(final int x)
	{
		int	n;
		// For x = 100 the loop steps 2, 4, …, 128 and returns 128; x = 0 returns 2.
		for (n = 2; n < x; n <<= 1);
		return n;
	}
	
	void setFontSize(int fsize)
	{
		if (mFontSize != fsize)
		{
			mFontSize = fsize;											// px
			mPaint.setTextSize(mFontSize);

			// Paint gives ascent as a negative value, so it is negated; both are rounded up to
			// whole pixels.
			mAscent  = (int) Math.ceil(-mPaint.ascent());	
			mDescent = (int) Math.ceil(mPaint.descent());
			mFontHeight = mAscent + mDescent;
		}
	}
	
	int[] setString(String s, int fsize)
	{
		int len = s.length();
		// Six ints per character; an empty string gives an empty array.
		int[] array = new int[len * texInfoSize];
		setFontSize(fsize);

		for (int i = 0; i < len; i++) {
			int [] abuf = setCharacter(s.substring(i, i+1));
			System.arraycopy(abuf, 0, array, i*texInfoSize, texInfoSize);
		}

		return array;
	}
    /**
     * Grows the array by one, copying, on each call.
     */
    void setReleaseTexIDPool(int id)
    {
        if(releaseTexIDPool == null){
            releaseTexIDPool = new int [1];
            releaseTexIDPool[0] = id;
        }else{
            int [] newfbuf = new int [releaseTexIDPool.length+1];
            System.arraycopy(releaseTexIDPool, 0, newfbuf, 0, releaseTexIDPool.length);
            newfbuf[releaseTexIDPool.length] = id;
            releaseTexIDPool = newfbuf;
        }
    }

    int[]    setCharacter(String ch)
	{
		int   w = (int) Math.ceil(mPaint.measureText(ch));
		int   h = mFontHeight;
		
		// Wraps when the glyph would cross the right edge: with width 256, mX 250 and w 10, it
		// moves to mX 0 and mY mnextY.
		if ( mBackWidth < mX + w) {
			mX = 0;
			mY = mnextY;
		}

		// With no bitmap, or a row that would cross the bottom, a new bitmap of the same size is
		// made.
		if ((mBack == null) || (mBackHeight < mY + h))
			setBackbuf(mBackWidth, mBackHeight);
		
		if (mTexID[0] == -1) { 
			gl.glGenTextures(1, mTexID, 0);
            setReleaseTexIDPool(mTexID[0]);
        }

		// save glSetting
		int[] glsti = new int[2];
		float[] glstf = new float[4];
		// Saves the bound texture, its filter and wrap settings and the env mode, to restore them
		// at the end.
		gl.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, glsti, 0);
		((GL11)gl).glGetTexParameterfv(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, glstf, 0);
		((GL11)gl).glGetTexParameterfv(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, glstf, 1);
		((GL11)gl).glGetTexParameterfv(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, glstf, 2);
		((GL11)gl).glGetTexParameterfv(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, glstf, 3);
		((GL11)gl).glGetTexEnviv(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, glsti, 1);

        // set font texture settings
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexID[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
		gl.glDisable(GL10.GL_LINE_SMOOTH);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		
		int x = mX;
		int y = mY;

		// The clip keeps the drawing inside this glyph's cell.
		mCanv.save(Canvas.CLIP_SAVE_FLAG);
		mCanv.clipRect(x, y, x + w, y + h);					// go to Canvas
		mPaint.setARGB(255, 255, 255, 255);					// setColor
		// Text is drawn on its baseline, so the ascent lowers it to fit the cell.
		mCanv.drawText(ch, x, y + mAscent, mPaint);


		// SET Texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBack, 0);
        mCanv.restore();


		// Layout: texture id, x, y, width, font height, ascent.
		int[] texInfo = new int[texInfoSize];
		texInfo[0] = mTexID[0];
		texInfo[1] = x;
		texInfo[2] = y;
		texInfo[3] = w;
		texInfo[4] = mFontHeight;
        texInfo[5] = mAscent;

		
		// Leaves a one-pixel gap so filtering does not blend neighbouring glyphs.
		mX += (w + 1);

		if (mnextY < y + h)
			mnextY = y + h;

		// restore glSetting
		gl.glBindTexture(GL10.GL_TEXTURE_2D, glsti[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, glstf[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, glstf[1]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, glstf[2]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, glstf[3]);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, glsti[1]);
		return texInfo;
	}
}
