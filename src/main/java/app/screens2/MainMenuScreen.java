/*
 * Builds the main menu once in the constructor as a Stack of full-screen layers: a background
 * image, a dark gradient band along the bottom, a table with the title, progress text and two
 * buttons, and a row of icon buttons. Button text and visibility come from PackProgress and are
 * recomputed by refreshLabels at construction and on every show. The continue button opens the
 * first unsolved level or, when none remains, the collection screen. All skins and the atlas are
 * read from AppConfig, so the screen must be created after LoadingScreen has filled them.
 */
package app.screens2;

import app.AppConfig;
import app.CrosswordGame;
import app.crossword.FeedbackManager;
import app.crossword.PackProgress;
import app.screens.BaseScreen;
import app.screens.CollectionScreen;
import app.screens.PlayScreen;
import app.screens.PurchaseScreen;
import app.screens.RateScreen;
import app.screens.SettingsScreen;
import app.settings.GameSettings;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

public class MainMenuScreen extends BaseScreen {

    private Label progressLabel;
    private TextButton continueButton;
    private TextButton browseButton;
    /**
     * Created lazily by gradientDrawable and shared by every instance of this screen.
     */
    private static Texture gradientTexture;
    /**
     * Makes the rating-prompt check run only on the first show of this instance.
     */
    private boolean shown = false;


