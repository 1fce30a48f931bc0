/*
 * Builds the pack selection screen: a header with a back button above a grid of cards laid out two
 * per row. Each card shows a small progress grid, a title, descriptive labels and a next button
 * that opens LevelSelectScreen for that card's pack index. The card set depends on
 * AppConfig.large. The large layout builds ten cards inside a vertical-only ScrollPane that nudges
 * itself after a second; otherwise six plain pack cards fill the area. Progress per card comes
 * from PackProgress.percentComplete and is drawn by createGrid as green cells on a checkerboard.
 */
package app.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.AppConfig;
import app.CrosswordGame;
import app.crossword.PackProgress;

public class CollectionScreen extends BaseScreen {
    private boolean extended;
    /**
     * Read by the next buttons' click listeners to build LevelSelectScreen; it is assigned in the
     * constructor before any card is created.
     */
    private CrosswordGame game;

    public CollectionScreen(CrosswordGame game) {
        this(game, false);
    }

    /**
     * Draws completion as a gridSize-by-gridSize checkerboard. Cells where col+row is even are
     * black; the rest are counted in visiting order, and the first greenCells of them are tinted
     * green while the others keep the region's own colour. percent is read on a 0 to 100 scale.
     */
    private Table createGrid(int size, float percent) {

        Table grid = new Table();
        int gridSize = gridSize(size);
        // Half the cells, rounded down, equals the number of non-black cells for both odd and even
        // sides, so 100 percent turns every non-black cell green; for a 5x5 grid that is 25 / 2 =
        // 12.
        int greenCells = (gridSize * gridSize) / 2;

        if (percent == 0)
            greenCells = 0;
        else if (percent == 100)
            greenCells = (gridSize * gridSize) / 2;
        else {
            // Scales the full count by the percentage: with 12 cells, 50 percent gives 12 * 50 /
            // 100 = 6, while 5 percent gives 0.6, which truncates to 0.
            greenCells = (int) ((greenCells * percent / 100));
            // Any progress above zero shows at least one green cell, so 5 percent on a 5x5 grid
            // still lights one.
            if (greenCells == 0)
                greenCells = 1;
        }

        int col;
        int row;

        // Counts only the non-black cells
        int grCntr = 0;
        // Each pass of the outer loop fills one table row, so on screen col picks the row and row
        // the column; the checkerboard is symmetric, so the pattern is the same either way.
        for (col = 0; col < gridSize; ++col) {
            for (row = 0; row < gridSize; ++row) {
                Image cellIndicator = new Image(AppConfig.labelSkin.getRegion("white"));

                if ((col + row) % 2 == 0)
                    cellIndicator.setColor(Color.BLACK);
                else {
                    if (grCntr < greenCells)
                        cellIndicator.setColor(Color.GREEN);
                    // Incremented for every non-black cell, green or not, so the comparison above
                    // stops tinting once greenCells of them have been visited.
                    grCntr++;
                }
                grid.add(cellIndicator).expand().fill();
            }
            grid.row();
        }
        return grid;
    }

    /**
     * Maps a crossword size to the progress grid side: below 7 gives 2, 7 and 8 give 3, 9 and 10
     * give 4, and 11 or more gives 5. Both card builders pass 12, so their grids are 5x5.
     */
    private int gridSize(int size) {
        if (size < 7)
            return 2;
        else if (size < 9)
            return 3;
        else if (size < 11)
            return 4;
        else
            return 5;

    }

