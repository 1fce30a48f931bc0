/*
 * Lays out a printable crossword page on a 1190 by 1684 stage: a title row with an info text and a
 * QR image, then the grid and the clue list split over five fixed-width text columns. Grid cells
 * are black squares; filled cells get a white square inset by one unit, and empty ones stay solid
 * black. The clue text is measured as one wrapped column and then divided, so columns beside the
 * grid get more height than those under it. The Share button hides the button bar and squeezes the
 * page vertically if it is taller than 1684. It then renders the page to a PNG temp file through
 * ScreenCapture, restores the layout and passes the file to CrosswordGame.notifyFileOpened.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.AppConfig;
import app.CrosswordGame;
import app.grid.CellState;
import app.grid.CrosswordData;

public class ResultScreen extends BaseScreen {

    /**
     * The print skin is assigned in the constructor before buildLayout, which reads it through
     * createClueLabels and measureTextHeight.
     */
    private Skin skin;

    public ResultScreen(CrosswordGame crosswordGame, CrosswordData data) {
        super(crosswordGame, 1190, 1684);
        Table table = new Table();
        // Bottom alignment keeps the content anchored at y = 0. A vertical scale about the table's
        // origin in the share handler therefore shrinks it toward the bottom edge.
        table.align(Align.bottom);
        stage.addActor(table);
        table.setFillParent(true);
        setClearColor(Color.WHITE);
        skin = AppConfig.skin;

        buildLayout(data, table);
    }

    /**
     * Returns the preferred height of all lines joined by newlines in one wrapped print label of
     * the given width, which is the height the clue text needs as a single column.
     */
    private float measureTextHeight(String[] all, float labelWidth) {
        Label dummy = new Label("", skin.get("print", Label.LabelStyle.class));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < all.length; i++) {
            sb.append(all[i]);
            if (i != all.length - 1)
                sb.append("\n");
        }
        dummy.setWrap(true);
        dummy.setWidth(labelWidth);
        dummy.setText(sb.toString());
        return dummy.getPrefHeight();
    }

    /**
     * Splits the clue text across clueLabelN equal-width labels, filling each until its wrapped
     * height would pass its share. The last down_cols labels sit under the grid and get gridWidth
     * less height. A line that overflows is not consumed and starts the next label; the last
     * label holds all lines that are left.
     */
    private Label[] createClueLabels(CrosswordData data, float scalerate, float gridWidth, float labelWidth, int clueLabelN, int down_cols) {
        Label[] clueLabels = new Label[clueLabelN];
        for (int i = 0; i < clueLabelN; i++) {
            clueLabels[i] = new Label("", skin.get("print", Label.LabelStyle.class));
            clueLabels[i].setWrap(true);
            clueLabels[i].setWidth(labelWidth);
        }
        String[] across_clues = data.getAcrossClues();
        Integer[] across_index = data.getAcrossNumbers();
        String[] down_clues = data.getDownClues();
        Integer[] down_index = data.getDownNumbers();
        int lineCount = across_clues.length + down_clues.length + 2;
        String[] allLines = new String[lineCount];
        int p = 0;
        allLines[p++] = "Across";
        for (int i = 0; i < across_clues.length; i++)
            allLines[p++] = across_index[i] + ". " + across_clues[i];
        allLines[p++] = "Down";
        for (int i = 0; i < down_clues.length; i++)
            allLines[p++] = down_index[i] + ". " + down_clues[i];

        float height = measureTextHeight(allLines, labelWidth);
        float actual_height;
        int down_rows = clueLabelN - down_cols;
        // height available to each label; labels placed under the grid lose the grid's height
        float extra_height = down_rows * down_cols * labelWidth;
        // Side labels get T and under-grid labels T - gridWidth, so 5T - down_cols*gridWidth must
        // equal the measured height; with gridWidth = down_cols*labelWidth from buildLayout, this
        // line gives that T. Example: height 3000, down_cols 3, labelWidth 238 give extra_height
        // 1428 and T = (3000-1428)/5 + 714 = 1028.4. The two side labels get 1028.4 and the three
        // under the grid 314.4, which sums to 3000.
        actual_height = (height - extra_height) / clueLabelN + down_cols * labelWidth;
        int next_line = 0;
        float texth;
        for (int i = 0; i < clueLabelN; i++) {
            // Labels with an index below down_rows are the ones buildLayout places beside the
            // grid, so they keep the full share.
            if (i < down_rows)
                texth = actual_height;
            else {
                texth = actual_height - gridWidth;
            }
            StringBuilder sb = new StringBuilder();
            for (; next_line < allLines.length; next_line++) {
                sb.append(allLines[next_line]);
                clueLabels[i].setText(sb.toString());
                float ph = clueLabels[i].getPrefHeight();
                // The 0.01 tolerance keeps float rounding in the preferred height from rejecting a
                // line that just fits. The last label takes every line left, so none is dropped.
                if (ph - texth > 0.01f && i < clueLabelN - 1) {
                    int idx1 = sb.length();
                    // sb holds the earlier lines, a newline and the new line, so removing the line
                    // length plus one drops both. If the line is the first in this label, idx0 is
                    // -1 and the label is left empty. next_line is not advanced, so the line opens
                    // the next label.
                    int idx0 = idx1 - (allLines[next_line].length() + 1);
                    if (idx0 < 0 || idx1 == 0)
                        clueLabels[i].setText("");
                    else {
                        sb.delete(idx0, idx1);
                        clueLabels[i].setText(sb.toString());
                    }
                    break;
                }
                sb.append("\n");
            }
            // Once every line is used, the newline appended after the last one is trimmed and the
            // outer loop stops; any later labels keep their empty text.
            if (next_line == allLines.length) {
                int idx1 = sb.length();
                if (idx1 > 0) {
                    sb.delete(idx1 - 1, idx1);
                    clueLabels[i].setText(sb.toString());
                }
                break;
            }
        }

        return clueLabels;
    }

    private void buildLayout(CrosswordData data, Table controlTable) {
        CellState[][] cells = data.getCells();
        //calculate size
        int maxSize = Math.max(data.getWidth(), data.getHeight());
        int down_cols;
        if (maxSize <= 15) {
            down_cols = 3;
        } else {
            down_cols = 4;
        }
        // Integer arithmetic gives 714 for three columns and 952 for four, which equal down_cols *
        // 238, the label width used below.
        float gridWidth = 1190 * down_cols / 5;
        float cellSize = gridWidth / maxSize;

        // Cells are drawn 56/60 as wide as they are tall; for a 15-cell grid cellSize is 47.6 and
        // w about 44.4.
        float w = cellSize * 56.0f / 60.0f;
        Table gridTable = new Table();

        // Each row of cells becomes a table row; the inner bound is the first row's length, so
        // every row must be at least that long.
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[0].length; j++) {
                CellState c = cells[i][j];
                Image whiteLayer = new Image(skin.getRegion("white"));
                whiteLayer.setColor(Color.BLACK);
                // The black fill-parent image is the cell background; the 1-unit pad on the white
                // square stacked over it leaves a black border.
                whiteLayer.setFillParent(true);

                Image textBg = new Image(skin.getRegion("white"));
                Table cell = new Table();
                cell.addActor(whiteLayer);
                if (c != null) {
                    int index = cells[i][j].getClueIndex();
                    String indexStr = "";
                    // A clue index of 0 shows no number.
                    if (index != 0)
                        indexStr = index + "";
                    Label label = new Label(indexStr, skin.get("print", Label.LabelStyle.class));
                    // The clue number sits in the top-left corner.
                    label.setAlignment(Align.topLeft);
                    cell.stack(textBg, label).expand().fill().top().pad(1f);
                } else {
                    // A null cell gets only an empty padded cell, so it shows as a solid black
                    // square.
                    cell.add().expand().fill().pad(1f);
                }
                gridTable.add(cell).size(w, cellSize);
            }
            gridTable.row();
        }
        float labelWidth = 238;
        // Five labels of 238, one fifth of the 1190 page width. The first 5 - down_cols go beside
        // the grid and the rest under it, matching the split in createClueLabels.
        final Label[] clueLabels = createClueLabels(data, 1330.36f, gridWidth, labelWidth, 5, down_cols);
        String title = data.getTitle();
        Label infoLabel = new Label("Printed by Crossword Daily: Word Puzzle. Get APP by scanning QR code.",
                skin.get("print", Label.LabelStyle.class));
        infoLabel.setWrap(true);
        Image qrImg = new Image(AppConfig.atlas.findRegion("qrcode-gp"));

        Table table = new Table();
        Label titleLabel = new Label(title, skin.get("title2", Label.LabelStyle.class));
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.center);
        table.add(titleLabel).pad(40).expandX().fillX();
        table.add(infoLabel).width(256).pad(5);
        table.add(qrImg).size(256).pad(5);
        // colspan 2 lets the title row span both the side clue column and the grid column added
        // below it.
        controlTable.add(table).colspan(2).expandX().fillX().row();

        //print clues
        Table sideClueTable = new Table();
        for (int i = 0; i < 5 - down_cols; i++)
            sideClueTable.add(clueLabels[i]).width(labelWidth);
        controlTable.add(sideClueTable).width((5 - down_cols) * 1190 / 5);

        //print grid and clues
        Table gridClueTable = new Table();
        gridClueTable.add(gridTable).size(gridWidth * 56.0f / 60.0f, gridWidth).colspan(down_cols).row();
        for (int i = 5 - down_cols; i < 5; i++)
            gridClueTable.add(clueLabels[i]).width(labelWidth);
        controlTable.add(gridClueTable).width(gridWidth).row();

        Table buttonTable = new Table();
        final TextButton shareButton = new TextButton("Share", AppConfig.skin);
        final TextButton backButton = new TextButton("Back", AppConfig.skin);
        buttonTable.add(shareButton).size(160, 60).pad(60);
        buttonTable.add(backButton).size(160, 60).pad(60);
        // The button bar is a separate stage actor over the top 180 units, outside the page table,
        // so the share handler can remove it before capturing.
        buttonTable.setBounds(0, stage.getHeight() - 160 - 20, stage.getWidth(), 160 + 20);
        stage.addActor(buttonTable);

        shareButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                buttonTable.remove();
                float actual_height = controlTable.getPrefHeight();
                Gdx.app.log("share", "actual height=" + actual_height);
                // Example: a preferred height of 2000 gives a vertical scale of 0.842.
                // setTransform(true) is needed because a Table applies its scale only when it
                // draws with transforms.
                if (actual_height > 1684f) {
                    controlTable.setScale(1f, 1684f / actual_height);
                    controlTable.setTransform(true);
                    stage.act();
                }
                // Captures the full 1190 by 1684 area at one pixel per unit.
                Pixmap pixmap = ScreenCapture.capture(stage, 0, 0, 1190, 1684, 1190, 1684);
                FileHandle fh = AppConfig.createTempImageFile();
                PixmapIO.writePNG(fh, pixmap);
                // The pixmap is disposed as soon as it is written, since capture leaves disposal
                // to its caller.
                pixmap.dispose();

                //restore
                controlTable.setScale(1f);
                stage.addActor(buttonTable);

                CrosswordGame.notifyFileOpened(fh);
            }
        });

        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                goBack();
            }
        });
    }
}