    public MainMenuScreen(CrosswordGame game) {
        super(game);
        setClearColor(AppConfig.labelSkin.getColor("blue-bright"));

        // A Stack sizes every child to its full area and draws later children above earlier ones.
        Stack topStack = new Stack();
        topStack.setFillParent(true);
        stage.addActor(topStack);

        Image backgroundImage = new Image(AppConfig.atlas.findRegion("home"));
        backgroundImage.setFillParent(true);
        topStack.add(backgroundImage);

        // Bottom 22% dark gradient
        Image gradient = new Image(gradientDrawable());
        Table bottomTable = new Table();
        bottomTable.setFillParent(true);
        bottomTable.bottom();
        // Band height is fixed from the stage height at construction, for example 176 px on an 800
        // px tall stage.
        bottomTable.add(gradient).height(stage.getHeight() * 0.22f).expandX().fillX();
        topStack.add(bottomTable);

        // Title
        float contentWidth = stage.getWidth() - 80f;
        final Label titleLabel = new Label("Easy Crossword", AppConfig.labelSkin.get("my-title", Label.LabelStyle.class));
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleLabel.setFontScale(1.2f);

        Label subtitleLabel = new Label("Free · Offline · 1000+ puzzles",
                AppConfig.labelSkin.get("orange", Label.LabelStyle.class));
        subtitleLabel.setAlignment(Align.center);
        subtitleLabel.setWrap(true);
        subtitleLabel.setFontScale(0.82f);

        progressLabel = new Label(progressText(), AppConfig.labelSkin.get("blue", Label.LabelStyle.class));
        progressLabel.setAlignment(Align.center);
        progressLabel.setWrap(true);
        progressLabel.setFontScale(0.78f);

        TextButton.TextButtonStyle primaryButtonStyle = AppConfig.labelSkin.get("blue", TextButton.TextButtonStyle.class);
        TextButton.TextButtonStyle secondaryButtonStyle = AppConfig.labelSkin.get("orange", TextButton.TextButtonStyle.class);

        this.continueButton = new TextButton(continueText(), primaryButtonStyle);
        // The button is wrapped in a fixed-size Group so its size animation does not change the
        // table layout; its base size is 420 by 88.
        Group pulsingButtonContainer = createPulsingButton(continueButton, 420f, 88f);
        continueButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CLICK);
                int levelIndex = PackProgress.findFirstUnsolved();
                // A negative index means no unsolved level remains, so the player is sent to the
                // collections instead.
                if (levelIndex >= 0) {
                    PlayScreen.open(MainMenuScreen.this, levelIndex);
                } else {
                    replaceScreen(new CollectionScreen(getGame()));
                }
            }
        });

        this.browseButton = new TextButton("Browse Collections", secondaryButtonStyle);
        browseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CLICK);
                replaceScreen(new CollectionScreen(getGame()));
            }
        });

        // Content table: title, progress and buttons above the icon row
        Table textTable = new Table();
        textTable.setFillParent(true);
        textTable.bottom();
        // Lifts the content above the gradient band, which covers the bottom 22 percent.
        textTable.padBottom(stage.getHeight() * 0.26f);
        textTable.add(titleLabel).width(contentWidth).center().padBottom(10f).row();
        textTable.add(subtitleLabel).width(contentWidth).center().padBottom(14f).row();
        textTable.add(progressLabel).width(contentWidth).center().padBottom(22f).row();
        // The cell is sized explicitly from the container size set in createPulsingButton, 436.8
        // by 91.52 for a 420 by 88 button.
        textTable.add(pulsingButtonContainer).size(pulsingButtonContainer.getWidth(), pulsingButtonContainer.getHeight()).center().row();
        textTable.add(browseButton).width(360f).height(64f).padTop(12f).center().row();
        topStack.add(textTable);

        // Sets the initial button text and browse button visibility from current progress.
        refreshLabels();

        ClickListener exitListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                CrosswordGame.notifyStopped();
            }
        };

        ClickListener rateListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                replaceScreen(new RateScreen(getGame()));
            }
        };

        ClickListener purchaseListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                replaceScreen(new PurchaseScreen(getGame()));
            }
        };

        ClickListener settingsListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                replaceScreen(new SettingsScreen(getGame()));
            }
        };

        Table tableIcons = new Table();

        ImageButton settingsButton = new ImageButton(AppConfig.labelSkin.get("settings-small", ImageButton.ImageButtonStyle.class));
        ImageButton rateButton = new ImageButton(AppConfig.labelSkin.get("like-small", ImageButton.ImageButtonStyle.class));
        ImageButton shareButton = new ImageButton(AppConfig.labelSkin.get("share-small", ImageButton.ImageButtonStyle.class));
        ImageButton shopButton = new ImageButton(AppConfig.labelSkin.get("shop-small", ImageButton.ImageButtonStyle.class));

        // pad takes top, left, bottom and right. Settings has 2 px on its left and 16 px on its
        // right and rate has 2 px on each side, so the gaps are 18 px between the first three
        // icons and 32 px before the shop icon.
        tableIcons.add(settingsButton).size(80f).pad(16f, 2f, 16f, 16f);
        tableIcons.add(rateButton).size(80f).pad(16f, 2f, 16f, 2f);
        tableIcons.add(shareButton).size(80f).pad(16f);
        tableIcons.add(shopButton).size(80f).pad(16f);

        settingsButton.addListener(settingsListener);
        shareButton.addListener(exitListener);
        rateButton.addListener(rateListener);
        shopButton.addListener(purchaseListener);

        // Icon row at the bottom of the screen
        Table iconRowTable = new Table();
        iconRowTable.setFillParent(true);
        iconRowTable.bottom();
        iconRowTable.padBottom(20f);
        iconRowTable.add(tableIcons).expandX().center();
        topStack.add(iconRowTable);

    }


    /**
     * Loops forever: over 0.6 s the button grows to 104 percent while moving so its centre stays
     * fixed in the container, then it shrinks back over 0.6 s. For 420 by 88 inside a 436.8 by
     * 91.52 container, x runs between 0 and 8.4.
     */
    private static void pulseButton(TextButton button, float width, float height,
                                    float containerWidth, float containerHeight) {
        float expandedWidth = width * 1.04f;
        float expandedHeight = height * 1.04f;
        Action pulseAction = Actions.forever(Actions.sequence(
                Actions.parallel(
                        Actions.sizeTo(expandedWidth, expandedHeight, 0.6f),
                        Actions.moveTo((containerWidth - expandedWidth) * 0.5f, (containerHeight - expandedHeight) * 0.5f, 0.6f)
                ),
                Actions.parallel(
                        Actions.sizeTo(width, height, 0.6f),
                        Actions.moveTo((containerWidth - width) * 0.5f, (containerHeight - height) * 0.5f, 0.6f)
                )
        ));
        button.addAction(pulseAction);
    }

    private static String continueText() {
        return continueTextFor(PackProgress.findFirstUnsolved());
    }

    /**
     * Level indices start at zero, so index 0 reads Level 1; a negative index gives the browse
     * label.
     */
    private static String continueTextFor(int levelIndex) {
        if (levelIndex < 0) return "Browse Collections";
        int displayNumber = levelIndex + 1;
        return "Continue · Level " + displayNumber;
    }

    private static String progressText() {
        // Formats the completed count over AppConfig.totalLevels, for example 12 / 1000 puzzles
        // complete.
        return PackProgress.countAllCompleted() + " / " + AppConfig.totalLevels + " puzzles complete";
    }

    /**
     * The container takes the expanded size so the largest pulse frame still fits inside it, and
     * the button starts centred at its base size.
     */
    private static Group createPulsingButton(TextButton button, float baseWidth, float baseHeight) {
        float expandedWidth = baseWidth * 1.04f;
        float expandedHeight = baseHeight * 1.04f;
        Group container = new Group();
        container.setSize(expandedWidth, expandedHeight);
        container.addActor(button);
        centerButton(button, baseWidth, baseHeight, expandedWidth, expandedHeight);
        pulseButton(button, baseWidth, baseHeight, expandedWidth, expandedHeight);
        return container;
    }

    /**
     * Builds a 2 by 128 texture once, giving row i an alpha of i / 127 times 0.78, so row 0 is
     * transparent and row 127 reaches 0.78. Pixmap row 0 is the top, so the band darkens toward
     * the screen bottom. The pixmap is disposed after upload, and each call wraps the shared
     * texture in a new drawable.
     */
    private static Drawable gradientDrawable() {
        if (gradientTexture == null) {
            final int height = 128;
            Pixmap pixmap = new Pixmap(2, height, Pixmap.Format.RGBA8888);
            Color color = new Color(0.04f, 0.18f, 0.42f, 1f);
            for (int i = 0; i < height; i++) {
                float alpha = (i / (float) (height - 1)) * 0.78f;
                pixmap.setColor(color.r, color.g, color.b, alpha);
                pixmap.drawLine(0, i, 1, i);
            }
            gradientTexture = new Texture(pixmap);
            pixmap.dispose();
        }
        return new TextureRegionDrawable(new TextureRegion(gradientTexture));
    }

    private static void centerButton(TextButton button, float width, float height,
                                     float containerWidth, float containerHeight) {
        button.setSize(width, height);
        button.setPosition((containerWidth - width) * 0.5f, (containerHeight - height) * 0.5f);
    }

    /**
     * When no level is unsolved, the continue button already reads Browse Collections, so the
     * separate browse button is hidden.
     */
    private void refreshLabels() {
        progressLabel.setText(progressText());
        continueButton.setText(continueText());
        boolean hasUnsolved = PackProgress.findFirstUnsolved() >= 0;
        browseButton.setVisible(hasUnsolved);
    }

    @Override
    public void show() {
        super.show();
        // Refreshes on every show so the counts reflect puzzles solved since the screen was built.
        refreshLabels();
        if (!shown) {
            shown = true;
            // Runs on the first show only; if the settings ask for a rating prompt, the menu is
            // replaced by the rate screen right away.
            if (GameSettings.getInstance().shouldRate()) {
                replaceScreen(new RateScreen(getGame()));
            }
        }
    }
}
