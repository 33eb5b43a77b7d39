package com.vellafen.ridgeraceracc006sh.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vellafen.ridgeraceracc006sh.Host;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringTextureTest {
    /**
     * These are offsets within each character's record of INFO ints in the array that setString
     * returns.
     */
    static final int TEXTURE = 0, X = 1, Y = 2, WIDTH = 3, HEIGHT = 4, ASCENT = 5, INFO = 6;

    GL11 gl;
    StringTexture text;

    @Before
    public void setUp() {
        Host.launch();
        assertTrue(Host.view().initEGL());
        gl = (GL11) AppGLView.gl;
        text = new StringTexture();
        text.setBackbuf(64, 64);
    }

    @Test
    public void charactersGetCellsOnOneTextureAndTheGlStateComesBack() {
        // A foreign texture is bound first, to check that setString restores the binding.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 99);
        int[] cells = text.setString("Ag", 16);
        assertEquals(2 * INFO, cells.length);
        int texture = cells[TEXTURE];
        assertTrue(gl.glIsTexture(texture));
        assertEquals(texture, cells[INFO + TEXTURE]);
        assertEquals(0, cells[X]);
        // Cells on a row are one pixel apart: the second starts at the first's width plus 1.
        assertEquals(cells[WIDTH] + 1, cells[INFO + X]);
        assertEquals(0, cells[INFO + Y]);
        assertTrue(cells[WIDTH] > 0);
        assertTrue(cells[ASCENT] > 0 && cells[ASCENT] < cells[HEIGHT]);
        int[] bound = new int[1];
        gl.glGetIntegerv(GL11.GL_TEXTURE_BINDING_2D, bound, 0);
        assertEquals(99, bound[0]);

        text.release();
        assertFalse(gl.glIsTexture(texture));

        int[] other = new int[1];
        gl.glGenTextures(1, other, 0);
        text.setString("A", 16);
        text.release();
        assertTrue(gl.glIsTexture(other[0]));
    }

    @Test
    public void cellsWrapAtTheRightEdgeAndAFullBitmapStartsAFreshTexture() {
        // All cells are 'M', so every cell has the first one's width and height; the loops find
        // the first cell on a new row and the first cell on a new texture.
        int[] cells = text.setString("MMMMMMMMMMMMMMMMMMMMMMMM", 16);
        int wrap = 1, fresh = 1;
        while (cells[wrap * INFO + Y] == 0) wrap++;
        while (cells[fresh * INFO + TEXTURE] == cells[TEXTURE]) fresh++;
        assertTrue(wrap < fresh);
        assertEquals(0, cells[wrap * INFO + X]);
        assertEquals(cells[HEIGHT], cells[wrap * INFO + Y]);
        // A row wraps when one more cell and its 1-pixel gap would pass 64, and the next row
        // starts HEIGHT lower; a new texture starts when one more row would not fit.
        assertTrue(cells[(wrap - 1) * INFO + X] + 2 * cells[WIDTH] + 1 > 64);
        assertEquals(0, cells[fresh * INFO + X]);
        assertEquals(0, cells[fresh * INFO + Y]);
        assertTrue(cells[(fresh - 1) * INFO + Y] + 2 * cells[HEIGHT] > 64);
        assertNotEquals(cells[TEXTURE], cells[fresh * INFO + TEXTURE]);
    }
}
