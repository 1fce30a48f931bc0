package app.screens;

import app.AppConfig;
import app.CrosswordGame;
import app.crossword.FeedbackManager;
import app.crossword.PackProgress;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * This is a Screen that allows the player to select a Level (Puzzle) from a pack of Levels.
 * Every Level has its own button that shows progress if the Level is unlocked and is
 * disabled if the Level hasn't been unlocked. When the player taps an unlocked Level
 * Button, he gets to the PlayScreen for this Level.
 */
public class LevelSelectScreen extends BaseScreen {

    /**
     * Kept here as well because BaseScreen's field is private; it is the same instance getGame
     * returns.
     */
    private CrosswordGame game;
    private int chapter;

    public LevelSelectScreen(CrosswordGame game, int chapter) {
        super(game);
        this.game = game;
        this.chapter = chapter;

        setClearColor(AppConfig.labelSkin.getColor("blue-bright"));

        Table table = new Table();
        table.setFillParent(true);
        stage.addActor(table);

        //
        // Top status bar with title and Back button at the top left
        //
        Table status_bar = new Table();
        status_bar.setBackground( AppConfig.labelSkin.getDrawable("pixel-blue-middle"));
        table.add(status_bar).expandX().fillX().height(100).row();

        // back Button
        ImageButton back_button = new ImageButton(AppConfig.labelSkin.get("navi-left", ImageButton.ImageButtonStyle.class));
        status_bar.add(back_button).size(75,80).expandX().left().pad(10);
        back_button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });

        // title text with the pack name
        Label.LabelStyle title_style = AppConfig.labelSkin.get("my-title",Label.LabelStyle.class);
        Label title_label = new Label(PackProgress.packName(chapter),title_style);
        title_label.setAlignment(Align.center);
        status_bar.add(title_label).expand().center();

        table.add(buildLevelGrid()).expand().fill();
        addNextLevelButton();
    }

    /**
     * "Play Next" jumps straight to the first unsolved puzzle in this pack.
     */
    private void addNextLevelButton() {
        // A negative result means every puzzle in the pack is solved, so no button is added.
        final int next = PackProgress.firstUnsolvedInPack(chapter);
        if (next < 0) return; // no unsolved level to continue with
        // Level ids are chapter * 100 + index, so % 100 gives the index in the pack and +1 the
        // shown number, e.g. 312 shows Level 13.
        int display_number = (next % 100) + 1;

        TextButton.TextButtonStyle style = AppConfig.labelSkin.get("blue", TextButton.TextButtonStyle.class);
        final TextButton next_button = new TextButton("Play Next · Level " + display_number, style);
        // Transform must be on for the pulsing scale actions to show on the button.
        next_button.setTransform(true);
        next_button.addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(1.04f, 1.04f, 0.6f),
                Actions.scaleTo(1.0f, 1.0f, 0.6f)
        )));

        Table overlay = new Table();
        overlay.setFillParent(true);
        overlay.bottom().pad(24f);
        overlay.add(next_button).width(420).height(88f);
        // childrenOnly lets taps outside the button fall through to the level grid below.
        overlay.setTouchable(Touchable.childrenOnly);

        next_button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CLICK);
                PlayScreen.open(LevelSelectScreen.this, next);
            }
        });
        // Added after the main table, so it draws on top and is hit-tested first.
        stage.addActor(overlay);
    }

    private ScrollPane buildLevelGrid() {
        Table table = new Table();
        // Only the grid scrolls; the status bar stays fixed above it.
        ScrollPane scroll = new ScrollPane(table);

        // Create for every Level of this pack a Button to select the Level
        for (int i=0; i<100; i++) {
            // The first unlockedCount levels of the pack are unlocked; the rest are disabled.
            boolean unlocked = i < AppConfig.playerStore.getUnlockedSize(chapter);
            final int level = chapter * 100 + i;
            boolean solved = unlocked && AppConfig.playerStore.isLevelFinished(level);

            // Level Button
            ImageTextButton.ImageTextButtonStyle style = AppConfig.labelSkin.get("LevelButton", ImageTextButton.ImageTextButtonStyle.class);
            ImageTextButton level_button = new ImageTextButton(""+(i+1), style);

            // player has unlocked this Level and he might or might not have solved it
            if (unlocked) {
                    level_button.setDisabled(false);
                    // added listener to open PlayScreen with Level-specific data
                    level_button.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            level_button.setChecked(solved);
                            FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CLICK);
                            PlayScreen.open(LevelSelectScreen.this, level);
                        }
                    });
                if (solved) {
                    // mark this Level as solved
                    level_button.setChecked(true);
                    table.add(level_button).size(128).pad(24);
                }
                else {
                    // add progress bar indicating the progress status of an unlocked Level
                    float progress = AppConfig.playerStore.getLevelPercent(level);
                    // Progress Bar
                    ProgressBar.ProgressBarStyle progress_bar_style = AppConfig.buttonSkin.get("pixel", ProgressBar.ProgressBarStyle.class);
                    // Bar runs 0..100 in steps of 1; a progress value of 0..1 fills it, e.g. 0.37
                    // shows 37.
                    ProgressBar progress_bar = new ProgressBar(0f,100f,1f,false,progress_bar_style);
                    progress_bar.setValue(progress*100);
                    Table bar_table = new Table();
                    bar_table.add(progress_bar).width(64).expandY().bottom().pad(20);

                    // The bar sits stacked at the bottom of the button in a cell of the same 128
                    // size, so the grid stays aligned.
                    table.stack(level_button,bar_table).size(128).pad(24);
                }
            }
            else {
                // player has not unlocked this Level
                level_button.setDisabled(true);
                table.add(level_button).size(128).pad(24);
            }

            // next row in UI
            if ( (i % 4) == 3) {
                table.row();
            }
        }

        return scroll;
    }

    /**
     * A coin with its amount beside it, e.g. "+5" for a word's bonus. The coin actor is named
     * "coin" so callers can find and tint it.
     */
    public static Table createCoinBadge(String text) {
        Table badge = new Table();
        Image coin = new Image(AppConfig.labelSkin.getDrawable("star-orange"));
        coin.setName("coin");
        badge.add(coin).size(40).pad(4);
        badge.add(new Label(text, AppConfig.labelSkin.get("orange", Label.LabelStyle.class))).pad(4);
        return badge;
    }
}
