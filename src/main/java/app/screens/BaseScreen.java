/*
 * Shared base for the game's screens. Each screen owns a scene2d Stage drawn through a stretching
 * viewport with a fixed virtual size (768×1280 by default). Every frame it clears to a per-screen
 * color, then updates and draws the stage. show routes input to the stage, and the navigation
 * helpers forward to the game only while this screen is the game's current one.
 */
package app.screens;

import app.CrosswordGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

public abstract class BaseScreen implements Screen {

    private CrosswordGame game;
    private ScalingViewport viewport;
    protected Stage stage;
    protected Color clearColor;

    public BaseScreen(CrosswordGame game) {
        this(game,768,1280);
    }

    public BaseScreen(CrosswordGame game, int w, int h) {
        this.game = game;
        // Scaling.stretch maps the virtual w×h onto any window size, so stage coordinates stay
        // fixed while the aspect ratio may distort.
        this.viewport = new ScalingViewport(Scaling.stretch,w,h);
        this.stage = new Stage(viewport);
        Gdx.app.log("screen",this.toString()+" created");
        clearColor = new Color(Color.BLACK);
    }

    public CrosswordGame getGame() {
        return game;
    }

    public Stage getStage() {
        return stage;
    }

    public void goBack() {
        // The identity check makes a call from a screen that is no longer current, such as a late
        // click listener, do nothing; replaceScreen and pushScreen use the same guard.
        if(game.getScreen() == this) {
            game.popScreen();
        }
    }

    public void replaceScreen(Screen screen) {
        if(game.getScreen() == this) {
            game.pushScreen(screen);
        }
    }

    @Override
    public void dispose() {
        stage.dispose();
        Gdx.app.log("screen",this.toString()+" disposed");
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height,true);
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
    }

    public void pushScreen(Screen screen) {
        if(game.getScreen() == this) {
            game.replaceScreen(screen);
        }
    }

    public void setClearColor(Color color) {
        // Copies the components into this screen's own Color rather than keeping the argument, so
        // later changes to the caller's object do not leak into the clear color.
        this.clearColor.r = color.r;
        this.clearColor.g = color.g;
        this.clearColor.b = color.b;
        this.clearColor.a = color.a;
    }
}
