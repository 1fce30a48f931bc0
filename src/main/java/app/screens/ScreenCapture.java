/*
 * Renders a Stage into an off-screen framebuffer, scaled so that a chosen logical region maps to a
 * target pixel size. It reads that region back as a Pixmap and swaps its rows end for end, because
 * OpenGL returns the bottom row first. The class holds only static helpers.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.ByteBuffer;

public abstract class ScreenCapture {
    /**
     * 上下翻转 Pixmap（OpenGL y 轴翻转问题）
     */
    private static void flipVertically(Pixmap pixmap) {
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        ByteBuffer pixels = pixmap.getPixels();

        int w = pixmap.getWidth();
        int h = pixmap.getHeight();
        // Four bytes per pixel, as in the RGBA8888 pixmap returned by getFrameBufferPixmap.
        int rowSize = w * 4;

        byte[] row1 = new byte[rowSize];
        byte[] row2 = new byte[rowSize];

        // Swaps row y with row h-1-y through two scratch arrays; for h = 5, rows 0 and 4 and rows
        // 1 and 3 swap, and the middle row 2 stays.
        for (int y = 0; y < h / 2; y++) {
            int row1Start = y * rowSize;
            int row2Start = (h - y - 1) * rowSize;

            pixels.position(row2Start);
            pixels.get(row1, 0, rowSize);

            pixels.position(row1Start);
            pixels.get(row2, 0, rowSize);

            pixels.position(row2Start);
            pixels.put(row2, 0, rowSize);

            pixels.position(row1Start);
            pixels.put(row1, 0, rowSize);
        }
    }

    /**
     * 捕获 Stage 上的指定区域为 Pixmap 图像（带缩放和正方向调整）
     *
     * @param stage        要捕获的 stage
     * @param x            起始 x 坐标（逻辑单位）
     * @param y            起始 y 坐标（逻辑单位）
     * @param width        捕获区域宽度（逻辑单位）
     * @param height       捕获区域高度（逻辑单位）
     * @param targetWidth  目标 Pixmap 宽度（像素）
     * @param targetHeight 目标 Pixmap 高度（像素）
     * @return 捕获到的 Pixmap（调用者负责 dispose）
     */
    public static Pixmap capture(Stage stage, float x, float y, float width, float height, int targetWidth, int targetHeight) {
        // These are pixels per logical unit on each axis. The framebuffer is the whole stage size
        // times these factors, so the stage lands at target resolution. With width 1190 and
        // targetWidth 1190 the factor is 1 and the buffer matches the stage width.
        float xc = (targetWidth) / width;
        float yc = (targetHeight) / height;
        int fbWidth = (int) (stage.getWidth() * targetWidth / width);
        int fbHeight = (int) (stage.getHeight() * targetHeight / height);
        Gdx.app.log("shoot", "stage height=" + stage.getHeight() + " targetHeight=" + targetHeight + " sourceHeight=" + height);
        Gdx.app.log("shoot", "fbWidth=" + fbWidth + " fbHeight=" + fbHeight);

        FrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGBA8888, fbWidth, fbHeight, false);

        // begin() binds the buffer and sets the viewport to its size, so the stage draw fills it.
        fbo.begin();

        // Clearing to white gives a white background wherever the stage draws nothing.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        {
            stage.draw();
        }
        // The read happens while the buffer is still bound, so it reads the off-screen image; the
        // region origin is the logical x and y scaled into buffer pixels.
        Pixmap pixmap = ScreenUtils.getFrameBufferPixmap((int) (x * xc), (int) (y * yc), targetWidth, targetHeight);
        flipVertically(pixmap);

        fbo.end();
        fbo.dispose();
        return pixmap;
    }
}
