/*
 * Builds a full-screen group of tinted confetti images whose motion is driven entirely by scene2d
 * actions, and which removes itself when done. create adds 48 center-burst pieces, two streams of
 * 16 side strips, 52 falling pieces and 18 delayed lower-burst pieces, 150 in total. It then
 * schedules the whole group to fade and detach. Each spawn method picks a shape, builds and sizes
 * a tinted Image, then chains a pop-in, a fast outward move, a four-step zigzag descent with spin,
 * a fade and its own removal.
 */
package app.screens;

import app.AppConfig;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

/**
 * Celebratory confetti made of many small colored shape pieces spawned from three
 * sources — a central burst, both left/right edges, and the top of the screen — that
 * burst outward and then rain down with randomized sway and spin across the screen.
 */
public final class ConfettiOverlay extends Group {

    private ConfettiOverlay() {
    }

    /**
     * createPieceImage picks each piece's tint uniformly from these entries. Actor.setColor copies
     * the values, so later per-piece alpha changes never alter these shared instances.
     */
    private static final Color[] PALETTE = new Color[]{
            new Color(1.00f, 0.92f, 0.25f, 1f), // yellow
            new Color(1.00f, 0.55f, 0.15f, 1f), // orange
            new Color(0.30f, 0.82f, 1.00f, 1f), // sky
            new Color(0.40f, 0.95f, 0.55f, 1f), // green
            new Color(1.00f, 0.35f, 0.55f, 1f), // pink
            new Color(0.82f, 0.50f, 1.00f, 1f), // violet
            new Color(1.00f, 1.00f, 1.00f, 1f), // white sparkle
            new Color(1.00f, 0.78f, 0.20f, 1f), // gold
    };

    private enum ConfettiShape {RECT, STRIP, SQUARE, STAR}

    /** Builds a full-screen overlay anchored in stage coordinates. */
    public static ConfettiOverlay create(float stage_w, float stage_h) {
        ConfettiOverlay ov = new ConfettiOverlay();
        ov.setName("win-confetti-overlay");
        ov.setSize(stage_w, stage_h);
        // Disabling touch lets taps pass through to the widgets beneath while the confetti plays.
        ov.setTouchable(Touchable.disabled);

        final float centerX = stage_w * 0.5f;
        // The burst height is 68% of the stage; for a 1280-high stage that is 870.4.
        final float burstY = stage_h * 0.68f;

        // big upward burst from the center
        for (int i = 0; i < 48; i++) {
            ov.addActor(spawnBurstPiece(centerX, burstY, stage_w, stage_h, 0f));
        }

        // side cannons shooting across the screen
        for (int i = 0; i < 16; i++) {
            // The delays run from 0.08 s for i=0 to 0.38 s for i=15, so each cannon fires a
            // staggered stream rather than one clump.
            ov.addActor(spawnSidePiece(0f, burstY, stage_w, stage_h, 1, i * 0.02f + 0.08f));
        }
        for (int i = 0; i < 16; i++) {
            ov.addActor(spawnSidePiece(stage_w, burstY, stage_w, stage_h, -1, i * 0.02f + 0.08f));
        }

        // rain crashing down from the top of the screen
        for (int i = 0; i < 52; i++) {
            ov.addActor(spawnFallingPiece(stage_w, stage_h, MathUtils.random(0.15f, 0.9f)));
        }

        // a second, delayed burst slightly lower
        for (int i = 0; i < 18; i++) {
            // The second burst starts 5% lower, with delays from 0.35 s up to 0.35 + 17 × 0.03 =
            // 0.86 s.
            ov.addActor(spawnBurstPiece(centerX, burstY * 0.95f, stage_w, stage_h, 0.35f + i * 0.03f));
        }

        // Fading the group also fades every child still on screen, and removing it detaches all
        // remaining pieces at once, 5.9 s after creation.
        ov.addAction(Actions.sequence(
                Actions.delay(5.2f),
                Actions.fadeOut(0.7f),
                Actions.removeActor()
        ));
        return ov;
    }

