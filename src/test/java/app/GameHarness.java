/*
 * One desktop game window, shared by every test, that tests drive as a player would. start() wipes
 * the test home's preferences and game folder, launches the game on a daemon thread and waits for
 * the first main menu, recording the screens on the way. Every read or change of game state goes
 * through call() or run(), which queue the step between two frames and block for its result. The
 * screen and actor helpers (stage(), actors(), byText(), icons(), freeTiles()...) therefore expect
 * to run on the render thread. Taps go through the stage's own hit test and touch events, and
 * level play reads the answers from the bundled puzzle file.
 */
package app;

import app.desktop.DesktopLauncher;
import app.grid.Crossword;
import app.grid.CrosswordData;
import app.grid.MoveStrategy;
import app.hints.WordBoard;
import app.io.PuzzleIO;
import app.screens.BaseScreen;
import app.screens.RateScreen;
import app.screens2.MainMenuScreen;
import host.DesktopHost;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The one real game window every test shares: started once through the desktop launcher, driven
 * on its render thread, its actors found by text, name or style and tapped where a player taps.
 */
public final class GameHarness {

    /** Screens shown from the start until the first main menu, in order. */
    public static final List<String> screensSeen = new ArrayList<String>();
    /** Texts of the first main menu, as a new player sees it. */
    public static final List<String> firstMenuTexts = new ArrayList<String>();
    /** Sounds the game loaded ("load tap.mp3") and played ("play tap.mp3") while spied on. */
    public static final List<String> audioLog = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set once start() has captured the game's render thread; it also tells start() whether the
     * game is already running.
     */
    private static volatile Thread renderThread;
    /**
     * The uncaught error of the game thread, if any, reported as the cause when startup or a step
     * times out.
     */
    private static volatile Throwable died;
    /**
     * The backend Audio saved by spyAudio() and put back by restoreAudio().
     */
    private static Audio realAudio;

    /**
     * Synchronized and idempotent, so any number of test classes can call it and share one game.
     */
    public static synchronized void start() {
        if (renderThread != null) return;
        // Deleting the files below is only allowed under the test home: the assertion fails for
        // any other user.home.
        File home = new File(System.getProperty("user.home"));
        // Maven's surefire points user.home at target/home; a player's own data is never wiped.
        assertTrue(home.getPath().endsWith("target" + File.separator + "home"), "user.home is " + home);
        // Removing stored preferences and game files first makes every run start as a first-time
        // player.
        deleteTree(new File(home, ".prefs"));
        deleteTree(new File(home, "crosswordeasy"));
        // DesktopLauncher.main blocks for the life of the window, so it gets its own daemon thread
        // that does not keep the JVM alive after the tests.
        Thread thread = new Thread(() -> DesktopLauncher.main(new String[0]), "game");
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler((t, e) -> died = e);
        thread.start();
        long end = System.currentTimeMillis() + 60000;
        // Polls until the game object exists, failing after 60 s or as soon as the game thread
        // dies.
        while (CrosswordGame.instance == null) {
            if (died != null || System.currentTimeMillis() > end) throw new AssertionError("the game did not start", died);
            sleep(20);
        }
        // Learned by running Thread::currentThread as a posted step, so call() can later tell
        // whether it is already on the render thread.
        renderThread = call(Thread::currentThread);
        // Polled once per step: a screen name is appended only when it differs from the last one,
        // so loading, loading, menu gives two entries; the menu's texts are captured on the first
        // poll that finds it.
        waitUntil(() -> {
            String name = game().getScreen() == null ? "none" : game().getScreen().getClass().getSimpleName();
            if (screensSeen.isEmpty() || !screensSeen.get(screensSeen.size() - 1).equals(name)) screensSeen.add(name);
            if (!(game().getScreen() instanceof MainMenuScreen)) return false;
            for (Actor a : actors()) if (text(a) != null) firstMenuTexts.add(text(a));
            return true;
        }, 60, "the main menu after loading");
    }

    // ---- the render thread

