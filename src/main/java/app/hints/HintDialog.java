/*
 * Builds the hint popup as a table with a message label above one row of buttons. Each button
 * wraps a Runnable that addButton hooks to a click, and every action calls the listener, so
 * setListener must be called before the popup can be clicked. Paid actions go through pay, which
 * asks PlayerStore.useHint and stops the action when it refuses. The letter button is kept in a
 * field so the caller can switch it off later.
 */
package app.hints;

import app.AppConfig;
import model.PlayerStore;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * The hint popup: the help text above a row of hint buttons. Reveals are paid through
 * PlayerStore.useHint; a hint the player can't pay for is refused with a message and changes
 * nothing. Every other button closes the popup after its action.
 */
public class HintDialog extends Table {

    /**
     * Must be set through setListener before any click, since every button action and close call
     * it.
     */
    private HelpPopupListener listener;
    private Label messageLabel;
    /**
     * Stays null in NO_REVEAL mode, so disableLetterButton checks it before use.
     */
    private TextButton letterButton;

    public HintDialog(RevealMode mode) {
        setBackground(AppConfig.labelSkin.getDrawable("dialog-green"));
        setTouchable(Touchable.enabled);

        messageLabel = new Label("", AppConfig.labelSkin.get("white", Label.LabelStyle.class));
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.center);
        add(messageLabel).expandX().fillX().pad(8, 16, 8, 16).row();

        Table buttons = new Table();
        // Only reveal modes get the two paid buttons; in NO_REVEAL the row holds Board, Print and
        // X.
        if (mode != RevealMode.NO_REVEAL) {
            // The price is read into the label once, when the dialog is built.
            letterButton = addButton(buttons, "Letter -" + PlayerStore.getRevealLetterCost(), 170, new Runnable() {
                @Override
                public void run() {
                    // A refused payment leaves the popup open with the refusal text, and the
                    // listener hears nothing.
                    if (pay(PlayerStore.HintType.REVEAL_LETTER)) {
                        listener.onLetterRevealed();
                        close();
                    }
                }
            });
            addButton(buttons, "Solve -" + PlayerStore.getRevealAllCost(), 170, new Runnable() {
                @Override
                public void run() {
                    if (pay(PlayerStore.HintType.REVEAL_ALL)) {
                        listener.onPuzzleRevealed();
                        close();
                    }
                }
            });
        }
        addButton(buttons, "Board", 130, new Runnable() {
            @Override
            public void run() {
                listener.onResetRequested();
                close();
            }
        });
        addButton(buttons, "Print", 130, new Runnable() {
            @Override
            public void run() {
                // Print removes the popup and reports onClosed before onShowResults, the opposite
                // order to Board.
                close();
                listener.onShowResults();
            }
        });
        addButton(buttons, "X", 72, new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        add(buttons).expandX();
    }

    /**
     * Every button is 72 high with 4 padding; only the width varies, and the button is returned so
     * the constructor can keep the letter one.
     */
    private static TextButton addButton(Table buttons, String text, float width, final Runnable action) {
        TextButton button = new TextButton(text, AppConfig.labelSkin.get("blue", TextButton.TextButtonStyle.class));
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                action.run();
            }
        });
        buttons.add(button).size(width, 72).pad(4);
        return button;
    }

    public void setHelpMessage(String message) {
        messageLabel.setText(message);
    }

    public void setListener(HelpPopupListener listener) {
        this.listener = listener;
    }

    /**
     * Both the disabled look and touch are turned off, so clicks stop reaching the Runnable.
     */
    public void disableLetterButton() {
        if (letterButton != null) {
            letterButton.setDisabled(true);
            letterButton.setTouchable(Touchable.disabled);
        }
    }

    /**
     * On refusal the help message is overwritten by the refusal text for as long as the popup
     * stays open.
     */
    private boolean pay(PlayerStore.HintType hint) {
        if (AppConfig.playerStore.useHint(hint)) {
            return true;
        }
        messageLabel.setText("Not enough coins for this hint.");
        return false;
    }

    /**
     * The popup leaves the stage before onClosed runs, so the listener already sees it gone.
     */
    private void close() {
        remove();
        listener.onClosed();
    }
}