    private static Actor spawnBurstPiece(float origin_x, float origin_y, float viewport_w, float viewport_h, float start_delay) {
        ConfettiShape shape = pickShape(0.25f);
        Image p = createPieceImage(shape);
        sizePiece(p, shape);
        float pw = p.getWidth(), ph = p.getHeight();
        p.setOrigin(Align.center);
        p.setPosition(origin_x - pw * 0.5f, origin_y - ph * 0.5f);
        // Each piece starts at zero scale and alpha; popAction runs alongside the motion sequence,
        // because an actor runs all its actions concurrently.
        p.setScale(0f);     // starts at zero scale, then "pops" in
        p.getColor().a = 0f;

        // Angles of 20–160° aim upward, and half the time they are mirrored to 200–340°, aiming
        // downward. The vertical part is damped to 85% and then lifted by 40–120. For example, a
        // 270° shot at speed 200 gives dy = −170 + lift, a softened downward throw.
        float angle = MathUtils.random(20f, 160f);
        if (MathUtils.randomBoolean()) angle = 360f - angle;
        float speed = MathUtils.random(140f, 320f);
        float dx = MathUtils.cosDeg(angle) * speed;
        float dy = MathUtils.sinDeg(angle) * speed * 0.85f + MathUtils.random(40f, 120f);

        float sway = MathUtils.random(-120f, 120f);
        // The drop exceeds the full viewport height, so the piece ends below the bottom edge
        // wherever the burst left it.
        float finalDy = -(viewport_h + MathUtils.random(180f, 320f));
        float spin = MathUtils.random(-720f, 720f);

        p.addAction(popAction(start_delay));
        // The zigzag and rotateBy draw separate random durations, so the spin may end before or
        // after the drift. The final fade waits for the longer branch to finish.
        p.addAction(Actions.sequence(
                Actions.delay(start_delay),
                Actions.parallel(
                        Actions.sequence(
                                Actions.moveBy(dx, dy, 0.28f, Interpolation.pow2Out),
                                Actions.parallel(
                                        zigzag(sway, finalDy, MathUtils.random(1.4f, 2.4f)),
                                        Actions.rotateBy(spin, MathUtils.random(1.4f, 2.4f))
                                )
                        ),
                        Actions.sequence(Actions.delay(0.05f), Actions.fadeIn(0.12f))
                ),
                Actions.fadeOut(0.45f), Actions.removeActor()
        ));
        return p;
    }

    /**
     * Small burst that pops outward from one screen side-wall toward the opposite side, arcs a
     * little, then zig-zags down across the screen.
     */
    private static Actor spawnSidePiece(float edge_x, float origin_y, float viewport_w, float viewport_h,
                                         int side_dir, float start_delay) {
        ConfettiShape shape = ConfettiShape.STRIP;
        Image p = createPieceImage(shape);
        sizePiece(p, shape);
        float pw = p.getWidth(), ph = p.getHeight();
        p.setOrigin(Align.center);
        // The x position centers the strip on the screen edge, so it starts half off-screen, and y
        // jitters by ±40 around the burst height.
        p.setPosition(edge_x - pw * 0.5f, origin_y + MathUtils.random(-40f, 40f));
        p.setScale(0f);
        p.getColor().a = 0f;

        // A side_dir of +1 from the left edge pushes pieces right, and −1 from the right edge
        // pushes them left.
        float dx = side_dir * MathUtils.random(180f, 340f);
        float dy = MathUtils.random(120f, 260f);
        // The descent keeps a quarter of the outward push as drift plus noise; for example, dx =
        // 200 gives 50 ± 80.
        float finalDx = dx * 0.25f + MathUtils.random(-80f, 80f);
        float finalDy = -(viewport_h + MathUtils.random(120f, 260f));

        p.addAction(popAction(start_delay));
        p.addAction(Actions.sequence(
                Actions.delay(start_delay),
                Actions.parallel(
                        Actions.sequence(
                                Actions.moveBy(dx, dy, 0.24f, Interpolation.pow3Out),
                                zigzag(finalDx, finalDy, MathUtils.random(1.3f, 2.1f))
                        ),
                        Actions.sequence(Actions.delay(0.04f), Actions.fadeIn(0.1f)),
                        Actions.rotateBy(MathUtils.random(-540f, 540f), MathUtils.random(1.6f, 2.5f))
                ),
                Actions.fadeOut(0.4f), Actions.removeActor()
        ));
        return p;
    }

