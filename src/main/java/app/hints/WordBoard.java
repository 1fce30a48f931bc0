/*
 * Builds a word-puzzle board out of scene2d tables. A row of answer slots (10 cells, or a 14-cell
 * row scaled over it for longer words) sits above 14 letter tiles, which are split between a
 * letter row and a control row that also holds the menu and delete keys. loadWord fills the slots
 * with hint tiles and deals the word's missing letters plus random fillers as pooled tiles.
 * Tapping a tile toggles its checked state, and ButtonTapListener turns that into a move into the
 * first empty slot or back to the tile's home cell. The parallel lists letters and buttons,
 * indexed by word position, hold the board state that the tap, delete, judging and dimming code
 * all read; once no slot is empty the word is judged, running celebrate on a match or shake
 * otherwise, and both report to the BoardListener.
 */
package app.hints;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;

import app.AppConfig;
import app.crossword.FeedbackManager;
import app.crossword.ParticleEffects;
import app.screens.LevelSelectScreen;
import model.PlayerStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WordBoard extends Table {
	/**
	 * Source of filler letters; loadWord picks one character from it per filler, with an index in
	 * 0 to 25.
	 */
	private static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/**
	 * For each word position, the index of the cell in the active slot row that position occupies;
	 * loadWord fills it as start_pos + i, and the tap listener reads it to find where a placed
	 * tile should move.
	 */
	private ArrayList<Integer> slotIndices = new ArrayList<Integer>();
	/**
	 * A word fits the short row up to 10 letters and the long row up to 14, and letterRowSize +
	 * controlRowSize = 14 tiles are dealt per word.
	 */
	private final int shortRowSize = 10;
	private final int controlRowSize = 7;
	private final int letterRowSize = 7;
	private final int longRowSize = 14;
	/**
	 * Created in resetState after buttonStyle is set, since the pool's newObject reads that style.
	 */
	ButtonPool buttonPool;
	private String word;
	// same length as word, contains ? and letter characters only
	private ArrayList<Character> letters;
	// buttons equal to the characters of correct word,
	// same length as word
	private ArrayList<TextButton> buttons;

	/** Board slot row */
	private Image[] shortRowImages = new Image[shortRowSize];
	/**
	 * Thin underline images, one under each slot; showRow and loadWord toggle them so only the
	 * slots the word uses show a line.
	 */
	private Image[] longRowImages = new Image[longRowSize];
	private Table shortRow = new Table();
	private Table longRow = new Table();
	/**
	 * Cell 0 holds the menu key, cells 1 to 7 hold tiles and cell 8 the delete key; loadWord
	 * relies on this offset of one.
	 */
	private Table controlRow = new Table();
	private Table letterRow = new Table();

	/**
	 * Each tile and slot cell is 68 by 78 with 4 padding; the slot underline uses the same width
	 * with a height of 5.
	 */
	final float cellWidth = 68;
	final float cellHeight = 78;
	final float cellPad = 4;
	private BoardListener listener;
	// Set when the word on the board is formed right, cleared when the next word loads.
	private boolean celebrated;
	/**
	 * Idle is for loose tiles and match for hint tiles, and the delete key and shake use that
	 * color or touchability to tell them apart; wrong is the shake flash, correct the win pop, and
	 * dim is white at 30% alpha for tiles not in the word.
	 */
	TextButton.TextButtonStyle buttonStyle;
	Color idleColor;
	Color matchColor;
	Color wrongColor;
	Color correctColor;
	Color dimColor;

	/**
	 * Lays out the slot rows, letter row and control row, wires the key listeners, schedules the
	 * long-row overlay, shows the short row and only then resets state.
	 */
	public WordBoard(Skin skin, BoardListener listener) {
		this.listener = listener;
		final Button deleteButton;
		Button forwardButton;
		Button backButton;
		Button addButton;
		pad(5);
		Image board = new Image(AppConfig.labelSkin.getDrawable("pixel-blue-middle"));
		addActor(board);
		board.setFillParent(true);
		board.setTouchable(Touchable.disabled);
		// letter buttons at bottom
		buttonStyle = AppConfig.labelSkin.get("white", TextButton.TextButtonStyle.class);
		idleColor = AppConfig.labelSkin.getColor("blue-dark");
		matchColor = AppConfig.labelSkin.getColor("orange-main");
		wrongColor = AppConfig.labelSkin.getColor("red");
		correctColor = AppConfig.labelSkin.getColor("green");
		dimColor = new Color(1, 1, 1, 0.3f);

        // Each slot row is two table rows: empty 68x78 cells that receive tiles, then a 5-pixel
        // underline beneath each.
        for (int i = 0; i < shortRowSize; i++) {
            shortRow.add().size(cellWidth, cellHeight).pad(cellPad, cellPad, 0, cellPad);
        }
        shortRow.row();

        for (int i = 0; i < shortRowSize; i++) {
            Image slot = new Image(AppConfig.buttonSkin.getDrawable("white"));
            shortRow.add(slot).size(cellWidth, 5).pad(0, cellPad, cellPad, cellPad);
            shortRowImages[i] = slot;
        }

        for (int i = 0; i < longRowSize; i++) {
            longRow.add().size(cellWidth, cellHeight).pad(cellPad, cellPad, 0, cellPad);
        }
        longRow.row();

        for (int i = 0; i < longRowSize; i++) {
            Image slot = new Image(AppConfig.buttonSkin.getDrawable("white"));
            longRow.add(slot).size(cellWidth, 5).pad(0, cellPad, cellPad, cellPad);
            longRowImages[i] = slot;
        }

        for (int j = 0; j < letterRowSize; j++) {
            letterRow.add().size(cellWidth, cellHeight).pad(cellPad);
        }
        forwardButton = new Button(skin.get("forward", Button.ButtonStyle.class));
        backButton = new Button(skin.get("back", Button.ButtonStyle.class));
        addButton = new Button(skin.get("navi-add", Button.ButtonStyle.class));

		Button menuButton = new ImageButton(
				AppConfig.labelSkin.get("keyboard-menu", ImageButton.ImageButtonStyle.class));
		menuButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				listener.onNavKey(NavKey.MENU);
			}
		});
		controlRow.add(menuButton).left().size(cellHeight).expandX().pad(cellPad);
		for (int j = 0; j < controlRowSize; j++) {
			controlRow.add().size(cellWidth, cellHeight).pad(cellPad);
		}
		deleteButton = new ImageButton(
				AppConfig.labelSkin.get("keyboard-delete", ImageButton.ImageButtonStyle.class));
		// Removes one tile per tap. Walking from the last word position back, it takes the first
		// placed tile not in the match color, so hint tiles stay and the rightmost player tile
		// goes home; clearing letters and buttons at that index reopens the slot.
		deleteButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				pulse(deleteButton);
				for (int i = buttons.size() - 1; i >= 0; i--) {
					TextButton b = buttons.get(i);
					if (b != null&&!b.getColor().equals(matchColor)) {
						Cell cell = (Cell) b.getUserObject();
						if (cell != null) {							
							// The user object is the tile's home cell in the letter or control
							// row, set in loadWord. Unchecked, so the next tap places it again.
							resetButtonState(b);
							b.addAction(Actions.moveTo(cell.getActorX(), cell.getActorY(), 0.5f));
							letters.set(i,'?');
							buttons.set(i, null);
							
							break;
						}
					}
				}
			}
		});
		// The back, forward and add buttons report LEFT, RIGHT and UP; the menu button reports
		// MENU.
		backButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				listener.onNavKey(NavKey.LEFT);
			}
		});
		forwardButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				listener.onNavKey(NavKey.RIGHT);
			}
		});
		addButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				listener.onNavKey(NavKey.UP);
			}
		});
		controlRow.add(deleteButton).right().size(cellHeight).expandX().pad(cellPad);
		shortRow.center();
		letterRow.center();
		controlRow.center();
		add(shortRow).expandX().fillX().left().row();
		// Runs one second after construction, once layout has given the short row its bounds; the
		// long row is laid over them and scaled by 10/14, about 0.714, so 14 cells fill the width
		// of 10.
		addAction(Actions.delay(1, Actions.run(new Runnable() {
			public void run() {
				// overlay the long row on the short row, scaled down to its width
				longRow.setBounds(shortRow.getX(), shortRow.getY(), shortRow.getWidth(),
						shortRow.getHeight());
				longRow.center();
				longRow.setTransform(true);
				longRow.setOrigin(Align.center);
				longRow.setScale(shortRowSize / (float) longRowSize);
				addActor(longRow);
			}
		})));
		add(letterRow).expandX().fillX().left().row();
		add(controlRow).expandX().fillX().left().row();

		// Starts on the short row; loadWord picks the row for each word.
		showRow(false);

		resetState();
	}

	/**
	 * Squeezes a group to 88% for 0.04 s and springs it back over 0.08 s as tap feedback; other
	 * actors are skipped because setTransform exists only on Group.
	 */
	private static void pulse(Actor actor) {
		if (!(actor instanceof Group)) return;

		Group group = (Group) actor;
		group.setTransform(true);
		group.setOrigin(Align.center);
		group.addAction(Actions.sequence(Actions.scaleTo(0.88f, 0.88f, 0.04f, Interpolation.pow2Out), Actions.scaleTo(1f, 1f, 0.08f, Interpolation.swingOut)));
	}

	/**
	 * Makes the button's children untouchable so a hit inside the tile lands on the button itself
	 * rather than its label.
	 */
	private static void disableChildren(TextButton button) {
		for (Actor cell : button.getChildren()) {
			cell.setTouchable(Touchable.disabled);
		}
	}

	/**
	 * Clears in-flight moves, then unchecks with programmatic change events off, so the uncheck
	 * fires no ChangeEvent and the tap sound from addTapSound stays silent.
	 */
	private static void resetButtonState(TextButton button) {
		button.clearActions();
		button.setProgrammaticChangeEvents(false);
		button.setChecked(false);
		button.setProgrammaticChangeEvents(true);
	}

	/**
	 * Pops each placed tile green in turn, 0.07 s apart, and calls onSolved just after the last
	 * pop ends; then it awards coins shown by a rising badge. Example: five tiles give holdDelay =
	 * 5 × 0.07 + 0.22 = 0.57 s.
	 */
	private void celebrate() {
		// Once per word: a tile taken out and put back before the next word loads pays nothing.
		if (celebrated) return;
		celebrated = true;
		FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CORRECT);
		for (int i = 0; i < buttons.size(); i++) {
			final TextButton letter = buttons.get(i);
			if (letter == null) continue;
			letter.setTransform(true);
			letter.setOrigin(Align.center);
            letter.addAction(Actions.sequence(Actions.delay(i * .07f),
                    Actions.parallel(Actions.color(correctColor, .08f),
                            Actions.scaleTo(1.14f, 1.14f, .08f, Interpolation.pow2Out)),
                    Actions.scaleTo(1, 1, .14f, Interpolation.swingOut)));
		}

		float holdDelay = buttons.size() * .07f + .22f;
		addAction(Actions.delay(holdDelay, Actions.run(new Runnable() {
			public void run() {
				if(listener!=null)
					listener.onSolved();
			}
		})));
		final Table badge = LevelSelectScreen.createCoinBadge("+" + PlayerStore.getHintsPerLevel());
		badge.pack();
		badge.setTransform(true);
		badge.setOrigin(Align.center);
		badge.setScale(2.25f);
		Actor coin = badge.findActor("coin");
		if (coin != null) {
			coin.setColor(Color.GREEN);
		}
		// Without a stage the method ends here, before addBonusCoins, so no coins are added and no
		// badge shows, though onSolved is already scheduled.
		Stage stage = getStage();
		if (stage == null) {
			return;
		}
		badge.setPosition(stage.getWidth() * .5f, stage.getHeight() * .25f);
		badge.setVisible(false);
		AppConfig.playerStore.addBonusCoins();

		// After holdDelay the badge appears, plays the coin sound and burst, and reports
		// onCoinCollected. It then rises 200 over 2 s, rises 50 more while fading over 0.5 s, and
		// removes itself.
		badge.addAction(Actions.delay(holdDelay, Actions.sequence(Actions.visible(true),Actions.run(new Runnable() {
			@Override
			public void run() {
				FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.COIN);
				if(getStage()!=null){
					badge.layout();
					ParticleEffects.playCoinBurst(getStage(),badge);
				}
				if(listener!=null){
					listener.onCoinCollected();
				}
			}
		}),Actions.moveBy(0f, 200f, 2), Actions.parallel(Actions.moveBy(0f, 50f, .5f), Actions.fadeOut(.5f)), Actions.removeActor())));
		stage.addActor(badge);
	}

	/**
	 * Wobbles the active slot row by -10, +20, -16 and +6 pixels, which sum to zero so the row
	 * ends where it began, and flashes each placed tile red. Tiles stay in their slots; the player
	 * takes them out with taps or delete.
	 */
	private void shake() {
		FeedbackManager.getInstance().trigger(FeedbackManager.FeedbackEvent.WRONG);
		Table row = activeRow();
		row.setTransform(true);
		row.setOrigin(Align.center);
		row.addAction(Actions.sequence(Actions.moveBy(-10f, 0f, .04f),
								Actions.moveBy(20f, 0f, .04f),
								Actions.moveBy(-16f, 0f, .04f),
								Actions.moveBy(6f, 0f, .04f)));
		for (int i = 0; i < buttons.size(); i++) {
			final TextButton letter = buttons.get(i);
			if (letter == null) continue;
			// Hint tiles are untouchable, so they return to the match color and player tiles to
			// idle; the -4, +8, -4 wiggle also nets zero.
			Color baseColor = letter.isTouchable() ? idleColor : matchColor;
			letter.setTransform(true);
			letter.setOrigin(Align.center);
			letter.addAction(Actions.sequence(Actions.color(wrongColor, .06f),
									Actions.parallel(Actions.color(baseColor, .22f),
											Actions.sequence(Actions.moveBy(-4f, 0f, .03f),
													Actions.moveBy(8f, 0f, .03f),
													Actions.moveBy(-4f, 0f, .03f)))));
		}
		if(listener!=null){
			listener.onMistake();
		}
	}

	/**
	 * With word "" and empty lists, findEmptySlot sees no slots before the first loadWord; the
	 * pool starts with room for 26 freed tiles.
	 */
	private void resetState() {
		buttons = new ArrayList<TextButton>();
		word = "";
		letters = new ArrayList<Character>();
		buttonPool = new ButtonPool(26);
	}

	/**
	 * Compares position by position, so letters must be no longer than word; the tap listener
	 * calls this only once no '?' is left.
	 */
	private boolean isWordComplete() {
		for (int i = 0; i < letters.size(); i++) {
			if (!(letters.get(i) == word.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows one slot row and hides the other together with its underlines; loadWord then hides the
	 * unused underlines of the shown row.
	 */
	private void showRow(boolean long_row) {

		if (long_row) {
			longRow.setVisible(true);shortRow.setVisible(false);
			for (Image s : longRowImages) {
				s.setVisible(true);
			}
			for (Image s : shortRowImages) {
				s.setVisible(false);
			}
		} else {
			longRow.setVisible(false);
			shortRow.setVisible(true);
			for (Image s : longRowImages) {
				s.setVisible(false);
			}
			for (Image s : shortRowImages) {
				s.setVisible(true);
			}
		}
	}

	/**
	 * Plays the tap sound on each change of checked state of an enabled tile; resetButtonState
	 * suppresses the event, so programmatic unchecks stay silent.
	 */
	private static void addTapSound(final TextButton button) {
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (!button.isDisabled())
					FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.TAP);
			}
		});
	}

	/**
	 * Each new tile gets the white style, the tap listener and the tap sound once, so reused tiles
	 * keep those listeners and reset only unchecks them.
	 */
	public class ButtonPool extends Pool<TextButton> {

		public ButtonPool(int initialCapacity) {
			super(initialCapacity);
		}

		@Override
		protected TextButton newObject() {
			TextButton b = new TextButton("A", buttonStyle);
			disableChildren(b);
			b.addListener(new ButtonTapListener());
			addTapSound(b);
			return b;

		}

		/** Resets a button before it goes back to the pool */
		protected void resetButton(TextButton button) {
			resetButtonState(button);
		}

		@Override
		protected void reset(TextButton object) {
			resetButton(object);
		}
	}

	/**
	 * Runs after Button's own click listener, added earlier in its constructor, has flipped the
	 * checked state; checked means the player just picked the tile, and unchecked means they took
	 * it back.
	 */
	public class ButtonTapListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			TextButton b = (TextButton) event.getListenerActor();
			pulse(b);
			if (!b.isChecked()) {
				// The tile moves back to its home cell, stored as its user object by loadWord, and
				// every word position holding it is cleared to '?'.
				Cell cell = (Cell) b.getUserObject();
				b.addAction(Actions.moveTo(cell.getActorX(), cell.getActorY(), 0.5f));
				for (int i = 0; i < buttons.size(); i++) {
					if (buttons.get(i) == b) {
						letters.set(i,'?');
						buttons.set(i, null);
					}
				}
			} else {
				// The tile fills the first empty position. Example: a 5-letter word on the short
				// row starts at cell 2, so position 3 maps to cell 5; that cell's position is
				// converted to stage and then to the tile's parent coordinates, since the tile
				// stays a child of its home row and only moves visually.
				int index = findEmptySlot();
				if (index != -1) {
					int nextLetterIndex = slotIndices.get(index);
					if (nextLetterIndex == -1) {
						Gdx.app.error("bug", "nextLetterIndex=" + index + "," + slotIndices.toString());
					}
					Cell cell = activeRow().getCells().get(nextLetterIndex);
					Vector2 p = new Vector2(cell.getActorX(), cell.getActorY());
					activeRow().localToStageCoordinates(p);
					b.getParent().stageToLocalCoordinates(p);
					b.addAction(Actions.moveTo(p.x, p.y, 0.5f));
					letters.set(index, b.getText().charAt(0));
					buttons.set(index, b);
				} else {
					// A full board takes no more tiles: this one stays home, unchecked, and the
					// board, unchanged, is not judged again.
					resetButtonState(b);
					return;
				}
			}
			// Judged only when the last slot fills; taking a tile out leaves a '?', so nothing is
			// judged then.
			if (findEmptySlot() == -1) {
				if (isWordComplete()) {
					Gdx.app.error("key", "correct!");
					celebrate();

				} else {
					shake();
					Gdx.app.error("key", "wrong!" + letters.toString() + ":" + word);
				}
			}
		}
	}

	/**
	 * Returns the first word position still marked '?', or -1 when none is left, which includes a
	 * board with no word loaded.
	 */
	private int findEmptySlot() {
		for (int i = 0; i < letters.size(); i++) {
			if (letters.get(i) == '?') {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reuses a pooled tile, relabels it and makes it touchable and unchecked; callers set its
	 * color, bounds and cell.
	 */
	private TextButton obtainLetterButton(Character c) {
		String letter = "" + c;
		TextButton b = buttonPool.obtain();
		b.setText(letter);
		b.setTouchable(Touchable.enabled);
		disableChildren(b);
		resetButtonState(b);
		return b;
	}

	/**
	 * The long row is active only while visible, so showRow decides which row taps and shake
	 * target.
	 */
	private Table activeRow() {
		return (longRow.isVisible() ? longRow : shortRow);
	}

	private int slotCount(boolean long_row) {
		return (long_row ? longRowSize : shortRowSize);
	}

	private Image[] imagesFor(boolean long_row) {
		return (long_row ? longRowImages : shortRowImages);
	}

	private Table rowFor(boolean long_row) {
		return (long_row ? longRow : shortRow);
	}

	/** Dims the letter buttons that are not part of the word */
	public void updateDimming(){
		dimRemainingLetters(false);
	}
	/**
	 * Collects every tile in the letter and control rows, placed ones included since they stay
	 * children of those rows. For each letter of the word it strikes off the first tile with that
	 * letter, one per occurrence; the rest are dimmed, and made untouchable when disable is true.
	 * Example: BOOK strikes off one B, two O and one K.
	 */
	public void dimRemainingLetters(boolean disable) {
		List<TextButton> boards = new ArrayList<TextButton>();
		for (int i = 0; i < letterRow.getChildren().size; i++) {
			Actor c = letterRow.getChild(i);

			if (c != null && (c instanceof TextButton)) {
				boards.add((TextButton) c);
			}
		}
		for (int i = 0; i < controlRow.getChildren().size; i++) {
			Actor c = controlRow.getChild(i);
			if (c != null && (c instanceof TextButton)) {
				boards.add((TextButton) c);
			}
		}
		for (int j = 0; j < word.length(); j++) {

			char c = word.charAt(j);
			int k = 0;int index = -1;
			for (k = 0; k < boards.size(); k++) {
				if (boards.get(k).getText().charAt(0) == c) {
					index = k;
					break;
				}
			}

			if (index != -1) {
				boards.remove(index);
			}
		}
		for (TextButton b : boards) {
			b.setColor(dimColor);
			if(disable)b.setTouchable(Touchable.disabled);
		}
	}
	/**
	 * onNavKey comes from the keys, onSolved and onCoinCollected from celebrate, onMistake from
	 * shake, and onLetterTapped only from LetterTapListener.
	 */
	public static interface BoardListener {
		public void onLetterTapped(char letter);
		public void onNavKey(NavKey navKey);
		public void onSolved();
		public void onMistake();
		public void onCoinCollected();
	}

	public BoardListener getListener() {
		
		return listener;
	}

	public static enum NavKey {
		/**
		 * Keyboard directions LEFT,RIGHT,UP,DOWN and additional icons
		 * BACK, MENU
		 */
		LEFT, RIGHT, UP, DOWN, BACK, MENU
	}

	/** Fill word board with word */
	public void loadWord(String word, ArrayList<Integer> hints) {
		Gdx.app.error("fill", word+hints.toString());
		// The previous word's placed and hint tiles go back to the pool before the lists are
		// cleared.
		if (this.word != null && buttons != null)
			for (int i = 0; i < buttons.size(); i++) {
				if (buttons.get(i) != null)
					buttonPool.free(buttons.get(i));

			}
		// Words longer than 10 letters use the 14-slot row.
		final boolean longRowSelected = (word.length() > shortRowSize);
		showRow(longRowSelected);
		this.word = word;
		celebrated = false;
		letters.clear();
		buttons.clear();

		// Empties the slot cells of the chosen row and the tile cells of the letter and control
		// rows so the new tiles can take them.
		for (int i = 0; i < slotCount(longRowSelected); i++) {
			Actor c1 = rowFor(longRowSelected).getCells().get(i).getActor();
			if (c1 != null)
				c1.remove();
		}
		for (Cell c : letterRow.getCells()) {
			Actor c1 = c.getActor();
			if (c1 != null)
				c1.remove();
		}
		// the first control cell holds the menu button
		for (int i = 0; i < controlRowSize; i++) {
			Actor c1 = controlRow.getCells().get(i + 1).getActor();
			if (c1 != null)
				c1.remove();
		}

		for (int i = 0; i < word.length(); i++) {
			TextButton b = obtainLetterButton(word.charAt(i));
			Gdx.app.error("fill",word.charAt(i) + ":" + b.getText());
			// Hinted positions keep their tile in the match color with the letter already filled;
			// the others get '?' and a null entry.
			if (hints.contains(i)) {
				b.setColor(matchColor);
				letters.add(word.charAt(i));
				buttons.add(b);
			} else {
				b.setColor(idleColor);
				letters.add('?');
				buttons.add(null);
			}
		}
		slotIndices.clear();
		// Centers the word: a 5-letter word on the 10-slot row gives (10 - 5) / 2 = 2 and uses
		// cells 2 to 6, and a 12-letter word on the 14-slot row starts at 1.
		int start_pos = (slotCount(longRowSelected) - word.length()) / 2;

		for (int i = 0; i < word.length(); i++) {

			if (hints.contains(i)) {
				TextButton b = buttons.get(i);
				// Hint tiles sit in their slots untouchable, so taps do not move them.
				b.setTouchable(Touchable.disabled);
				b.setBounds(0, 0, cellWidth, cellHeight);

				rowFor(longRowSelected).getCells().get(start_pos + i).setActor(b);
			}

			slotIndices.add(start_pos + i);
		}
		// Underlines show only under the slots the word uses.
		for (int i = 0; i < slotCount(longRowSelected); i++) {
			if (slotIndices.contains(i)) {
				imagesFor(longRowSelected)[i].setVisible(true);
			} else {
				imagesFor(longRowSelected)[i].setVisible(false);
			}
		}
		// generate random letters for remaining columns

		ArrayList<Character> lettersList = new ArrayList<Character>();

		for (int i = 0; i < word.length(); i++) {
			if (!hints.contains(i)) {

				lettersList.add(word.charAt(i));
			}
		}

		// Tops the missing letters up to 14 tiles with random fillers. Example: a 5-letter word
		// with one hint leaves 4 letters and adds 10 fillers, and the shuffle spreads them over
		// both rows.
		int additional_needed = letterRowSize + controlRowSize - lettersList.size();
		for (int i = 0; i < additional_needed; i++)
			lettersList.add(ALPHABET.charAt(MathUtils.random(0, 25)));
		Collections.shuffle(lettersList);

		// fill in letter row

		for (int i = 0; i < letterRowSize; i++) {

			// The first 7 shuffled letters fill the letter row; each tile's user object is its
			// home cell, where the tap and delete handlers send it back.
			TextButton b = obtainLetterButton(lettersList.get(i));
			b.setDisabled(false);
			b.setColor(idleColor);
			b.setBounds(0, 0, cellWidth, cellHeight);
			letterRow.getCells().get(i).setActor(b);
			b.setChecked(false);
			b.setUserObject(letterRow.getCells().get(i));
		}

		for (int i = 0; i < controlRowSize; i++) {

			// The next 7 fill control cells 1 to 7, between the menu and delete keys.
			TextButton b = obtainLetterButton(lettersList.get(i + letterRowSize));
			b.setDisabled(false);
			b.setColor(idleColor);
			b.setBounds(0, 0, cellWidth, cellHeight);
			controlRow.getCells().get(i + 1).setActor(b);
			
			b.setChecked(false);
			b.setUserObject(controlRow.getCells().get(i + 1));
		}

	}

	/**
	 * Reports the tapped tile's letter to the listener without moving the tile.
	 */
	public class LetterTapListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			TextButton b = (TextButton) event.getListenerActor();
			listener.onLetterTapped(b.getText().charAt(0));
		}
	}

}
