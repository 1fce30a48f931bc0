/*
 * Builds the level-complete overlay: a win flash with a cell-scatter animation, a fading-in dialog
 * with stars, reward and pack progress, and a confetti layer, all added straight to the stage.
 * createLevelCompleteDialog is the entry point. It calls showWinEffect, adds the dialog and then
 * calls addBackdrop, in that order, so the confetti is drawn above the dialog. The dialog's
 * buttons play a click sound and report to a LevelCompleteListener. Next and back first call
 * dismissWinEffects, which finds overlays by actor name, while share leaves everything on screen.
 */
package app.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.AppConfig;
import app.crossword.FeedbackManager;
import app.crossword.PackProgress;
import app.hints.CrosswordView;

/**
 * Static popup/overlay factory methods for crossword win/completion effects.
 *
 * <p>Pure static class; cannot be instantiated.
 */
public abstract class Popups {

    /**
     * Callbacks for the dialog buttons; onBackToMap is also fired by the first button when there
     * is no next level.
     */
    public interface LevelCompleteListener {
        void onNextLevel();
        void onBackToMap();
        void onShare();
    }

    private abstract static class OverlayRemover {

        /**
         * findActor searches the root's descendants by name. When no actor has that name this does
         * nothing, so dismissing twice, or after an overlay has removed itself, is harmless.
         */
        static void removeOverlay(Stage stage, String name) {
            if (stage.getRoot().findActor(name) != null)
                stage.getRoot().findActor(name).remove();
        }
    }

    // -- Win / visual effects --------------------------------------------

    public static void showWinEffect(Stage stage, final CrosswordView view) {
        Image overlay = new Image(AppConfig.atlas.findRegion("win-effect"));
        overlay.setFillParent(true);
        overlay.setName("win-effect-overlay");
        // The flash does not take touches, so taps reach the dialog while it plays.
        overlay.setTouchable(Touchable.disabled);
        // Starts fully transparent, turns opaque white over 0.8 s, fades out over 1.6 s and then
        // removes itself, so it is gone after 2.4 s even without dismissWinEffects.
        overlay.setColor(1, 1, 1, 0);
        overlay.addAction(Actions.sequence(
            Actions.color(Color.WHITE, 0.8f),
            Actions.fadeOut(1.6f),
            Actions.removeActor()
        ));
        stage.addActor(overlay);

        // With a null view only the flash plays. Otherwise the cells scatter now and move back to
        // their start positions 2 s later, through an action on the view itself.
        if (view != null) {
            view.scatterCells();
            view.addAction(Actions.delay(2f, Actions.run(new Runnable() {
                @Override
                public void run() {
                    view.moveCellsToStart();
                }
            })));
        }
    }

    public static void addBackdrop(Stage stage) {
        Actor confetti = ConfettiOverlay.create(stage.getWidth(), stage.getHeight());
        // Stretches the confetti to cover the whole stage from its origin.
        confetti.setBounds(0, 0, stage.getWidth(), stage.getHeight());
        stage.addActor(confetti);
    }

    /**
     * Removes both overlays by the names given here, so the confetti layer is removed only if it
     * carries the name "win-confetti-overlay". A null dialog is skipped.
     */
    public static void dismissWinEffects(Stage stage, Table dialog) {
        OverlayRemover.removeOverlay(stage, "win-effect-overlay");
        OverlayRemover.removeOverlay(stage, "win-confetti-overlay");
        if (dialog != null)
            dialog.remove();
    }

    /**
     * Centres the dialog. Its width is fractionW of the stage width, and its height is fractionH
     * of the stage width, capped at 85 percent of the stage height. For a 720x1280 stage with 0.92
     * and 0.72 this gives width 662.4, height min(518.4, 1088) = 518.4 and position (28.8, 380.8).
     */
    public static void fitDialog(Table dialog, Stage stage, float fractionW, float fractionH) {
        float w = stage.getWidth();
        float h = stage.getHeight();
        float prefW = w * fractionW;
        float prefH = Math.min(w * fractionH, h * 0.85f);
        dialog.setBounds((w - prefW) * 0.5f, (h - prefH) * 0.5f, prefW, prefH);
    }

    // -- Dialog builder ---------------------------------------------------