    /** A single falling confetti piece that zig-zags down past the bottom of the screen. */
    private static Actor spawnFallingPiece(float viewport_w, float viewport_h, float start_delay) {
        ConfettiShape shape = pickShape(0.15f);
        Image p = createPieceImage(shape);
        sizePiece(p, shape);
        float pw = p.getWidth(), ph = p.getHeight();
        p.setOrigin(Align.center);
        // The position is the lower-left corner, so pieces near startX = viewport_w can start
        // partly past the right edge.
        float startX = MathUtils.random(viewport_w);
        float startY = viewport_h + MathUtils.random(60f, 260f);
        p.setPosition(startX, startY);
        // Falling pieces get a random fixed scale and no pop-in.
        p.setScale(MathUtils.random(0.85f, 1.15f));
        p.getColor().a = 0f;

        float sway = MathUtils.random(-200f, 200f);
        float finalY = -(viewport_h + MathUtils.random(220f, 360f));
        float fall_time = MathUtils.random(1.8f, 3.1f);
        float spin = MathUtils.random(-420f, 420f);

        // The fade branch lasts 0.18 + 0.9 × fall_time, which is never longer than fall_time over
        // its 1.8–3.1 range. For example, 3.0 s of motion fades out by 2.88 s, so the piece is
        // invisible before removal.
        p.addAction(Actions.sequence(
                Actions.delay(start_delay),
                Actions.parallel(
                        zigzag(sway, finalY, fall_time),
                        Actions.rotateBy(spin, fall_time),
                        Actions.sequence(Actions.delay(0.03f), Actions.fadeIn(0.15f), Actions.delay(fall_time * 0.55f), Actions.fadeOut(fall_time * 0.35f))
                ),
                Actions.removeActor()
        ));
        return p;
    }

    /** Zig-zag motion: swings left/right a few times on the way down instead of a straight fall. */
    private static Action zigzag(float total_dx, float total_dy, float duration) {
        // The x fractions 0.22 + 0.28 + 0.26 + 0.24 sum to 1 and the swing terms cancel, so the
        // net move is exactly (total_dx, total_dy). For example, total_dx = 100 gives steps of 40,
        // 10, 38.6 and 11.4, with each step dropping a quarter of total_dy.
        float step = duration / 4f;
        float swing = total_dx * 0.18f;
        float drop = total_dy * 0.25f;
        return Actions.sequence(
                Actions.moveBy(total_dx * 0.22f + swing, drop, step, Interpolation.sine),
                Actions.moveBy(total_dx * 0.28f - swing, drop, step, Interpolation.sine),
                Actions.moveBy(total_dx * 0.26f + swing * 0.7f, drop, step, Interpolation.sine),
                Actions.moveBy(total_dx * 0.24f - swing * 0.7f, drop, step, Interpolation.sine)
        );
    }

    /**
     * The piece overshoots to 125% in 0.1 s, then settles to 100% in 0.08 s. It uses the same
     * delay as the motion, so the pop and the launch begin together.
     */
    private static Action popAction(float start_delay) {
        return Actions.sequence(
                Actions.delay(start_delay),
                Actions.scaleTo(1.25f, 1.25f, 0.1f, Interpolation.swingOut),
                Actions.scaleTo(1.0f, 1.0f, 0.08f, Interpolation.fastSlow)
        );
    }

    private static Image createPieceImage(ConfettiShape shape) {
        // Stars prefer the "starsmall" region and fall back to "star". With no atlas or neither
        // region, a STAR piece becomes a plain tinted "white" block, still sized as a star.
        if (shape == ConfettiShape.STAR && AppConfig.atlas != null) {
            TextureAtlas.AtlasRegion star = AppConfig.atlas.findRegion("starsmall");
            if (star == null) star = AppConfig.atlas.findRegion("star");
            if (star != null) {
                Image p = new Image(star);
                p.setColor(PALETTE[MathUtils.random(PALETTE.length - 1)]);
                return p;
            }
        }
        Image p = new Image(AppConfig.buttonSkin.getDrawable("white"));
        p.setColor(PALETTE[MathUtils.random(PALETTE.length - 1)]);
        return p;
    }

    /**
     * Sizes are in stage units, and any shape not listed falls through to the RECT size.
     */
    private static void sizePiece(Image p, ConfettiShape shape) {
        switch (shape) {
            case SQUARE:
                float s = MathUtils.random(10f, 16f);
                p.setSize(s, s);
                break;
            case STRIP:
                p.setSize(MathUtils.random(5f, 8f), MathUtils.random(18f, 30f));
                break;
            case STAR:
                float star = MathUtils.random(14f, 24f);
                p.setSize(star, star);
                break;
            case RECT:
            default:
                p.setSize(MathUtils.random(9f, 15f), MathUtils.random(12f, 22f));
                break;
        }
    }

    /**
     * One uniform draw is compared against cumulative thresholds. With star_chance 0.25 the odds
     * are star 25%, strip 28%, square 20% and rect 27%; with 0.15 they are 15%, 28%, 20% and 37%.
     */
    private static ConfettiShape pickShape(float star_chance) {
        float r = MathUtils.random();
        if (r < star_chance) return ConfettiShape.STAR;
        if (r < star_chance + 0.28f) return ConfettiShape.STRIP;
        if (r < star_chance + 0.48f) return ConfettiShape.SQUARE;
        return ConfettiShape.RECT;
    }
}
