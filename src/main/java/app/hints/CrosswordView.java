/*
 * Builds a scene2d table that shows a crossword grid of text buttons above a clue bar with
 * previous and next arrows, and keeps it in step with the Crossword model. Taps on cells, the clue
 * label or the arrows change the model's selection, and most of them then call refresh, which runs
 * rebuild to recreate every cell actor from the model and re-render the clue. Each rebuild refills
 * buttonsByCell and cellTables, and the animation methods (solved pop, path highlight, shake,
 * scatter and return) act on the actors stored there. showPopup opens a HintDialog whose callbacks
 * reveal letters or the whole puzzle, switch to the result screen, or forward events to the
 * CrosswordListener set through setListener.
 */
package app.hints;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.AppConfig;
import app.CrosswordGame;
import app.settings.GameSettings;
import app.crossword.ParticleEffects;
import app.grid.CellState;
import app.grid.Crossword;
import app.screens.BaseScreen;
import app.screens.ResultScreen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class CrosswordView extends Table {
    /**
     * Static, so every instance shares it. rebuild sets it to 32 scaled by the screen shape: on
     * 1080x1920, 32 / (768/1080) * (1280/1920) = 45 * 0.667 = 30. The other layout branch and the
     * delayed scroll use it as the row height.
     */
    private static float cellSize = 30f;

    // Colors used for live/playback animations.
    private static final Color correctColor = new Color(0.45f, 1f, 0.55f, 1f);
    /**
     * highlightColor tints cells in playSolvedAnimation, wrongColor in shakeWrongCells, and
     * correctColor in highlightCells; each animation then fades back to white.
     */
    private static final Color highlightColor = new Color(1f, 0.92f, 0.35f, 1f);
    private static final Color wrongColor = new Color(1f, 0.35f, 0.35f, 1f);
    private Crossword crossword;
    private CrosswordListener listener;
    private Skin skin;
    /**
     * Keyed by Position(col, row), exactly as rebuild builds it with Position(j, i). Each value is
     * that cell's TextButton. The cell click handler looks up every position from getWords here,
     * so each of those positions must belong to a non-block cell.
     */
    private HashMap<Crossword.Position, Actor> buttonsByCell = new HashMap<Crossword.Position, Actor>();
    private float numberFontScale = 1f;
    private float letterFontScale = 1f;
    /**
     * The constructor sets cellWidth to 315 / size, and rebuild overwrites both cellWidth and
     * cellHeight from the screen size.
     */
    private float cellWidth = 21f;
    private float cellHeight = 21f;
    private Table grid;
    private Label clueLabel;
    private Color defaultCellColor;
    private Color selectedCellColor;
    private ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * scatterCells fills this in the iteration order of buttonsByCell.values(). moveCellsToStart
     * reads it back in that same order, and it only works while the map is unchanged.
     */
    private ArrayList<Vector2> startPositions = new ArrayList<Vector2>();
    private RevealMode popupStyle;
    private ScrollPane scrollPane;
    /**
     * Once scatterCells sets this, rebuild returns right after updating the clue, so the moved
     * buttons are not replaced. Nothing in this class sets it back to false.
     */
    private boolean scattered = false;
    /**
     * Indexed [row][col], with null for block cells. rebuild fills it, and playSolvedAnimation,
     * highlightCells and shakeWrongCells read it.
     */
    private Table[][] cellTables;

    /**
     * Lays out the grid and clue bar, makes sure a clue with text is selected, then builds the
     * cells once through rebuild.
     */
    public CrosswordView(final Crossword crossword, Skin skin, RevealMode popupStyle) {
        this.crossword = crossword;
        this.skin = skin;
        this.popupStyle = popupStyle;
        grid = new Table();
        clueLabel = new Label("", AppConfig.labelSkin.get("blue-with-frame", Label.LabelStyle.class));
        clueLabel.setTouchable(Touchable.enabled);
        clueLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Tapping the clue jumps to the first word. A second selectFirstWord is tried if
                // the first one leaves a clue with null text, and then the whole grid is rebuilt.
                crossword.selectFirstWord();
                if (crossword.getSelectedClue().text == null) {
                    crossword.selectFirstWord();
                }
                refresh();
            }
        });


        clueLabel.setAlignment(Align.left);
        clueLabel.setWrap(true);
        // Runs before getWidth and getHeight are read for the scale calculation below.
        crossword.getData().prepareLayout();

        // The scales follow the longer side. For 15: letterFontScale 10.5/15*0.7 = 0.49,
        // numberFontScale 6.75/15*1.5 = 0.675, cellWidth 315/15 = 21.
        float size = Math.max(crossword.getData().getWidth(), crossword.getData().getHeight());
        final float letterScaleFactor = 0.7f;
        final float numberScaleFactor = 1.5f;
        final float letterScaleBase = 10.5f;
        final float numberScaleBase = 6.75f;
        letterFontScale = (letterScaleBase / size) * letterScaleFactor;
        numberFontScale = (numberScaleBase / size) * numberScaleFactor;
        cellWidth = (535f - 220f) / size;

        // isWordMode returns true, so the grid is added straight into this table and gets no right
        // or bottom padding.
        if (!isWordMode()) {
            scrollPane = new ScrollPane(grid);
            add(scrollPane).expand().fill().row();
            grid.padTop(5).padRight(15).padBottom(15);
        } else {
            add(grid).expand().fill().row();
            grid.padRight(0).padBottom(0);
        }
        // Cells of the selected word get defaultCellColor, and the cursor cell gets
        // selectedCellColor, both in rebuild and in the cell click handler.
        defaultCellColor = new Color(0f, 0.8f, 0f, 1f);
        selectedCellColor = AppConfig.labelSkin.getColor("orange-main");
        Button prevButton = new ImageButton(AppConfig.labelSkin.get("pre-orange", ImageButton.ImageButtonStyle.class));
        Button nextButton = new ImageButton(AppConfig.labelSkin.get("next-orange", ImageButton.ImageButtonStyle.class));
        // The arrows move the model to the previous or next word, then rebuild so the colors and
        // the clue follow.
        prevButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                crossword.previousWord();
                refresh();
            }
        });
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                crossword.nextWord();
                refresh();
            }
        });
        // The clue bar holds, in this order: the previous arrow, the clue in a scroll pane with a
        // fixed height of 160, and the next arrow. The bar spans the full width under the grid.
        Table clueBar =new Table();
        clueBar.setBackground(AppConfig.labelSkin.getDrawable("pixel-blue-middle"));
        clueBar.add(prevButton).size(80).pad(10);
        ScrollPane clueScrollPane = new ScrollPane(clueLabel);
        // This disables horizontal scrolling only, so a long wrapped clue scrolls vertically
        // inside its fixed-height pane.
        clueScrollPane.setScrollingDisabled(true,false);
        clueBar.add(clueScrollPane).height(160).pad(10).expand().fill();
        clueBar.add(nextButton).size(80).pad(10).row();
        add(clueBar).expandX().fillX().row();
        pad(1);

        // This makes sure a clue with text is selected before the first build. If the first word
        // has none, cells are tried one by one until the selection gives clue text.
        if (crossword.getSelectedClue().text == null) {
            crossword.selectFirstWord();
            if (crossword.getSelectedClue().text == null) {
                // The scan covers a square of max(rows, cols) on each side and passes x as the
                // column. For a grid with 10 rows and 12 columns, up to 144 positions are tried,
                // column by column, and the labeled break leaves both loops at the first hit.
                int longestAcross = Math.max(crossword.getRowCount(),crossword.getColumnCount());
                search:
                for (int x=0;x<longestAcross;x++){
                    for (int y=0;y<longestAcross;y++){
                        crossword.selectCell(new Crossword.Position(x,y));
                        if (crossword.getSelectedClue().text != null) {
                            break search;
                        }

                    }
                }

            }
        }
        // This must exist before rebuild, because rebuild writes every cell into it.
        cellTables = new Table[crossword.getRowCount()][crossword.getColumnCount()];
        rebuild(false);
    }

    /**
     * Sets the clue label to a string such as "(Down) 5. Capital". A set listener also gets the
     * word's letters from getLetter, plus the indexes where the pencil mark equals the letter.
     * Example: letters C,A,T with pencil marks C,X,T give "CAT" and [0, 2].
     */
    private void updateClue() {
        String direction = crossword.isAcross() ? "Across" : "Down";
        Crossword.Clue clue = crossword.getSelectedClue();
        int clueIndex = clue.number;
        String clueText = clue.text;

        String clueString = "(" + direction + ") " + clueIndex + ". " + clueText;
        clueLabel.setText(clueString);
        if (listener != null) {
            CellState[] cellStates = crossword.getWordCells();
            ArrayList<Integer> indexesSolved = new ArrayList<Integer>();

            StringBuilder word = new StringBuilder();
            for (int i = 0; i < cellStates.length; i++) {
                word.append(cellStates[i].getLetter());
                if (cellStates[i].getPencilMark() == cellStates[i].getLetter()) {
                    indexesSolved.add(i);
                }
            }

            listener.onWordsUpdated(word.toString(), indexesSolved);
        }
    }

    /**
     * Sets every button back to white so the click handler can recolor just the new word.
     */
    private void resetCellColors() {
        Collection<Actor> values = buttonsByCell.values();
        Iterator<Actor> iterator = values.iterator();
        while (iterator.hasNext()) {
            Actor button = iterator.next();
            button.setColor(Color.WHITE);
        }
    }

    /**
     * Returns the first child of the first non-empty Stack inside the cell table, or the table
     * itself if there is none. For cells built by rebuild, that child is the TextButton.
     */
    private static Actor findCellActor(Table cellTable) {
        Actor target = cellTable;
        // Cells are usually Table -> (Button/Label...) structure; prefer first child for localToStage.
        Iterator<Actor> children = cellTable.getChildren().iterator();
        while (children.hasNext()) {
            Actor child = children.next();
            if (child instanceof Stack) {
                Stack stack = (Stack) child;
                if (stack.getChildren().size > 0) {
                    target = stack.getChildren().first();
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Shows the word with only the correctly filled letters. Example: letters C,A,T with pencil
     * marks C,X,T give "C*T".
     */
    private String getAnswer() {
        CellState[] cellStates = crossword.getWordCells();

        StringBuilder word = new StringBuilder();
        for (int i = 0; i < cellStates.length; i++) {

            if (cellStates[i].getPencilMark() == cellStates[i].getLetter()) {
                word.append(cellStates[i].getLetter());
            } else {
                word.append("*");
            }
        }

        return word.toString();
    }

    /**
     * Selects the layout branch in the constructor and in rebuild. Returning true picks the
     * fixed-size word layout without a scroll pane.
     */
    private boolean isWordMode() {
        return true;
    }

    /**
     * Groups only draw scale changes while transform is on, and a centered origin makes the
     * scaleTo actions grow and shrink the cell around its middle.
     */
    private static void prepareForAnimation(Table cellTable) {
        cellTable.setTransform(true);
        cellTable.setOrigin(Align.center);
    }

    /**
     * Lays out again before converting coordinates, so the particle burst lands on the cell's
     * current stage position. It does nothing if the cell has not been added to a stage.
     */
    private void focusCell(Table cellTable) {
        if (cellTable == null || grid == null) {
            return;
        }
        Stage stage = cellTable.getStage();
        if (stage == null) {
            return;
        }

        // Ensure layout is up-to-date before computing coordinates.
        invalidateHierarchy();
        layout();
        grid.layout();

        Actor target = findCellActor(cellTable);
        Vector2 center = new Vector2(target.getWidth() * 0.5f, target.getHeight() * 0.5f);
        Vector2 stageCenter = target.localToStageCoordinates(center);
        ParticleEffects.playCorrectBurst(stage, stageCenter.x, stageCenter.y);
    }

    /**
     * Rebuild cell buttons and labels based on the Crossword model.
     */
    public void refresh() {
        rebuild(false);
    }

    /**
     * fromPopup skips updateClue, and with it the listener's onWordsUpdated. Everything else
     * rebuilds the cell actors from scratch unless the cells are scattered.
     */
    public void rebuild(boolean fromPopup) {

        if (!fromPopup) {
            updateClue();
        }


        if (scattered) {
            return;
        }
        buttonGroup.clear();
        // With a max check count of 1, checking one cell button unchecks the previously checked
        // one.
        buttonGroup.setMaxCheckCount(1);

        grid.clearChildren();

        CellState[][] grid2d = crossword.getGrid();

        Crossword.Position selectedPosition = crossword.getPosition();

        float cellSizeInPixel = (cellWidth / (400f / Gdx.graphics.getWidth())) * (512f / Gdx.graphics.getHeight());
        cellHeight = cellSizeInPixel;
        final float maxCrosswordHeight =  Gdx.graphics.getHeight()*0.7421875f;
        final float leftWidth =  Gdx.graphics.getWidth();
        float cellSizeCW = leftWidth / crossword.getColumnCount();
        float cellSizeCH = maxCrosswordHeight / crossword.getRowCount();
        float widthRatio = 768f / Gdx.graphics.getWidth();
        float heightRatio = 1280f / Gdx.graphics.getHeight();
        float paddingH = 5f * widthRatio;
        float paddingV = 5f * heightRatio;
        // The cells are sized by whichever side is tighter. On 1080x1920 with 15x15, width gives
        // 72 and height gives 1425/15 = 95, so the first branch runs: cellWidth = 51.2 - 3.56 =
        // 47.6 and cellHeight = 47.6 / 0.711 * 0.667 - 3.33 = 41.3.
        if (cellSizeCW < cellSizeCH) {
            cellWidth = 768f / crossword.getColumnCount() - paddingH;
            cellHeight = cellWidth / widthRatio * heightRatio - paddingV;
        } else {
            cellHeight = 728f / crossword.getRowCount() - paddingV;
            cellWidth = cellHeight * widthRatio / heightRatio - paddingH;
        }

        cellSize = (32f / widthRatio) * heightRatio;

        final boolean wordMode = isWordMode();

        Skin buttonsSkin = AppConfig.buttonSkin;

        TextButton.TextButtonStyle buttonStyle = AppConfig.labelSkin.get("word", TextButton.TextButtonStyle.class);
        TextButton.TextButtonStyle wrongButtonStyle = AppConfig.labelSkin.get("word-wrong", TextButton.TextButtonStyle.class);
        if (!wordMode) {
            buttonStyle = buttonsSkin.get("paper", TextButton.TextButtonStyle.class);
        }


        // Rows come from i and columns from j. Every row is assumed to be as long as grid2d[0].
        for (int i = 0; i < grid2d.length; i++) {
            for (int j = 0; j < grid2d[0].length; j++) {

                CellState cell = grid2d[i][j];
                if (cell != null) {
                    String s = "";
                    final char pencilMark = cell.getPencilMark();
                    String pencilMarkString = pencilMark + "";
                    // The button shows the player's pencil mark. Its first child is taken as its
                    // Label so the font scale and color can be set.
                    TextButton button = new TextButton(pencilMarkString, buttonStyle);
                    Label label = (Label) button.getChildren().get(0);
                    buttonGroup.add(button);
                    // The name has the form "row_col", for example "3_7".
                    button.setName(i + "_" + j);
                    int clueIndex = grid2d[i][j].getClueIndex();

                    // A clue index of 0 means no number, so the corner label stays empty.
                    if (clueIndex != 0) {
                        s += clueIndex;
                    }


                    Label clueLabelIndex = new Label(s, skin);
                    if (wordMode) {
                        label.setFontScale(letterFontScale);
                        clueLabelIndex.setFontScale(numberFontScale);
                        clueLabelIndex.setColor(Color.PURPLE);
                    } else {
                        label.setColor(Color.BLACK);
                        clueLabelIndex.setColor(Color.BLACK);
                        clueLabelIndex.setFontScale(0.5f);
                    }
                    clueLabelIndex.setAlignment(Align.topLeft);
                    clueLabelIndex.setTouchable(Touchable.disabled);
                    Table t = new Table();
                    if (!wordMode) {
                        Table clueTable = new Table();
                        clueTable.add(clueLabelIndex).expand().fill().padLeft(2f);


                        t.stack(button, clueTable).expand().fill();
                        grid.add(t).size(32f, CrosswordView.cellSize).minSize(10f, 10f);
                    } else {
                        // The number label sits on top of the button in the stack. It is set
                        // untouchable so taps fall through to the button and bubble up to the cell
                        // table's listener.
                        t.stack(button, clueLabelIndex).expand().fill();

                        // Padding goes only on the top and left, at 0.75 of the gap, so the
                        // spacing between cells is added once per row and column.
                        grid.add(t).size(cellWidth, cellHeight).pad(paddingV * 0.75f, paddingH * 0.75f, 0f, 0f).minSize(10f, 10f);
                    }
                    final Crossword.Position cellPosition = new Crossword.Position(j, i);
                    // A cell tap changes the selection and recolors the word's buttons in place,
                    // without rebuilding. The cursor cell gets selectedCellColor, the rest of the
                    // word gets defaultCellColor, and then updateClue refreshes the clue text and
                    // the listener.
                    t.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            crossword.selectCell(cellPosition);
                            boolean across = crossword.isAcross();
                            Gdx.app.log("click", "across=" + across);

                            Crossword.Position[] wordPositions = crossword.getWords();

                            resetCellColors();
                            Crossword.Position currentCell = crossword.getPosition();
                            for (Crossword.Position p : wordPositions) {
                                if (p.equals(currentCell)) {
                                    buttonsByCell.get(p).setColor(selectedCellColor);

                                } else {
                                    buttonsByCell.get(p).setColor(defaultCellColor);
                                }
                            }

                            updateClue();

                        }

                    });

                    Crossword.Selection selection = crossword.getSelection();


                    // When checking is enabled, any cell whose pencil mark differs from its letter
                    // is marked wrong: it gets the "word-wrong" style in word mode, or a red label
                    // otherwise.
                    if (label != null && crossword.isCheckingEnabled() && cell.getLetter() != cell.getPencilMark()) {
                        if (wordMode) {
                            button.setStyle(wrongButtonStyle);
                        } else {
                            label.setColor(Color.RED);
                        }
                    }

                    // The cursor cell's color wins over the selection color. contains is called
                    // with (col, row).
                    if (selectedPosition.col == j && selectedPosition.row == i) {
                        button.setColor(selectedCellColor);

                    } else if (selection != null && selection.contains(j, i)) {
                        button.setColor(defaultCellColor);

                    }

                    buttonsByCell.put(new Crossword.Position(j, i), button);
                    cellTables[i][j] = t;
                } else {

                    // Block cells still get an empty table cell of the same size, so the columns
                    // stay aligned.
                    if (!wordMode) {
                        grid.add().size(32f, CrosswordView.cellSize).minSize(10f, 10f);
                    } else {
                        grid.add().size(cellWidth, cellHeight).pad(paddingV * 0.75f, paddingH * 0.75f, 0, 0).minSize(10f, 10f);
                    }
                    cellTables[i][j] = null;
                }


            }

            grid.row();
        }
        grid.invalidateHierarchy();

        // Runs 0.2 s later from the grid's action queue.
        if (!wordMode && GameSettings.getInstance().isAnimated()) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    Crossword.Selection s = crossword.getSelection();
                    Crossword.Position p = s.start;
                    int startCol = p.col;
                    int startRow = p.row;
                    boolean across = s.across;
                    // The end is exclusive. An across word at column 3 with length 5 gives endCol
                    // 8, and endRow is the start row plus 1.
                    int endCol = across ? startCol + s.length : startCol + 1;
                    int endRow = across ? startRow + 1 : startRow + s.length;
                    // Horizontal scrolling uses a fixed 32px column width
                    int startX = (int) (startCol * 32f);
                    int endX = (int) (endCol * 32f);
                    // When an across word is wider than the viewport, scrolling follows the cursor
                    // column instead of the whole word. It jumps to the cursor when the cursor is
                    // left of the view, or when the cursor plus 64 would pass the right edge.
                    if (across && s.length * 32f > scrollPane.getWidth()) {

                        float cellPositionX = crossword.getPosition().col * 32f;
                        if (cellPositionX < scrollPane.getScrollX()) {
                            scrollPane.setScrollX(cellPositionX);
                        } else if (64f + cellPositionX > scrollPane.getWidth() + scrollPane.getScrollX()) {
                            scrollPane.setScrollX(cellPositionX);

                        }
                    } else if (startX < scrollPane.getScrollX()) {
                        scrollPane.setScrollX(startX);
                    } else if (endX > scrollPane.getWidth() + scrollPane.getScrollX()) {
                        // This aligns the word's right end with the viewport's right edge.
                        // Example: endX 640, width 500 scrolls to 140.
                        scrollPane.setScrollX(endX - scrollPane.getWidth());
                    }
                    int startY = (int) (startRow * CrosswordView.cellSize);
                    int endY = (int) (endRow * CrosswordView.cellSize);

                    if (startY < scrollPane.getScrollY()) {
                        scrollPane.setScrollY(startY);
                    } else if (endY > scrollPane.getHeight() + scrollPane.getScrollY()) {
                        scrollPane.setScrollY(endY - scrollPane.getHeight());
                    }

                }
            };
            grid.addAction(Actions.delay(.2f, Actions.run(run)));
        }


    }

    /**
     * Produces "Help me with this crossword", then a line such as "Word:C*T" from getAnswer, then
     * "Clue:" with the text. The clue line is left out when the text is null.
     */
    public String getHelpText() {
        StringBuilder sb = new StringBuilder();
        sb.append("Help me with this crossword\n");
        sb.append("Word:").append(getAnswer()).append("\n");
        Crossword.Clue clue = crossword.getSelectedClue();
        if (clue.text != null) {
            sb.append("Clue:").append(crossword.getSelectedClue().text);
        }
        return sb.toString();
    }

    /**
     * Animate solved crossword: each non-block cell pops and glows in sequence.
     */
    public void playSolvedAnimation(final Runnable onFinished) {
        // Cells are collected row by row, so the pop sweeps across the grid from the top-left.
        ArrayList<Table> cellList = new ArrayList<Table>();
        if (cellTables != null) {
            for (int row = 0; row < cellTables.length; row++) {
                for (int col = 0; col < cellTables[row].length; col++) {
                    if (cellTables[row][col] != null) {
                        cellList.add(cellTables[row][col]);
                    }
                }
            }
        }

        // With no cells, the callback runs at once instead of waiting on an action.
        if (cellList.isEmpty()) {
            if (onFinished != null) {
                onFinished.run();
            }
            return;
        }

        for (int index = 0; index < cellList.size(); index++) {
            final Table cell = cellList.get(index);
            prepareForAnimation(cell);
            // Each cell starts 0.028 s after the previous one and takes 0.16 s. With 100 cells,
            // the last pop starts at 2.772 s and ends at 2.932 s.
            float delay = 0.028f * index;
            cell.addAction(
                Actions.sequence(
                    Actions.delay(delay),
                    Actions.parallel(
                        Actions.color(highlightColor, 0.060f),
                        Actions.scaleTo(1.10f, 1.10f, 0.060f, Interpolation.pow2Out)
                    ),
                    Actions.parallel(
                        Actions.color(Color.WHITE, 0.100f),
                        Actions.scaleTo(1.00f, 1.00f, 0.100f, Interpolation.swingOut)
                    )
                )
            );
        }

        // The callback waits 0.028 s per cell plus 0.35 s (3.15 s for 100 cells), which is just
        // after the last pop ends. It is queued on this table, so it runs when this actor acts.
        addAction(
            Actions.delay(
                0.028f * cellList.size() + 0.35f,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinished != null) {
                            onFinished.run();
                        }
                    }
                })
            )
        );
    }

    /**
     * Highlight provided cells in order.
     */
    public void highlightCells(final List<Crossword.Position> path, final Runnable onFinished) {
        // A null or empty path finishes at once and calls the callback directly.
        if (path == null || path.isEmpty()) {
            if (onFinished != null) {
                onFinished.run();
            }
            return;
        }

        invalidateHierarchy();
        layout();

        int index = 0;
        // index also moves forward for block positions that are skipped, so gaps in the path keep
        // their time slot. position.row and position.col must lie inside cellTables.
        for (int i = 0; i < path.size(); i++, index++) {
            Crossword.Position position = path.get(i);
            final Table cell = cellTables[position.row][position.col];
            if (cell == null) {
                continue;
            }
            prepareForAnimation(cell);
            // The first cell waits 0.05 s instead of 0. After that the delays are 0.06 s, 0.12 s
            // and so on.
            float delay = Math.max(0.06f * index, 0.05f);
            cell.addAction(
                Actions.sequence(
                    Actions.delay(delay),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The burst fires as each cell starts to glow. focusCell lays out
                            // again so the stage coordinates are current.
                            focusCell(cell);
                        }
                    }),
                    Actions.parallel(
                        Actions.color(correctColor, 0.07f),
                        Actions.scaleTo(1.12f, 1.12f, 0.070f, Interpolation.pow2Out)
                    ),
                    Actions.parallel(
                        Actions.color(Color.WHITE, 0.14f),
                        Actions.scaleTo(1.00f, 1.00f, 0.120f, Interpolation.swingOut)
                    )
                )
            );
        }

        // Ends 0.28 s after the last start slot. For a 5-cell path: 0.3 + 0.28 = 0.58 s.
        addAction(
            Actions.delay(
                0.06f * path.size() + 0.28f,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinished != null) {
                            onFinished.run();
                        }
                    }
                })
            )
        );
    }

    /**
     * Shake the given cells.
     */
    public void shakeWrongCells(List<Crossword.Position> wrongCells) {
        // All wrong cells shake at the same time, with no stagger. An empty list does nothing.
        if (wrongCells == null) {
            return;
        }

        for (Iterator<Crossword.Position> it = wrongCells.iterator(); it.hasNext();) {
            Crossword.Position position = it.next();
            final Table cell = cellTables[position.row][position.col];
            if (cell == null) {
                continue;
            }
            prepareForAnimation(cell);
            // The moves add up to -5 + 10 - 5 = 0, so the cell ends where it started after 0.09 s.
            // This runs alongside the 0.2 s fade back to white.
            Action jitter = Actions.sequence(
                Actions.moveBy(-5f, 0f, 0.03f),
                Actions.moveBy(10f, 0f, 0.03f),
                Actions.moveBy(-5f, 0f, 0.03f)
            );
            cell.addAction(
                Actions.sequence(
                    Actions.color(wrongColor, 0.05f),
                    Actions.parallel(
                        Actions.color(Color.WHITE, 0.2f),
                        jitter
                    )
                )
            );
        }
    }

    public void moveCellsToStart() {
        // The positions are applied only when the counts match, and they are matched by iteration
        // order. That order holds because rebuild leaves buttonsByCell alone while the cells are
        // scattered.
        if (buttonsByCell.values().size() == startPositions.size()) {
            int index = 0;
            Iterator<Actor> iterator = buttonsByCell.values().iterator();
            while (iterator.hasNext()) {
                Actor cell = iterator.next();
                cell.addAction(Actions.moveTo(startPositions.get(index).x, startPositions.get(index).y, 2f));
                index++;
            }
        }
    }

    /**
     * Reveals the whole puzzle, makes sure a clue with text is selected, rebuilds, and then
     * reports the puzzle as solved to the listener.
     */
    public void onRevealed() {
        crossword.revealPuzzle();
        if (crossword.getSelectedClue().text == null) {
            crossword.selectFirstWord();
        }
        refresh();
        if (listener != null) {
            listener.onPuzzleSolved();
        }
    }

    public void setListener(CrosswordListener listener) {
        this.listener = listener;
    }

    /**
     * Show help dialog for current selection.
     */
    public void showPopup(boolean simpleLevel) {
        // The dialog starts below its final spot, at y = -getY() - 16, with 21% of the stage
        // height. It slides to y = 0 over 1 s with a bounce. Nothing is shown if the grid is not
        // on a stage.
        HintDialog popup = new HintDialog(this.popupStyle);
        popup.setHelpMessage(getHelpText());
        popup.setListener(new HelpPopupListener() {
            @Override
            public void onPuzzleRevealed() {
                onRevealed();
            }

            @Override
            public void onClosed() {
                if (listener != null) {
                    listener.onPopupClosed();
                }
            }

            @Override
            public void onShowResults() {
                ((BaseScreen) CrosswordGame.instance.getScreen()).replaceScreen(new ResultScreen(CrosswordGame.instance, crossword.getData()));
            }

            @Override
            public void onLetterRevealed() {
                // Reveals the letter at the selection and rebuilds. The listener's onPuzzleSolved
                // is then called after every revealed letter.
                crossword.revealSelectedLetter();
                refresh();
                if (listener != null)
                    listener.onPuzzleSolved();
            }

            @Override
            public void onWatchAd() {
            }

            @Override
            public void onResetRequested() {
                if (listener != null)
                    listener.onPuzzleReset();

            }
        });
        // The letter button is disabled on a simple level.
        if (simpleLevel) {
            popup.disableLetterButton();
        }
        Stage stage = grid.getStage();
        if (stage != null) {
            float stageWidth = stage.getWidth();
            float stageHeight = stage.getHeight();
            popup.setBounds(0f, -getY() - 16f, stageWidth, stageHeight * 0.21f);
            stage.addActor(popup);
            popup.addAction(
                Actions.sequence(
                    Actions.moveTo(0f, 0f, 1f, Interpolation.bounceOut)
                )
            );
        }
    }

    /**
     * Records each button's current position, then moves it by a random offset of up to 120 on
     * each axis over 2 s. It also blocks rebuild until the cells are restored.
     */
    public void scatterCells() {
        scattered = true;
        Random r = new Random();
        startPositions.clear();
        Iterator<Actor> iterator = buttonsByCell.values().iterator();
        while (iterator.hasNext()) {
            Actor cell = iterator.next();
            Vector2 v = new Vector2(cell.getX(), cell.getY());
            startPositions.add(v);
            cell.addAction(Actions.moveBy((r.nextFloat() * 2f - 1f) * 120f, (r.nextFloat() * 2f - 1f) * 120f, 2f));
        }
    }

    public interface CrosswordListener {
        void onPuzzleSolved();

        void onPuzzleReset();

        /**
         * Called from updateClue with the selected word's letters and the indexes of its correctly
         * filled cells.
         */
        void onWordsUpdated(String word, ArrayList<Integer> solved);

        void onPopupClosed();
    }
}
