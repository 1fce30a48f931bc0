/*
 * Drives the running game through GameHarness, from the home menu into the collection list, then
 * one pack's level list and a level, and back again. Progress for pack 5 is first written into
 * AppConfig.playerStore on the game thread. The green cells on its card, the open and checked
 * level buttons and the progress bars are then checked against it. Level ids are pack * 100 plus
 * the level's zero-based place, so button "13" of pack 5 opens level 512.
 */
package app.screens;

import app.AppConfig;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static app.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

class CollectionScreenTest {

    /** A pack no other test plays. */
    private static final int PACK = 5;

    @BeforeAll
    static void startGame() {
        start();
    }

    /** Green cells on the progress grid of a pack's card. */
    private static long greenCells(int pack) {
        return call(() -> {
            // The pack-th next-orange icon sits on that pack's card, so its parent limits which
            // images are counted.
            Actor card = icons("next-orange").get(pack).getParent();
            return all(Image.class).stream().filter(i -> i.isDescendantOf(card) && i.getColor().equals(Color.GREEN)).count();
        });
    }

    @Test
    void collectionsListTenPacksAndAPackOpensItsLevelList() {
        run(() -> {
            // Level 500, the pack's first, is solved, and level 501 is stored as half played.
            AppConfig.playerStore.finishLevel(PACK * 100);
            AppConfig.playerStore.setLevelPercent(PACK * 100 + 1, 0.5f);
        });
        home();
        tap("Browse Collections");
        assertTrue(screen() instanceof CollectionScreen);
        assertEquals(10, (int) call(() -> icons("next-orange").size()));
        assertTrue(call(() -> texts().containsAll(Arrays.asList("101", "A", "B", "C", "Quick A", "Quick B", "A+", "B+", "Mini A", "Mini B"))));
        // Only the solved level colours a cell green; the half-played one does not, and pack 4 has
        // none.
        assertEquals(1, greenCells(PACK));
        assertEquals(0, greenCells(PACK - 1));

        tap(() -> icons("next-orange").get(PACK));
        assertTrue(screen() instanceof LevelSelectScreen);
        assertTrue(shows("Quick B"));
        List<ImageTextButton> levels = call(() -> all(ImageTextButton.class));
        // One button per level of the pack, open or not.
        assertEquals(100, levels.size());
        // Twelve open at first, and the solved first level opened a thirteenth.
        List<String> open = levels.stream().filter(b -> !b.isDisabled()).map(b -> b.getText().toString()).collect(Collectors.toList());
        assertEquals(13, open.size());
        assertEquals("13", open.get(12));
        // Only the solved level's button is checked.
        assertEquals(Arrays.asList("1"), levels.stream().filter(ImageTextButton::isChecked).map(b -> b.getText().toString()).collect(Collectors.toList()));
        List<Float> bars = call(() -> all(ProgressBar.class).stream().map(ProgressBar::getValue).collect(Collectors.toList()));
        assertEquals(12, bars.size());
        // The 0.5 stored for level 501 is expected back as 50 on the first bar, and the last of
        // the twelve bars at 0.
        assertEquals(50f, bars.get(0));
        assertEquals(0f, bars.get(11));

        tap("Play Next · Level 2");
        assertTrue(screen() instanceof PlayScreen);
        // "Level 2" is the pack's second level, id 500 + 1.
        assertEquals(PACK * 100 + 1, (int) call(() -> AppConfig.playerStore.getCurrentLevel()));
        tapIcon("navi-left");
        assertTrue(screen() instanceof LevelSelectScreen);
        tap("13");
        // Button 13 opens level 500 + 12.
        assertEquals(PACK * 100 + 12, (int) call(() -> AppConfig.playerStore.getCurrentLevel()));
        // Back leads from the level to its list, and from the list to the collections.
        tapIcon("navi-left");
        tapIcon("navi-left");
        assertTrue(screen() instanceof CollectionScreen);
    }
}
