package app.screens;

import app.settings.GameSettings;
import host.DesktopStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static app.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

class PurchaseScreenTest {

    @BeforeAll
    static void startGame() {
        start();
    }

    /** Taps the button and waits for the store's answer, posted to a later frame, then closes it. */
    private static void answerTo(String button, String message) {
        tap(button);
        waitUntil(() -> texts().contains(message), 2, message);
        tap("OK");
        assertFalse(shows(message));
    }

    @Test
    void buyAndRestoreFailUnpaidAndSucceedOnceTheStoreOwnsTheOffer() {
        home();
        tapIcon("shop-small");
        assertTrue(screen() instanceof PurchaseScreen);
        answerTo("Buy", "The purchase failed. Please try later.");
        answerTo("Restore", "The purchase restore failed. Please try later.");
        assertFalse(call(() -> GameSettings.getInstance().isEnabled()));

        try {
            run(() -> ((DesktopStore) game().purchases).markOwned("pro"));
            answerTo("Buy", "You have successfully completed the SUPER USER purchase. You are now a super user of this APP.");
            assertTrue(call(() -> GameSettings.getInstance().isEnabled()));
            answerTo("Restore", "You have successfully restored the SUPER USER purchase. You are now a super user of this APP.");
            tapIcon("navi-left");
        } finally {
            // Later test classes share this game: they start with an unpaid store, as the launcher
            // hands it, and no super user.
            run(() -> {
                game().purchases = new DesktopStore();
                GameSettings.getInstance().setSuperUser(false);
            });
        }
    }
}