    /** Runs the step on the render thread between two frames and returns its result. */
    public static <T> T call(Callable<T> step) {
        // On the render thread the step runs inline: posting it and waiting would block the very
        // thread that has to run it.
        if (Thread.currentThread() == renderThread) {
            try {
                return step.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        CompletableFuture<T> result = new CompletableFuture<T>();
        // Any Throwable, assertion errors included, is carried back to the waiting test thread
        // through the future.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(step.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            // Errors and runtime exceptions from the step are rethrown as they are, so a failed
            // assertion inside a step fails the test with its own message; a timeout reports the
            // game thread's death if there was one.
            return result.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new AssertionError("the render thread did not run the step", died != null ? died : e);
        }
    }

    public static void run(Runnable step) {
        call(() -> {
            step.run();
            return null;
        });
    }

    /** Lets n frames be drawn. */
    public static void frames(int n) {
        // Each empty step waits for one pass of the render loop, so n calls let n frames go by.
        for (int i = 0; i < n; i++) run(() -> { });
    }

    /** Lets the given time of frames pass, for timed animations. */
    public static void pass(double seconds) {
        // Real time is slept because animations advance by the frame delta; the extra frame
        // applies what elapsed.
        sleep((long) (seconds * 1000));
        frames(1);
    }

    public static void waitUntil(Callable<Boolean> condition, double seconds, String what) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // Each check runs on the render thread; on timeout the failure lists the texts then on
        // screen.
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; texts: " + call(GameHarness::texts));
            sleep(20);
        }
    }

    // ---- screens and actors (render thread)

    public static CrosswordGame game() {
        return CrosswordGame.instance;
    }

    public static Object screen() {
        return call(() -> game().getScreen());
    }

    public static Stage stage() {
        // Render thread only; any screen shown through these helpers must extend BaseScreen.
        return ((BaseScreen) game().getScreen()).getStage();
    }

    public static List<String> hooks() {
        // A copy of the host's received list, taken on the render thread, so a test can compare
        // sizes before and after an action.
        return call(() -> new ArrayList<String>(((DesktopHost) CrosswordGame.listener).received));
    }

    /** Opens a new main menu, as after a restart; a rate prompt it opens is left with its back key. */
    public static MainMenuScreen home() {
        showNewMenu();
        // A new main menu can open the rate prompt; tapping its back arrow returns to the menu so
        // callers always get a MainMenuScreen.
        if (screen() instanceof RateScreen) tapIcon("navi-left");
        return call(() -> (MainMenuScreen) game().getScreen());
    }

    public static void showNewMenu() {
        run(() -> game().setScreen(new MainMenuScreen(game())));
        // Two frames let the new screen lay out its actors before anything is looked up.
        frames(2);
    }

    public static List<Actor> actors() {
        // Every actor on the current stage, the root included, in depth-first order with parents
        // before their children.
        List<Actor> out = new ArrayList<Actor>();
        collect(stage().getRoot(), out);
        return out;
    }

    private static void collect(Actor actor, List<Actor> out) {
        out.add(actor);
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) collect(child, out);
        }
    }

    public static String text(Actor a) {
        // Only labels and the two text button types carry text here; every other actor gives null.
        if (a instanceof Label) return ((Label) a).getText().toString();
        if (a instanceof TextButton) return ((TextButton) a).getText().toString();
        if (a instanceof ImageTextButton) return ((ImageTextButton) a).getText().toString();
        return null;
    }

    public static List<String> texts() {
        List<String> out = new ArrayList<String>();
        // Empty texts are dropped, so unlabelled buttons do not crowd failure messages.
        for (Actor a : actors()) if (text(a) != null && !text(a).isEmpty()) out.add(text(a));
        return out;
    }

    public static boolean shows(String text) {
        return call(() -> texts().contains(text));
    }

    public static <T extends Actor> List<T> all(Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (Actor a : actors()) if (type.isInstance(a)) out.add(type.cast(a));
        return out;
    }

    public static Actor byText(String text) {
        // The first actor in traversal order with exactly this text; tests that need another match
        // filter actors() themselves.
        for (Actor a : actors()) if (text.equals(text(a))) return a;
        throw new AssertionError("no \"" + text + "\" on " + game().getScreen() + "; texts: " + texts());
    }

    public static List<ImageButton> icons(String style) {
        // Buttons are matched by the identity of the skin style object, so only buttons built from
        // this named style are found.
        ImageButton.ImageButtonStyle wanted = AppConfig.labelSkin.get(style, ImageButton.ImageButtonStyle.class);
        List<ImageButton> out = new ArrayList<ImageButton>();
        for (ImageButton b : all(ImageButton.class)) if (b.getStyle() == wanted) out.add(b);
        return out;
    }

    // ---- taps

    /** Taps the centre of the actor through the stage, asserting the tap lands on it. */
    public static void touch(Actor a) {
        Stage stage = a.getStage();
        // The actor's centre is taken through stage coordinates to screen coordinates, the space
        // Stage.touchDown expects.
        Vector2 screen = stage.stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
        int x = Math.round(screen.x), y = Math.round(screen.y);
        // Rounded to whole pixels, the point is mapped back to the stage so the hit test checks
        // the very spot the touch will use.
        Vector2 at = stage.screenToStageCoordinates(new Vector2(x, y));
        Actor hit = stage.hit(at.x, at.y, true);
        // A tap hidden behind another actor, or outside the viewport, fails here instead of
        // silently touching something else.
        assertTrue(hit != null && hit.isDescendantOf(a), "a tap on " + a + " lands on " + hit);
        stage.touchDown(x, y, 0, Input.Buttons.LEFT);
        stage.touchUp(x, y, 0, Input.Buttons.LEFT);
    }

    /** Scrolls the actor into view when it sits in a scroll pane, then taps it. */
    public static void tap(Callable<Actor> find) {
        // One frame first lets pending layout settle before the actor's position is read.
        frames(1);
        run(() -> {
            Actor a = call(find);
            // Each ScrollPane ancestor is scrolled so the actor's bounds are visible;
            // updateVisualScroll jumps there at once instead of animating.
            for (Actor p = a.getParent(); p != null; p = p.getParent()) {
                if (p instanceof ScrollPane) {
                    ScrollPane pane = (ScrollPane) p;
                    Vector2 v = a.localToAscendantCoordinates(pane.getActor(), new Vector2());
                    pane.scrollTo(v.x, v.y, a.getWidth(), a.getHeight());
                    pane.updateVisualScroll();
                }
            }
        });
        // The actor is searched again after two frames, since the scroll and layout can change
        // what find returns.
        frames(2);
        run(() -> touch(call(find)));
        frames(1);
    }

    public static void tap(String text) {
        tap(() -> byText(text));
    }

    public static void tapIcon(String style) {
        // Taps the first button in traversal order that uses the style.
        tap(() -> icons(style).get(0));
    }

    // ---- playing a level

    /** The word the clue bar shows: its cells and its answer, read from the level's bundled file. */
    public static final class Word {
        public final String answer;
        /**
         * All cells of the word in order, so cells.get(i) holds answer.charAt(i).
         */
        public final List<Crossword.Position> cells;

        Word(String answer, List<Crossword.Position> cells) {
            this.answer = answer;
            this.cells = cells;
        }
    }

    public static CrosswordData answerKey(int level) {
        // Render thread only, as Gdx.files is read; the level number picks the bundled file
        // "pack/easy-N.puz".
        FileHandle file = Gdx.files.internal("pack/easy-" + level + ".puz");
        try (DataInputStream in = new DataInputStream(file.read())) {
            return PuzzleIO.read(in);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String clueText() {
        for (Actor a : actors()) {
            String t = text(a);
            // The clue bar is recognised by its "(Across) " or "(Down) " prefix, the first such
            // label found.
            if (a instanceof Label && t != null && (t.startsWith("(Across) ") || t.startsWith("(Down) "))) return t;
        }
        throw new AssertionError("no clue bar; texts: " + texts());
    }

    public static Word selectedWord() {
        String clue = clueText();
        boolean across = clue.startsWith("(Across)");
        // The number sits between ") " and the first '.', so "(Down) 7. Sea bird" gives 7.
        int number = Integer.parseInt(clue.substring(clue.indexOf(')') + 2, clue.indexOf('.')));
        CrosswordData key = answerKey(AppConfig.playerStore.getCurrentLevel());
        // A fresh Crossword over the answer key selects the same clue as the screen, so its
        // selection holds the correct letters whatever the player typed.
        Crossword crossword = new Crossword(key, 0, MoveStrategy.NEXT_CLUE);
        Integer[] numbers = across ? key.getAcrossNumbers() : key.getDownNumbers();
        // The clue number is turned into its position in the across or down list, e.g. number 3 in
        // across numbers {1, 3} is index 1.
        crossword.selectWordIndex(Arrays.asList(numbers).indexOf(number), across);
        return new Word(crossword.getSelection().word, Arrays.asList(crossword.getWords()));
    }

    /** The letter a grid cell shows, ' ' when empty. */
    public static char cellLetter(Crossword.Position p) {
        // Grid cells are TextButtons named "row_col"; the text needs at least one character, a
        // space standing for an empty cell.
        return ((TextButton) stage().getRoot().findActor(p.row + "_" + p.col)).getText().charAt(0);
    }

    /** Positions in the word whose cells do not show the answer yet. */
    public static List<Integer> missing(Word word) {
        List<Integer> out = new ArrayList<Integer>();
        for (int i = 0; i < word.answer.length(); i++) {
            // Compares each cell with the answer at the same index; a wrong letter counts as
            // missing as well as a blank.
            if (cellLetter(word.cells.get(i)) != word.answer.charAt(i)) out.add(i);
        }
        return out;
    }

    /** The board's letter tiles at home, free to be tapped into the word's slots. */
    public static List<TextButton> freeTiles() {
        List<TextButton> out = new ArrayList<TextButton>();
        for (TextButton b : all(TextButton.class)) {
            // A tile counts as free when it sits inside the first word board, is touchable and
            // unchecked, and its user object is the table cell that still holds it, that is, it is
            // in its home slot.
            if (b.isDescendantOf(all(WordBoard.class).get(0)) && b.isTouchable() && !b.isChecked()
                    && b.getUserObject() instanceof Cell && ((Cell) b.getUserObject()).getActor() == b) {
                out.add(b);
            }
        }
        return out;
    }

    /** Taps the tiles of the given letters, in order, and returns them. */
    public static List<TextButton> tapTiles(String letters) {
        // Render thread only, since touch() sends events straight to the stage.
        List<TextButton> free = freeTiles();
        List<TextButton> tapped = new ArrayList<TextButton>();
        for (char c : letters.toCharArray()) {
            TextButton tile = null;
            // When several free tiles show the letter, the last one wins; removing the chosen tile
            // lets a repeated letter such as "ee" take two different tiles.
            for (TextButton b : free) if (b.getText().charAt(0) == c) tile = b;
            if (tile == null) fail("no free tile " + c + " on the board");
            free.remove(tile);
            tapped.add(tile);
            touch(tile);
        }
        return tapped;
    }

    /** Forms the selected word on the board: taps the tiles of its missing letters, in order. */
    public static Word formWord() {
        Word word = selectedWord();
        StringBuilder letters = new StringBuilder();
        // Only letters whose cells are wrong or blank are tapped, in word order: with answer "CAT"
        // and the A already shown, "CT" is tapped.
        for (int i : missing(word)) letters.append(word.answer.charAt(i));
        tapTiles(letters.toString());
        return word;
    }

    // ---- sounds

    /** Puts a recorder between the game and the audio backend (render thread). */
    public static void spyAudio() {
        // Render thread only; the game's later newSound calls go through the recording proxy until
        // restoreAudio() runs.
        audioLog.clear();
        realAudio = Gdx.audio;
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class[]{Audio.class}, (p, m, args) -> {
            // Every Audio call is forwarded to the backend first; only sounds are wrapped, so
            // music and devices pass through untouched.
            Object result = invoke(realAudio, m, args);
            if (!m.getName().equals("newSound")) return result;
            String name = ((FileHandle) args[0]).name();
            audioLog.add("load " + name);
            return Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class[]{Sound.class}, (p2, m2, args2) -> {
                // Any play overload is logged under the file's name before being forwarded to the
                // real sound.
                if (m2.getName().equals("play")) audioLog.add("play " + name);
                return invoke(result, m2, args2);
            });
        });
    }

    public static void restoreAudio() {
        if (realAudio != null) Gdx.audio = realAudio;
    }

    /**
     * Unwraps reflection's InvocationTargetException so the proxies throw the backend's own
     * exception.
     */
    private static Object invoke(Object target, java.lang.reflect.Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // ---- files

    public static void deleteTree(File dir) {
        if (!dir.exists()) return;
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            // Reverse ordering puts every path after its children, e.g. "a/b/c" before "a/b", so
            // each folder is empty by the time it is deleted.
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt aborts the test instead of being swallowed.
            throw new RuntimeException(e);
        }
    }
}
