/*
 * Shows sound and vibration toggles under a header with a back button and a title. Each checkbox
 * starts from the current GameSettings value and writes changes straight back to that singleton.
 * Turning sound on also plays a click through FeedbackManager.
 */
package app.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.AppConfig;
import app.CrosswordGame;
import app.crossword.FeedbackManager;
import app.settings.GameSettings;

public class SettingsScreen extends BaseScreen {

    public SettingsScreen(CrosswordGame crosswordGame) {
        super(crosswordGame);

        //背景设置为深蓝色
        setClearColor(AppConfig.labelSkin.getColor("blue-dark"));

        Table table = new Table();
        table.setFillParent(true);
        stage.addActor(table);

        //布局
        //小标题栏和返回
        {
            Table headerTable = new Table();

            Drawable bk = AppConfig.labelSkin.getDrawable("pixel-blue-middle");
            headerTable.setBackground(bk);

            // The header cell expands only in X; the empty expanding row added last absorbs the
            // spare height, which keeps the header and checkboxes at the top.
            table.add(headerTable).expandX().fillX().top().height(100).row();
            {
                ImageButton backBtn = new ImageButton(AppConfig.labelSkin.get("navi-left", ImageButton.ImageButtonStyle.class));
                headerTable.add(backBtn).size(75, 80).expandX().left().pad(10);

                //按钮事件
                backBtn.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        goBack();
                    }
                });


                Label title = new Label("Settings", AppConfig.labelSkin.get("my-title", Label.LabelStyle.class));
                title.setAlignment(Align.center);
                // Both header cells expand in X and share the spare width; the back button sits
                // left in its share and the title centred in its own.
                headerTable.add(title).expand().center();
            }
        }
        final CheckBox effect = new CheckBox("Sound Effects", AppConfig.labelSkin.get("white", CheckBox.CheckBoxStyle.class));
        final CheckBox vibrate = new CheckBox("Vibration", AppConfig.labelSkin.get("white", CheckBox.CheckBoxStyle.class));
        effect.getLabel().setWrap(true);
        vibrate.getLabel().setWrap(true);
        // Wrapping needs a width, so each label cell is fixed at 600 and longer text breaks onto
        // new lines within it.
        effect.getLabelCell().width(600);
        vibrate.getLabelCell().width(600);

        // Initial states are set before the listeners are attached. These setChecked calls can
        // fire a change event, so this order keeps them from writing the values back or playing
        // the test sound.
        effect.setChecked(GameSettings.getInstance().isSoundEnabled());
        vibrate.setChecked(GameSettings.getInstance().isVibrationEnabled());

        effect.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                //是否开启音效
                GameSettings.getInstance().setSoundEnabled(effect.isChecked());
                //播放一个声音测试
                if(effect.isChecked()) {
                    FeedbackManager.getInstance().playSound(FeedbackManager.FeedbackEvent.CLICK);
                }
            }
        });
        vibrate.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameSettings.getInstance().setVibrationEnabled(vibrate.isChecked());
            }
        });

        // Left alignment of the table, together with expandX().left() on each row, keeps the
        // checkboxes at the left edge.
        table.align(Align.left);
        table.add(effect).pad(24,10,10,10).expandX().left().row();
        table.add(vibrate).pad(10).expandX().left().row();

        // This empty cell expands in both directions to take the remaining height, pushing the
        // rows above it to the top.
        table.add().expand().fill().row();
    }
}
