package app.effects;

import app.AppConfig;
import app.crossword.ParticleEffects;
import app.screens.Popups;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * Shared message popup and celebration effect.
 */
public abstract class Animations {

    /**
     * A full-screen popup holding the message and an OK button that removes it. It fades in once
     * added to the stage.
     */
    public static Table createMessage(String message) {
        final Table popup = new Table();
        popup.setFillParent(true);
        popup.setTouchable(Touchable.enabled);

        Table box = new Table();
        box.setBackground(AppConfig.labelSkin.getDrawable("dialog-green"));
        Label label = new Label(message, AppConfig.labelSkin.get("white", Label.LabelStyle.class));
        label.setWrap(true);
        label.setAlignment(Align.center);
        TextButton ok = new TextButton("OK", AppConfig.labelSkin.get("blue", TextButton.TextButtonStyle.class));
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                popup.remove();
            }
        });
        box.add(label).width(560).pad(40, 40, 20, 40).row();
        box.add(ok).size(220, 72).pad(20);
        popup.add(box);

        popup.setColor(1, 1, 1, 0);
        popup.addAction(Actions.fadeIn(0.3f));
        return popup;
    }

    /**
     * Confetti over the whole stage with a burst at its centre.
     */
    public static void playEffect(Stage stage) {
        Popups.addBackdrop(stage);
        ParticleEffects.playCorrectBurst(stage, stage.getWidth() * 0.5f, stage.getHeight() * 0.5f);
    }
}