    /**
     * Builds a card with the progress grid and title side by side, one description line beneath
     * and a next button. The title keeps font scale 1, while createCollectionCard uses 2.
     */
    private Table createPackCard(String collectionTitle, String collectionDescription, final int packIndex) {
        Label.LabelStyle smallLabelStyle = AppConfig.labelSkin.get("my-title", Label.LabelStyle.class);
        // Fixed crossword size fed to gridSize, which yields a 5x5 progress grid.
        int size = 12;

        // Grid with real crosswords
        Table cellgrid = createGrid(size, PackProgress.percentComplete(packIndex));
        cellgrid.setBackground(AppConfig.labelSkin.getDrawable("listTable"));

        // Collection Title field
        Label collection = new Label(collectionTitle, smallLabelStyle);

        // Collection Description field
        Label description = new Label(collectionDescription,AppConfig.labelSkin.get("orange-small", Label.LabelStyle.class));

        // Align and Font Scale labels
        collection.setAlignment(Align.center);
        description.setAlignment(Align.center);
        description.setColor(Color.DARK_GRAY);



        // Create Collection Card
        Table coltable = new Table();
        Table labelTable = new Table();
        labelTable.add(cellgrid).size(90)
                .pad(10);
        labelTable.add(collection).width( 160)

                .pad(10).row();
        coltable.add(labelTable).expandX().fillX().row();
        collection.setFontScale(1);
        coltable.add(description).expandX().fillX().row();


        ImageButton nextbutton = new ImageButton(AppConfig.labelSkin.get("next-orange",
                ImageButton.ImageButtonStyle.class));
        coltable.add(nextbutton).size(120).pad(20).row();

        // packIndex is final so the anonymous listener can capture it, and each card opens the
        // level list of its own pack.
        nextbutton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // BaseScreen.replaceScreen keeps this screen on the stack, so the list's back
                // button returns here.
                replaceScreen(new LevelSelectScreen(game, packIndex));
            }
        });



        return coltable;
    }
    /**
     * Same layout as createPackCard but with two detail lines, prefixed "Difficulty:" and
     * "Vocabulary:", and the title at font scale 2.
     */
    private Table createCollectionCard(String collectionTitle, String level, String vocab, final int packIndex) {
        Label.LabelStyle smallLabelStyle = AppConfig.labelSkin.get("my-title", Label.LabelStyle.class);
        int size = 12;


        // Grid with real crosswords
        Table cellgrid = createGrid(size, PackProgress.percentComplete(packIndex));
        cellgrid.setBackground(AppConfig.labelSkin.getDrawable("listTable"));

        // Collection Title field
        Label collection = new Label(collectionTitle, smallLabelStyle);

        // Collection Description field
        Label description = new Label("Difficulty:" + level,
                AppConfig.labelSkin.get("orange-small", Label.LabelStyle.class));
        Label special = new Label("Vocabulary:" + vocab, AppConfig.labelSkin.get("orange-small", Label.LabelStyle.class));
        // Align and Font Scale labels
        collection.setAlignment(Align.center);
        description.setAlignment(Align.center);
        special.setAlignment(Align.center);
        description.setColor(Color.DARK_GRAY);
        special.setColor(Color.DARK_GRAY);


        // Create Collection Card
        Table coltable = new Table();
        Table labelTable = new Table();
        labelTable.add(cellgrid).size(90)
                .pad(10);
        labelTable.add(collection).width(160)

                .pad(10).row();
        coltable.add(labelTable).expandX().fillX().row();
        // The scale is applied after the label is placed, and its cell keeps the fixed width of
        // 160 while the text doubles in size.
        collection.setFontScale(2);
        coltable.add(description).expandX().fillX().row();
        coltable.add(special).expandX().fillX().row();
        ImageButton nextbutton = new ImageButton(AppConfig.labelSkin.get("next-orange",
                ImageButton.ImageButtonStyle.class));
        coltable.add(nextbutton).size(120).pad(20).row();

        nextbutton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // BaseScreen.replaceScreen keeps this screen on the stack, so the list's back
                // button returns here.
                replaceScreen(new LevelSelectScreen(game, packIndex));
            }
        });



        return coltable;
    }

    /**
     * Lays out the whole screen at construction. A full-stage background table holds a 100-pixel
     * header row, and below it the card grid takes the remaining space.
     */
    public CollectionScreen(CrosswordGame game, boolean extended) {
        super(game);
        this.game = game;
        this.extended = extended;
        setClearColor(AppConfig.labelSkin.getColor("blue-bright"));

        // Create top och bottom table
        Table bg = new Table();
        bg.setFillParent(true);
        stage.addActor(bg);
        Table headtable = new Table();
        headtable.setBackground(AppConfig.labelSkin.getDrawable("pixel-blue-middle"));
        bg.add(headtable).expandX().fillX().height(100).row();

        // Header table
        ImageButton backbutton = new ImageButton(AppConfig.labelSkin.get("navi-left", ImageButton.ImageButtonStyle.class));
        headtable.add(backbutton).size(75, 80).expandX().left().pad(10);
        backbutton.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });
        Label.LabelStyle smallLabelStyle = AppConfig.labelSkin.get("my-title", Label.LabelStyle.class);
        Label buttontext = new Label("Select Collection", smallLabelStyle );
        buttontext.setAlignment(Align.center);


        Table grid = new Table();


        Table packageA;
        Table packageB;
        Table packageC;
        Table packageD;
        Table packageE;
        Table packageF;
        // In the large layout the first four cards are collection cards with difficulty and
        // vocabulary, followed by two pack cards. Pack indexes run 0 to 5 in both branches, so the
        // first six cards read the same progress and open the same level lists either way.
        if (AppConfig.large) {
            packageA = createCollectionCard("101", "Easy", "Beginner", 0);
            packageB = createCollectionCard("A", "Hard", "Beginner", 1);
            packageC = createCollectionCard("B", "Easy", "Intermediate", 2);
            packageD = createCollectionCard("C", "Hard", "Intermediate", 3);
            packageE = createPackCard("Quick A", "Real Crossword with Direct Clues", 4);
            packageF = createPackCard("Quick B", "Real Crossword with Direct Clues", 5);
        } else {
            packageA = createPackCard("Pack 1", "100 Puzzles", 0);
            packageB = createPackCard("Pack 2", "100 Puzzles", 1);
            packageC = createPackCard("Pack 3", "100 Puzzles", 2);
            packageD = createPackCard("Pack 4", "100 Puzzles", 3);
            packageE = createPackCard("Pack 5", "100 Puzzles", 4);
            packageF = createPackCard("Pack 6", "100 Puzzles", 5);
        }

        // Add cards to grid
        grid.add(packageA).expand().fill();
        grid.add(packageB).expand().fill().row();
        grid.add(packageC).expand().fill();
        grid.add(packageD).expand().fill().row();
        grid.add(packageE).expand().fill();
        grid.add(packageF).expand().fill().row();

        // Extended version
        if (AppConfig.large) {
            // Create Collection Card
           Table packageG = createPackCard("A+", "Classic Easy Crossword Collection", 6);
           Table packageH = createPackCard("B+", "Classic Easy Crossword Collection", 7);
           Table packageI = createPackCard("Mini A", "Mini Crossword with Small Size", 8);
           Table packageJ  = createPackCard("Mini B", "Mini Crossword with Small Size", 9);
            grid.add(packageG).expand().fill();
            grid.add(packageH).expand().fill().row();
            grid.add(packageI).expand().fill();
            grid.add(packageJ).expand().fill().row();
        }

        // Show the second row to display it is a ScrollPane
        if (AppConfig.large) {
            final ScrollPane pane = new ScrollPane(grid);
            // Scrolling is disabled on X and enabled on Y, so the two-column grid only moves
            // vertically.
            pane.setScrollingDisabled(true, false);
            // One second after the screen is built, the pane moves to 15 percent of its vertical
            // range so part of the next row comes into view. setScrollPercentY takes a 0 to 1
            // fraction.
            stage.addAction(Actions.delay(1.0F, Actions.run(new Runnable() {
                public void run() {
                    pane.setScrollPercentY(0.15F);
                }
            })));
            bg.add(pane).expand().fill();
        } else {
            // With six cards the grid is added directly, without a scroll pane.
            bg.add(grid).expand().fill();
        }
    }
}
