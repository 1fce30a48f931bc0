/*
 * Runs one crossword level. It reads a puzzle file into a Crossword model and builds a grid view,
 * an on-screen letter board and a top bar, then routes every board and view event back into the
 * model. Each edit clears the saved flag and calls checkSolved. On the first solved state,
 * checkSolved saves the file, marks the level finished and, after the grid's solved animation,
 * opens either a simple win dialog or the level-complete flow. Progress is written to the puzzle
 * file when the screen is hidden or paused, and only if something changed since the last save.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppConfig;
import app.CrosswordGame;
import app.crossword.FeedbackManager;
import app.crossword.GameFiles;
import app.crossword.PackProgress;
import app.grid.Crossword;
import app.grid.CellState;
import app.grid.CrosswordData;
import app.grid.MoveStrategy;
import app.hints.CrosswordView;
import app.hints.RevealMode;
import app.hints.WordBoard;
import model.PlayerStore;
import app.settings.GameSettings;
import app.effects.Animations;
import app.io.PuzzleIO;

public class PlayScreen extends BaseScreen {

    protected Table root = new Table();
    /**
     * Set when the view reports a revealed solve. The win paths read it to choose how the file is
     * reported to the player store, and clear it afterwards.
     */
    private boolean revealUsed = false;
    /**
     * Solved state of the puzzle as loaded. When true, saveProgress writes nothing and checkSolved
     * does not finish the level a second time.
     */
    private boolean alreadySolved = false;
    /**
     * Guards checkSolved so its save and win sequence run once per screen, even though every tap
     * and every board solve calls it.
     */
    private boolean solved = false;
    /**
     * True after saveProgress has written the current state. Every edit sets it back to false, so
     * hide and pause write only when something changed.
     */
    private boolean saved = false;
    private FileHandle fileHandle;
    private Skin skin;
    private RevealMode revealMode;
    /**
     * File behind fileHandle. All saving goes through it and is skipped when it is null or does
     * not exist.
     */
    private File localFile;

    private Crossword crossword;      // Crossword API instance
    private CrosswordView view;       // The grid view
    private WordBoard board;          // The on-screen keyboard component
    private Label coinLabel;
    private boolean simpleLevel;


    /**
     * Defaults to REVEAL_UNLIMITED, which is not NO_REVEAL, so a solve on a screen built this way
     * ends in showWinFlow rather than showWinDialog.
     */
    public PlayScreen(CrosswordGame game, Skin skin, FileHandle fileHandle, boolean islevelSimple) {
        this(game, skin, fileHandle, RevealMode.REVEAL_UNLIMITED, islevelSimple);
    }

    @Override
    public void hide() {
        super.hide();
        Gdx.app.log("play", "hide");
        // Pause and hide can both fire. Once one of them has saved, the other writes nothing until
        // an edit clears the flag again.
        if (!saved) {
            saveProgress();
        }
    }

    @Override
    public void pause() {
        super.pause();
        Gdx.app.log("play", "pause");
        if (!saved) {
            saveProgress();
        }
    }

    @Override
    public void resume() {
        super.resume();
    }

    public static void open(BaseScreen screen, int levelIndex) {
        openLevel(screen, levelIndex, false);
    }

    /**
     * Builds the path from the index, so level 7 gives "pack/easy-7.puz", and GameFiles turns it
     * into the handle the screen reads and saves. The level is stored as current before the screen
     * exists, and the win flow later reads it back from the player store.
     */
    public static void openLevel(BaseScreen screen, int levelIndex, boolean isPush) {
        String name = Gdx.files.internal("pack/easy-" + levelIndex + ".puz").path();
        FileHandle fileHandle = GameFiles.getDataFile(name);

        AppConfig.playerStore.setCurrentLevel(levelIndex);
        boolean islevelSimple = AppConfig.isFirstHalf(levelIndex);
        PlayScreen playScreen = new PlayScreen(screen.getGame(), AppConfig.skin, fileHandle, islevelSimple);
        Gdx.app.log("playScreenSimple", "isSimpleLevel=" + islevelSimple + ",levelId=" + levelIndex);

        // A push keeps the calling screen beneath the new one; otherwise it is replaced. The open
        // helper always replaces.
        if (isPush) {
            screen.pushScreen(playScreen);
        } else {
            screen.replaceScreen(playScreen);
        }
    }

    public PlayScreen(CrosswordGame game, Skin skin, FileHandle fileHandle, RevealMode revealMode, boolean isLevelSimple) {
        super(game);
        this.skin = skin;
        this.fileHandle = fileHandle;
        this.revealMode = revealMode;
        this.simpleLevel = isLevelSimple;
        setClearColor(AppConfig.labelSkin.getColor("blue-dark"));
        localFile = fileHandle.file();

        // Load puzzle data
        try {
            Gdx.app.log("play", "loading:" + fileHandle.path() + " size:" + fileHandle.file().length());
            // A read failure throws IOException into the catch below, which shows the corrupt
            // message and returns before the normal layout is added.
            CrosswordData raw = PuzzleIO.read(new DataInputStream(fileHandle.read()));
            System.out.println("clue size:" + raw.getClues().length);

            // Console dump of the grid, one row per line, with '*' for each null cell.
            CellState[][] cellArray = raw.getCells();
            for (int i = 0; i < raw.getHeight(); i++) {
                for (int j = 0; j < raw.getWidth(); j++) {
                    if (cellArray[i][j] == null) System.out.print("*");
                    else System.out.print("" + cellArray[i][j].getLetter());
                }
                System.out.println("");
            }
            Integer[] acrossNumbers = raw.getAcrossNumbers();
            // Null across and down clues are replaced in place inside raw before the Crossword is
            // built from it, so the model receives text for every clue.
            for (int i = 0; i < raw.getAcrossClues().length; i++) {
                if (raw.getAcrossClues()[i] == null) {
                    raw.getAcrossClues()[i] = "No clue...";
                }
                System.out.println("Across(" + acrossNumbers[i] + "):" + raw.getAcrossClues()[i]);
            }
            for (int i = 0; i < raw.getDownClues().length; i++) {
                if (raw.getDownClues()[i] == null) {
                    raw.getDownClues()[i] = "No clue...";
                }
                System.out.println("Down(" + raw.getDownNumbers()[i] + "):" + raw.getDownClues()[i]);
            }
            System.out.println(raw.toString());

            // Check if puzzle data is corrupted
            if (raw.getHeight() > 0 && raw.getWidth() > 0) {
                // Create crossword logic instance
                crossword = new Crossword(raw, 1L, MoveStrategy.NEXT_CLUE);
                // Grid and clue styles are taken from the global settings once, at load time.
                crossword.setGridStyle(GameSettings.getInstance().getGridStyle());
                crossword.setClueStyle(GameSettings.getInstance().getClueStyle());
                // The reveal mode given to the view is the same one checkSolved later uses to pick
                // the win dialog or the win flow.
                view = new CrosswordView(crossword, skin, revealMode);

                board = new WordBoard(skin, new WordBoard.BoardListener() {
                    @Override
                    public void onSolved() {
                        // Word positions are gathered before the pencil marks change and are
                        // passed to the highlight animation.
                        List<Crossword.Position> cells = Arrays.asList(crossword.getWords());
                        // The word formed on the board is entered in the grid.
                        for (CellState cell : crossword.getWordCells()) {
                            cell.setPencilMark(cell.getLetter());
                        }
                        view.refresh();
                        // The follow-up runs when the highlight ends. It makes sure a word is
                        // selected, moves the cursor right, marks the state unsaved and checks for
                        // a full solve, so the win sequence starts after the animation and not
                        // during it.
                        view.highlightCells(cells, new Runnable() {
                            @Override
                            public void run() {
                                if (crossword.getSelection().word == null) {
                                    crossword.ensureSelection();
                                }
                                crossword.moveRight();
                                view.refresh();
                                saved = false;
                                checkSolved();
                            }
                        });
                    }

                    @Override
                    public void onMistake() {
                        view.shakeWrongCells(Arrays.asList(crossword.getWrongCells()));
                    }

                    @Override
                    public void onLetterTapped(char ch) {
                        // '*' is a sentinel sent by onPuzzleSolved below. It types nothing and
                        // plays no sound, but it still clears saved and runs checkSolved.
                        if (ch != '*') {
                            FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.TAP);
                            if (crossword.getSelection().word == null) {
                                crossword.ensureSelection();
                            }
                            crossword.typeLetter(ch);
                            view.refresh();
                        }

                        saved = false;
                        checkSolved();
                    }

                    @Override
                    public void onCoinCollected() {
                        coinLabel.setText("" + AppConfig.playerStore.getCoins());
                    }

                    @Override
                    public void onNavKey(WordBoard.NavKey key) {
                        // LEFT and RIGHT ensure a selection first when no word is selected. BACK
                        // deletes directly, and UP only ensures a selection and redraws.
                        switch (key) {
                            case BACK:
                                crossword.deleteLetter();
                                view.refresh();
                                break;
                            case LEFT:
                                if (crossword.getSelection().word == null) {
                                    crossword.ensureSelection();
                                }
                                crossword.moveLeft();
                                view.refresh();
                                break;
                            case RIGHT:
                                if (crossword.getSelection().word == null) {
                                    crossword.ensureSelection();
                                }
                                crossword.moveRight();
                                view.refresh();
                                break;
                            case UP:
                                crossword.ensureSelection();
                                if (crossword.getSelection().word == null) {
                                    crossword.ensureSelection();
                                }
                                view.refresh();
                                break;
                            // MENU opens the same popup as the help button, with the simple-level
                            // flag.
                            case MENU:
                                view.showPopup(isLevelSimple);
                                break;
                        }
                    }
                });

                view.setListener(new CrosswordView.CrosswordListener() {
                    @Override
                    public void onPuzzleReset() {
                        board.updateDimming();
                    }

                    @Override
                    public void onPopupClosed() {
                        coinLabel.setText("" + AppConfig.playerStore.getCoins());
                    }

                    @Override
                    public void onPuzzleSolved() {
                        // A solve through the view's reveal sets revealUsed, then reuses the '*'
                        // tap path to mark the state unsaved and run the win check.
                        revealUsed = true;
                        board.getListener().onLetterTapped('*');
                    }

                    @Override
                    public void onWordsUpdated(String word, ArrayList<Integer> solved) {
                        // 当选中新词时: 将词和该词所有格子传递给WordBoard
                        board.loadWord(word, solved);
                        // On simple levels, each newly loaded word also dims the remaining letters
                        // on the board.
                        if (isLevelSimple) {
                            board.dimRemainingLetters(true);
                        }
                    }
                });
                view.refresh();
                // Vertical layout: a top bar 100 high, then the grid taking the free space, then
                // the board stretched across the width.
                Table boardLayout = new Table();
                Table topPanel = new Table();
                topPanel.setBackground(AppConfig.labelSkin.getDrawable("pixel-blue-middle"));

                Button menuBackButton = new ImageButton(AppConfig.labelSkin.get("navi-left", ImageButton.ImageButtonStyle.class));
                topPanel.add(menuBackButton).size(75, 80).left().pad(10);
                menuBackButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        goBack();
                    }
                });

                Table coin = new Table();
                coin.setBackground(AppConfig.labelSkin.getDrawable("CircleBackground"));
                Button starButton = new ImageButton(AppConfig.labelSkin.get("navi-star", ImageButton.ImageButtonStyle.class));
                coin.add(starButton).size(48).pad(5, 5, 5, 5);
                coinLabel = new Label("" + AppConfig.playerStore.getCoins(), AppConfig.labelSkin.get("orange", Label.LabelStyle.class));
                coin.add(coinLabel).expandX().fill().left().pad(5);

                Button helpButton = new ImageButton(AppConfig.labelSkin.get("navi-search", ImageButton.ImageButtonStyle.class));
                Button settingsButton = new ImageButton(AppConfig.labelSkin.get("settings-small", ImageButton.ImageButtonStyle.class));
                topPanel.add(settingsButton).size(75, 80).pad(10, 8, 10, 8);
                topPanel.add(helpButton).size(75, 80).pad(10, 8, 10, 8);
                // The coin box is 180 by 64, padded 70 on each side and pushed to the right end of
                // the bar.
                topPanel.add(coin).size(180, 64).padLeft(70).padRight(70).expandX().right();
                starButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Gdx.app.log("paly simple", "star");
                        super.clicked(event, x, y);
                    }
                });
                helpButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        Gdx.app.log("paly simple", "button help:isSimpleLevel=" + isLevelSimple);
                        view.showPopup(isLevelSimple);
                    }
                });

                settingsButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        replaceScreen(new SettingsScreen(getGame()));
                    }
                });
                boardLayout.add(topPanel).expandX().fillX().height(100).row();
                boardLayout.add(view).expand().fill().row();
                boardLayout.add(board).expandX().fill();
                root.add(boardLayout).expand().fill();
            } else {
                showCorruptMessage();
                return;
            }
            // Reached only after a successful build. Both failure paths return before this line,
            // leaving alreadySolved false and crossword unset.
            alreadySolved = crossword.getData().isSolved();
        } catch (IOException e) {
            e.printStackTrace();
            showCorruptMessage();
            return;
        }
        // Only the success path gets here. On failure, showCorruptMessage has already put root on
        // the stage.
        stage.addActor(root);
        root.setFillParent(true);
        showLevelTitle();
    }

    /**
     * Called after every edit. The solved flag makes the body run only on the first transition to
     * a solved grid.
     */
    private void checkSolved() {
        CrosswordData data = crossword.getData();
        if (data.isSolved() && !solved) {
            solved = true;
            Gdx.app.log("play", "win");
            try {
                // The solved grid is written only to an existing local file. An IOException is
                // printed, and the animation and dialogs still follow.
                if (localFile != null && localFile.exists() && crossword != null) {
                    Gdx.app.log("paly", "save:" + localFile);
                    PuzzleIO.save(crossword.getData(), localFile);
                    // A puzzle already solved at load is saved again but not finished a second
                    // time.
                    if (!alreadySolved) AppConfig.playerStore.finishCurrentLevel();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Input to the grid and board stops here, so no taps reach the model while the solved
            // animation and fades run.
            view.setTouchable(Touchable.disabled);
            board.setTouchable(Touchable.disabled);

            view.playSolvedAnimation(new Runnable() {
                @Override
                public void run() {
                    // NO_REVEAL leads to the standalone win dialog; every other reveal mode leads
                    // to the level-complete flow.
                    if (revealMode.equals(RevealMode.NO_REVEAL)) {
                        showWinDialog();
                    } else {
                        showWinFlow();
                    }
                }
            });
            // Both fades start together with the solved animation and last 2.5 seconds.
            view.addAction(Actions.fadeOut(2.5f));
            board.addAction(Actions.fadeOut(2.5f));
            localFile = fileHandle.file();
        }
    }

    /**
     * Runs only the first queued action and then discards all of them. It returns true if one ran,
     * so the caller can skip its default navigation.
     */
    private boolean runPendingAction(ArrayList<Runnable> pendingActions) {
        if (pendingActions.size() > 0) {
            pendingActions.get(0).run();
            pendingActions.clear();
            return true;
        }
        return false;
    }

    /**
     * A value of 45 from getPercentComplete is stored as a current percent of 0.45. saved is set
     * only after the write succeeds, so a failed or skipped save is tried again on the next hide
     * or pause.
     */
    private void saveProgress() {
        if (!alreadySolved) {
            try {
                if (localFile != null && localFile.exists() && crossword != null) {
                    Gdx.app.log("paly", "save:" + localFile);
                    AppConfig.playerStore.setCurrentPercent(crossword.getData().getPercentComplete() / 100.f);
                    PuzzleIO.save(crossword.getData(), localFile);
                    saved = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shown for unreadable or empty-grid puzzles. The Back button is the only action, and it
     * leaves through goBack.
     */
    private void showCorruptMessage() {
        Label label = new Label("It's awkward! This puzzle is corrupt.It may due to network connection issues or storage issues. Just try other puzzles in the list.", skin);
        label.setWrap(true);
        label.setAlignment(Align.center);
        TextButton backBtn = new TextButton("Back", skin);
        backBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });
        root.add(label).expand().fill().pad(30).row();
        root.add(backBtn).size(100, 35).pad(30);
        // The constructor returns before it adds root, so the message puts it on the stage.
        stage.addActor(root);
        root.setFillParent(true);
    }

    /**
     * Runs once per solve, after the solved animation, when the reveal mode is not NO_REVEAL. It
     * updates the player store and opens the level-complete popup, whose callbacks navigate away.
     */
    private void showWinFlow() {
        final ArrayList<Runnable> pendingActions = new ArrayList<Runnable>();

        // An empty listener replaces whatever player listener was set before.
        AppConfig.playerStore.setListener(new PlayerStore.PlayerListener() {
        });
        CrosswordGame.notifyCount(AppConfig.playerStore.getCurrentLevel());
        // Read before the report below clears revealUsed.
        final boolean coinSound = !alreadySolved && !revealUsed;
        // On a first solve, a solve that used a reveal reports the file as changed and clears
        // revealUsed, and an unaided solve reports it as removed. A puzzle already solved at load
        // reports nothing.
        if (!alreadySolved) {
            if (revealUsed) {
                revealUsed = false;
                AppConfig.playerStore.onFileChanged(fileHandle);
            } else {
                AppConfig.playerStore.onFileRemoved(fileHandle);
            }
        }
        final int levelIndex = AppConfig.playerStore.getCurrentLevel();
        final int chapterIndex = AppConfig.playerStore.getWorldIndex();
        int completed = AppConfig.playerStore.getUnlockedSize(chapterIndex);
        int completedTotal = PackProgress.countCompleted(chapterIndex);

        // False only on the last level or beyond. With totalLevels 100, level 99 shows the dance
        // and level 100 does not.
        final boolean showVictoryDance = levelIndex < AppConfig.totalLevels;
        FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.WIN);
        if (coinSound) {
            // The coin sound follows the win sound after 0.45 seconds, and only for a first-time
            // solve without a revealed letter.
            stage.addAction(Actions.delay(0.45f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.COIN);
                }
            })));
        }
        Popups.createLevelCompleteDialog(stage, view, AppConfig.playerStore.getLevelTitle(), 20, chapterIndex, completedTotal, completed, showVictoryDance, new Popups.LevelCompleteListener() {
            @Override
            public void onBackToMap() {
                // A queued action takes priority over returning to the level map.
                if (runPendingAction(pendingActions)) return;
                pushScreen(new LevelSelectScreen(getGame(), chapterIndex));
            }

            @Override
            public void onShare() {
                Animations.playEffect(stage);
            }

            @Override
            public void onNextLevel() {
                if (pendingActions.size() > 0) {
                    pendingActions.get(0).run();
                    pendingActions.clear();
                } else {
                    int currentLevelIndex = AppConfig.playerStore.getCurrentLevel();
                    // Below the last level, the next level index is pushed over this screen. At
                    // the last level, the level select of the current world is pushed instead.
                    if (currentLevelIndex < AppConfig.totalLevels) {
                        openLevel(PlayScreen.this, currentLevelIndex + 1, true);
                    } else {
                        pushScreen(new LevelSelectScreen(getGame(), AppConfig.playerStore.getWorldIndex()));
                    }
                }
                // Runs after either branch whenever the settings report disabled.
                if (!GameSettings.getInstance().isEnabled()) CrosswordGame.notifyReset();
            }
        });
    }


    /**
     * Win screen for NO_REVEAL puzzles. Both buttons close the dialog and go back; share plays the
     * stage effect first.
     */
    private void showWinDialog() {
        Table dialog = new Table();
        dialog.setBackground(AppConfig.labelSkin.getDrawable("dialog-green"));
        String title = crossword.getData().getTitle();
        Image star1 = new Image(AppConfig.labelSkin.getDrawable("star-orange"));
        Image star2 = new Image(AppConfig.labelSkin.getDrawable("star-orange"));
        Image star3 = new Image(AppConfig.labelSkin.getDrawable("star-orange"));
        Table stars = new Table();

        stars.add(star1).size(64).pad(16);
        stars.add(star2).size(96).pad(16);
        stars.add(star3).size(64).pad(16);
        Label congratulationsLabel = new Label("Congratulations!", AppConfig.labelSkin.get("my-title", Label.LabelStyle.class));
        congratulationsLabel.setAlignment(Align.center);
        Label congratulationsTextLabel = new Label(title + " completed!", AppConfig.labelSkin.get("white", Label.LabelStyle.class));
        congratulationsTextLabel.setWrap(true);
        Label homeLabel = new Label("Back to Home", AppConfig.labelSkin.get("white", Label.LabelStyle.class));
        Label shareYourResultLabel = new Label("Share your result", AppConfig.labelSkin.get("white", Label.LabelStyle.class));
        Button shareYourResultButton = new ImageButton(AppConfig.labelSkin.get("share-orange", ImageButton.ImageButtonStyle.class));
        Button clickToHome = new ImageButton(AppConfig.labelSkin.get("next-orange", ImageButton.ImageButtonStyle.class));
        Table buttonGroup = new Table();
        buttonGroup.add(homeLabel).width(500).pad(20);
        buttonGroup.add(clickToHome).size(70, 80).expandX().center().pad(20).row();

        buttonGroup.add(shareYourResultLabel).width(500).pad(20);
        buttonGroup.add(shareYourResultButton).size(70, 80).expandX().center().pad(20).row();

        dialog.add(stars).height(100).expandX().fillX().row();
        dialog.add(congratulationsLabel).expandX().fillX().row();
        dialog.add(congratulationsTextLabel).expandX().fillX().pad(20, 20, 0, 20).row();
        dialog.add(buttonGroup).expandX().fillX().row();

        clickToHome.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CLICK);
                dialog.remove();
                goBack();
            }
        });
        shareYourResultButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CLICK);
                Animations.playEffect(stage);
                dialog.remove();
                goBack();
            }
        });
        Popups.fitDialog(dialog, stage, 0.94f, 0.68f);
        Popups.showWinEffect(stage, view);
        stage.addActor(dialog);
        Popups.addBackdrop(stage);
        FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.WIN);
        // The dialog starts fully transparent and fades in over 1.2 seconds, after the backdrop
        // and win sound.
        dialog.setColor(1, 1, 1, 0);
        dialog.addAction(Actions.fadeIn(1.2f));
        // Here only a first solve that used a reveal is reported to the player store. An unaided
        // solve reports nothing in this path.
        if (!alreadySolved) {
            if (revealUsed) {
                revealUsed = false;
                AppConfig.playerStore.onFileChanged(fileHandle);
            }
        }
    }

    /**
     * Slides the level title in from the right while the game layout fades in underneath it.
     */
    private void showLevelTitle() {
        String title = AppConfig.playerStore.getLevelTitle();
        Label label = new Label(title, AppConfig.labelSkin.get("orange", Label.LabelStyle.class));
        Container<Label> container = new Container<Label>(label);
        container.setFillParent(true);
        stage.addActor(container);
        label.setFontScale(2.f);
        container.setScale(2.f);
        // With a stage 720 wide, width is -720, so the title starts at x 720 and moveBy brings it
        // back to 0 over one second with a bounce.
        float width = -stage.getWidth();
        container.setX(-width);
        // After arriving, the title stays for 2 seconds and then fades out over 1 second.
        container.addAction(Actions.sequence(Actions.moveBy(width, 0, 1, Interpolation.bounce), Actions.delay(2f,Actions.fadeOut(1f))));
        // Root starts invisible and fades in over 2 seconds, beginning 1 second in, so the grid
        // appears while the title settles.
        root.setColor(1,1,1,0);
        root.addAction(Actions.delay(1f,Actions.fadeIn(2f)));
    }
}