    public static Table createLevelCompleteDialog(final Stage stage, final CrosswordView view,
           final String levelName, final int coinsEarned, final int packIndex,
           final int completedCount, final int totalCount,
           final boolean hasNextLevel, final LevelCompleteListener listener) {

        final Table dialog = new Table();
        dialog.setBackground(AppConfig.labelSkin.getDrawable("dialog-green"));
        dialog.setTouchable(Touchable.enabled);

        Image star1 = new Image(AppConfig.labelSkin.getDrawable("star-orange"));
        Image star2 = new Image(AppConfig.labelSkin.getDrawable("star-orange"));
        Image star3 = new Image(AppConfig.labelSkin.getDrawable("star-orange"));
        Table starRow = new Table();
        starRow.add(star1).size(56).pad(12);
        // The middle star is drawn larger than the two outer ones.
        starRow.add(star2).size(80).pad(12);
        starRow.add(star3).size(56).pad(12);

        Label title = new Label("Congratulations!", AppConfig.labelSkin.get("my-title", Label.LabelStyle.class));
        title.setAlignment(Align.center);

        Label subtitle = new Label(levelName + " completed!",
            AppConfig.labelSkin.get("white", Label.LabelStyle.class));
        subtitle.setAlignment(Align.center);
        subtitle.setWrap(true);

        // Zero or negative coins show a generic line instead of a coin count.
        String rewardText = coinsEarned > 0
            ? "+" + coinsEarned + " coins earned"
            : "Level complete!";
        Label reward = new Label(rewardText, AppConfig.labelSkin.get("orange", Label.LabelStyle.class));
        reward.setAlignment(Align.center);

        String collName = PackProgress.packName(packIndex);
        String progressText = collName + ": " + completedCount + " / " + totalCount + " puzzles";
        Label progress = new Label(progressText, AppConfig.labelSkin.get("white", Label.LabelStyle.class));
        progress.setAlignment(Align.center);

        TextButton.TextButtonStyle btnStyle = AppConfig.labelSkin.get("blue", TextButton.TextButtonStyle.class);
        // Without a next level the first button already reads "Back to Map", so the separate back
        // button is left out and the row has two buttons instead of three.
        TextButton nextBtn  = new TextButton(hasNextLevel ? "Next Level" : "Back to Map", btnStyle);
        TextButton backBtn  = new TextButton("Back to Map", btnStyle);
        TextButton shareBtn = new TextButton("Share", btnStyle);

        Table btnRow = new Table();
        btnRow.add(nextBtn).width(220).height(72).pad(8);
        if (hasNextLevel)
            btnRow.add(backBtn).width(220).height(72).pad(8);
        btnRow.add(shareBtn).width(220).height(72).pad(8);

        dialog.add(starRow).expandX().fillX().padTop(16).row();
        dialog.add(title).expandX().fillX().pad(8, 24, 0, 24).row();
        dialog.add(subtitle).expandX().fillX().pad(4, 24, 0, 24).row();
        dialog.add(reward).expandX().fillX().pad(12, 24, 0, 24).row();
        dialog.add(progress).expandX().fillX().pad(8, 24, 16, 24).row();
        dialog.add(btnRow).expandX().fillX().pad(8, 16, 20, 16).row();

        fitDialog(dialog, stage, 0.92f, 0.72f);
        // The dialog starts transparent and fades in over 0.35 s after its bounds have been set
        // directly, since it is added to the stage without a parent layout.
        dialog.setColor(1, 1, 1, 0);
        dialog.addAction(Actions.fadeIn(0.35f, Interpolation.fade));

        nextBtn.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CLICK);
                // The effects and the dialog are removed before the listener runs, so a screen
                // change in the listener leaves nothing behind.
                dismissWinEffects(stage, dialog);
                if (hasNextLevel)
                    listener.onNextLevel();
                else
                    listener.onBackToMap();
            }
        });
        backBtn.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CLICK);
                dismissWinEffects(stage, dialog);
                listener.onBackToMap();
            }
        });
        shareBtn.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CLICK);
                // Share does not dismiss anything, so the dialog stays up after sharing.
                listener.onShare();
            }
        });

        // Actors added later draw on top, so the flash is drawn beneath the dialog and the
        // confetti above it.
        showWinEffect(stage, view);
        stage.addActor(dialog);
        addBackdrop(stage);

        return dialog;
    }
}
