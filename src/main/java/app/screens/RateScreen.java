/*
 * Shows a rating prompt over a dark blue background. A full-screen table keeps a header row with a
 * back button at the top. A separately positioned dialog with five stars, a message and two
 * buttons slides up from below the stage. Both dialog buttons update the shared GameSettings
 * singleton and then leave through goBack; the Rate button also calls CrosswordGame.notifyStarted
 * first.
 */
package app.screens;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import app.AppConfig;
import app.CrosswordGame;
import app.settings.GameSettings;

public class RateScreen extends BaseScreen {

    private CrosswordGame game;

    public RateScreen(CrosswordGame game) {
        super(game);
        this.game = game;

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

            // expand() on the only cell of the root table gives it the whole area, and top() pins
            // the 100-unit header to the top edge; without expand the row would sit centred
            // vertically.
            table.add(headerTable).expand().fillX().top().height(100).row();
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
            }
        }

        //内容部分
        Table rateDlg = buildRateContent();
        // The dialog goes on the stage directly, not into the root table, so its size and position
        // come only from buildRateContent and its move action.
        stage.addActor(rateDlg);
    }

    /**
     * Builds the dialog and sizes and places it from getStage(), so it must run after the base
     * constructor has set up the stage.
     */
    private Table buildRateContent() {
        Table rateDlg = new Table();
        //5✨
        Label.LabelStyle ls = AppConfig.labelSkin.get("white", Label.LabelStyle.class);
        Actor rateBtn, laterBtn;
        TextButton.TextButtonStyle tbs = AppConfig.labelSkin.get("blue", TextButton.TextButtonStyle.class);
        rateBtn = new TextButton("Rate", tbs);
        laterBtn = new TextButton("Later", tbs);
        String info = "We like your ideas.If you like our game, please give us a rating and review in the store. Thank you very much! (The rate button will direct you to our store review page.)";

        Label inputDlgInfo = new Label(info, ls);
        inputDlgInfo.setAlignment(Align.center);
        inputDlgInfo.setWrap(true);

        {
            Drawable bk = AppConfig.labelSkin.getDrawable("dialog-green");
            // This image is added as a plain child before any cell, so it is drawn first and
            // stretches behind the stars, text and buttons.
            Widget bg = new Image(bk);
            bg.setFillParent(true);
            rateDlg.addActor(bg);
        }

        Table starTable = new Table();
        Image stars[];
        float scales[];
        stars = new Image[5];
        // Scales rise to 2 in the middle. With the origin at the bottom, each star grows upward
        // from a shared base line. The layout still reserves an 80-unit cell per star, so the
        // larger stars spread past their cells.
        scales = new float[]{1f, 1.45f, 2f, 1.45f, 1f};
        for (int i = 0; i < 5; i++) {
            Image image = new Image(AppConfig.labelSkin.getDrawable("star-orange"));
            image.setOrigin(Align.bottom);
            image.setScale(scales[i]);
            starTable.add(image).size(80).center().bottom().pad(5);
            stars[i] = image;
        }

        Table btnTable = new Table();
        btnTable.add(rateBtn).size(200, 100).pad(10);
        btnTable.add(laterBtn).size(200, 100).pad(10);

        rateDlg.add(starTable).expandX().fillX().pad(50, 50, 10, 50).row();
        // Only the message row expands in both directions, so it takes the height left after the
        // star and button rows.
        rateDlg.add(inputDlgInfo).expand().fill().pad(10, 50, 10, 50).row();
        rateDlg.add(btnTable).expandX().fillX().pad(10, 10, 75, 10).row();

        rateBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                CrosswordGame.notifyStarted();
                GameSettings.getInstance().markRated();
                goBack();
            }
        });
        laterBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameSettings.getInstance().postponeRating();
                goBack();
            }
        });

        float stageW = getStage().getWidth();
        float stageH = getStage().getHeight();
        // Height is also taken from the stage width, so the dialog is square: on a 1000-wide stage
        // it is 800 by 800.
        float w = stageW * 0.8f, h = stageW * 0.8f;
        rateDlg.setSize(w, h);
        float spaceW = stageW * 0.1f, spaceH = stageW * 0.64f;
        //左下角多出一块区域，宽度为W*0.1，高度为W*0.64
        rateDlg.setPosition(spaceW, -spaceH);
        // It starts at y = -0.64W with height 0.8W, so only its top 0.16W shows above the bottom
        // edge. Over one second it rises to 30% of the stage height. x stays at 0.1W, which
        // centres the 0.8W-wide dialog horizontally.
        rateDlg.addAction(Actions.moveTo(spaceW, 0.3f * stageH, 1, Interpolation.fastSlow));
        return rateDlg;
    }


}
