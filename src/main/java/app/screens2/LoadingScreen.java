/*
 * Queues four assets on the shared AssetManager at construction, then advances loading on each
 * frame and draws a progress bar. Once loading finishes it stores the skins and atlas in static
 * AppConfig fields, loads sounds and replaces itself with MainMenuScreen. Frames are staged by
 * frameCount: frame 0 renders only the base screen, frame 1 creates the ShapeRenderer, and loading
 * runs from frame 2 on.
 */
package app.screens2;

import app.AppConfig;
import app.CrosswordGame;
import app.crossword.FeedbackManager;
import app.screens.BaseScreen;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class LoadingScreen extends BaseScreen {
    private CrosswordGame game;
    private int frameCount = 0;

    private ShapeRenderer shapeRenderer;
    private AssetManager assets;
    private final float progressHeight = 20;
    private final Color progressColor = new Color(0x4048ccff);

    public LoadingScreen(CrosswordGame game, AssetManager assets) {
        super(game);
        this.game = game;
        this.assets = assets;
        // These keys must match the ones passed to assets.get when loading finishes.
        assets.load("data/uiskin.json", Skin.class);
        assets.load("data/extra/extra.atlas", TextureAtlas.class);

        assets.load("crossskin/cross.json", Skin.class);
        assets.load("cwmskin/cwmskin.json", Skin.class);

    }

    public void dispose() {
        super.dispose();
        // The renderer is created only on the second rendered frame, so it can still be null here.
        if (shapeRenderer != null)
        shapeRenderer.dispose();
    }

    public void show() {

    }

    public void hide() {

    }

    public void render(float delta) {
        super.render(delta);
        if (frameCount == 1) {
            shapeRenderer = new ShapeRenderer();
        }


        // update runs in both tests on each frame; when the first call already reports completion,
        // the bar is skipped and the screen switches in the same frame.
        if (frameCount > 1 && !assets.update()) {

            // Bar width is 80 percent of the smaller stage side: an 800 by 480 stage gives 384,
            // centred at x 208 and drawn at y 144.
            int progressWidth = (int) Math.min(getStage().getHeight() * 0.80f, getStage().getWidth() * 0.8);
            int x = (int) (getStage().getWidth() / 2 - progressWidth / 2f);
            int y = (int) (getStage().getHeight() * 0.3f);
            int pw = (int) (assets.getProgress() * progressWidth);

            shapeRenderer.setColor(progressColor);
            shapeRenderer.setProjectionMatrix(stage.getCamera().combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.rect(x, y, progressWidth, progressHeight);
            shapeRenderer.end();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // The fill is inset 5 px from the left and 6 px from the bottom inside the outline,
            // with a height of 9 px.
            shapeRenderer.rect(x + 5, y + 6, pw - 11, progressHeight - 11);
            shapeRenderer.end();

        }
        if (frameCount > 1 && assets.update()) {

            AppConfig.skin = assets.get("data/uiskin.json");
            AppConfig.atlas = assets.get("data/extra/extra.atlas");

            AppConfig.buttonSkin = assets.get("crossskin/cross.json");
            AppConfig.labelSkin = assets.get("cwmskin/cwmskin.json");
            FeedbackManager.getInstance().loadSounds();
            game.replaceScreen(new MainMenuScreen(getGame()));

        }
        frameCount++;
    }

}
