/*
 * Builds two particle burst templates from textures drawn at run time: green circles for a correct
 * word and gold stars for coins. It plays copies of them as actors on a scene2d stage. init
 * creates the textures and templates once. spawn copies a template, positions it and pushes out a
 * burst, then adds an actor that updates and draws it until it completes, frees it and removes
 * itself. Coin bursts follow an anchor actor each frame, and dispose frees everything and clears
 * the flag so a later burst rebuilds it.
 */
package app.crossword;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

public abstract class ParticleEffects
{
    private static ParticleEffect correctEffect;
    private static ParticleEffect coinEffect;
    private static Texture circleTexture;
    private static Texture starTexture;
    /**
     * Guards init; dispose resets it so the next burst recreates the textures and templates.
     */
    private static boolean initialized;

    /**
     * RGB triples from 0 to 1, used as the start and end colours of the tint gradient.
     */
    private static final float[] GREEN_LIGHT = { 0.45f, 1.00f, 0.55f };
    private static final float[] GREEN_DARK = { 0.35f, 0.85f, 0.45f };
    private static final float[] GOLD_LIGHT = { 1.00f, 0.92f, 0.25f };
    private static final float[] GOLD_DARK = { 0.96f, 0.67f, 0.11f };

    /**
     * The colour array is two RGB triples end to end, matched to timeline points 0 and 1, so each
     * particle shifts from the first colour to the second over its life.
     */
    private static void setTint( ParticleEmitter emitter, float[] from, float[] to )
    {
        emitter.getTint().setColors( new float[] {
            from[0], from[1], from[2],
            to[0], to[1], to[2]
        } );
        emitter.getTint().setTimeline( new float[] {
            0f, 1f
        } );
    }

    /**
     * Sets every emitter value a burst needs. Durations and lifetimes are in milliseconds and
     * speeds in world units per second. The flags choose additive blending, whether particles move
     * with the emitter after emission, and a random orientation per particle.
     */
    private static void configureEmitter( ParticleEmitter emitter, Texture tex, int burstCount, int durationMs,
        float baseScale, float maxSpeed, float minSpeed, float wind, float gravity, int lifeMin, int lifeMax,
        float[] tintFrom, float[] tintTo, boolean additive, boolean attached, boolean spin )
    {
        // Caps live particles. Both spawn's addParticles call and the timed emission stop at this
        // cap.
        emitter.setMaxParticleCount( burstCount );
        emitter.setContinuous( false );
        emitter.setAdditive( additive );
        emitter.setAttached( attached );
        emitter.setBehind( false );

        emitter.getDuration().setLow( durationMs );
        emitter.getDelay().setActive( false );

        // Emission is per second during the non-continuous duration, on top of the burst that
        // spawn adds. For the correct effect, 72 per second over 320 ms could add about 23
        // particles, but only 8 fit under the cap of 36 after the 28 added up front.
        emitter.getEmission().setLow( burstCount * 2f );
        emitter.getEmission().setHigh( burstCount * 2f );

        emitter.getLife().setLow( lifeMin );
        emitter.getLife().setHigh( lifeMax );

        // With the 1-to-0 scaling, each particle starts at the high value (a fifth of base) and
        // ends at base, the reverse of the transparency curve. For the coin effect that runs from
        // 4.4 to 22.
        emitter.getXScale().setLow( baseScale );
        emitter.getXScale().setHigh( baseScale * 0.2f );
        emitter.getXScale().setTimeline( new float[] {
            0f, 1f
        } );
        emitter.getXScale().setScaling( new float[] {
            1f, 0f
        } );

        // Gives the Y axis the same curve as X, so both axes scale together.
        emitter.getYScale().setActive( true );
        emitter.getYScale().setLow( baseScale );
        emitter.getYScale().setHigh( baseScale * 0.2f );
        emitter.getYScale().setTimeline( new float[] {
            0f, 1f
        } );
        emitter.getYScale().setScaling( new float[] {
            1f, 0f
        } );

        emitter.getVelocity().setActive( true );
        emitter.getVelocity().setLow( minSpeed );
        emitter.getVelocity().setHigh( maxSpeed );

        // The relative angle adds a random high value from 0 to 360 to the low of 0, sending
        // particles out in every direction.
        emitter.getAngle().setActive( true );
        emitter.getAngle().setLow( 0 );
        emitter.getAngle().setHigh( 0f, 360f );
        emitter.getAngle().setRelative( true );

        // When on, each particle gets a random orientation from 0 to 360 degrees. The relative
        // high of 0 adds nothing to it over the particle's life.
        emitter.getRotation().setActive( spin );
        if( spin ) {
            emitter.getRotation().setLow( 0f, 360f );
            emitter.getRotation().setHigh( 0f );
            emitter.getRotation().setRelative( true );
        }

        // Gravity and wind are switched off when zero, and both effects built here pass zero for
        // each.
        emitter.getGravity().setActive( gravity != 0f );
        emitter.getGravity().setLow( gravity );
        emitter.getGravity().setHigh( gravity );

        emitter.getWind().setActive( wind != 0f );
        emitter.getWind().setLow( wind );
        emitter.getWind().setHigh( wind );

        emitter.getTransparency().setLow( 1f );
        emitter.getTransparency().setHigh( 0f );
        emitter.getTransparency().setTimeline( new float[] {
            0f, 1f
        } );
        // The scaling moves each particle from low (opaque) to high (clear) over its life.
        emitter.getTransparency().setScaling( new float[] {
            0f, 1f
        } );

        setTint( emitter, tintFrom, tintTo );

        // A single white sprite, so the tint supplies all of the colour.
        Array<Sprite> sprites = new Array<Sprite>( 1 );
        sprites.add( new Sprite( tex ) );
        emitter.setSprites( sprites );
        // Allocates the particle objects up to the cap now rather than during the first burst.
        emitter.preAllocateParticles();
    }

    /**
     * Actor that drives one effect from the stage's act and draw calls. Touch is disabled, so a
     * burst never takes input meant for the controls beneath it.
     */
    public static class EffectActor extends Actor
    {
        protected final ParticleEffect effect;
        private boolean disposed;

        public EffectActor( ParticleEffect effect )
        {
            this.effect = effect;
            setTouchable( Touchable.disabled );
        }

        /**
         * The flag makes sure the effect is disposed only once, even if this is called again.
         */
        protected void disposeEffect()
        {
            if( !disposed ) {
                disposed = true;
                effect.dispose();
            }
        }

        @Override
        public void act( float delta )
        {
            super.act( delta );
            effect.update( delta );
            // After the last particle dies, the actor frees its effect copy and removes itself, so
            // callers never clean up bursts.
            if( effect.isComplete() ) {
                disposeEffect();
                remove();
            }
        }

        @Override
        public void draw( Batch batch, float parentAlpha )
        {
            // Particle positions are in stage coordinates, which fits spawn adding the actor
            // straight to the stage. The actor's own position and parentAlpha are not applied.
            effect.draw( batch );
        }
    }

    /**
     * Burst that moves to a target actor's anchor every frame.
     */
    static final class AttachedEffect extends EffectActor
    {
        private final Actor target;
        private final Actor anchor;
        private final Vector2 stagePos = new Vector2();

        AttachedEffect( ParticleEffect effect, Actor target )
        {
            super( effect );
            this.target = target;
            this.anchor = findAnchor( target );
        }

        // Prefer the group's coin icon child as the emission point, if present.
        private static Actor findAnchor( Actor t )
        {
            if( t instanceof Group ) {
                Actor icon = ( (Group) t ).findActor( "coin-icon" );
                if( icon != null ) {
                    return icon;
                }
            }
            return t;
        }

        @Override
        public void act( float delta )
        {
            // If the target has left the stage, no new particles are emitted but live ones finish,
            // and the base act then removes the burst. Otherwise the burst moves to the anchor
            // before updating.
            if( target.getStage() == null ) {
                effect.allowCompletion();
            } else {
                updatePosition();
            }
            super.act( delta );
        }

        void updatePosition()
        {
            // Converts the anchor's centre from its local space to stage space, the same
            // coordinates draw uses.
            anchor.localToStageCoordinates( stagePos.set( anchor.getWidth() * 0.5f, anchor.getHeight() * 0.5f ) );
            effect.setPosition( stagePos.x, stagePos.y );
        }
    }

    /**
     * Copies the template, so each burst has its own particle state and the shared template is
     * never changed. The x and y arguments are used only when no actor is attached.
     */
    private static void spawn( Stage stage, ParticleEffect template, float x, float y, int count, Actor attachTo )
    {
        if( stage == null ) {
            return;
        }
        // Builds the templates lazily, and still returns if a template is missing afterwards.
        if( !initialized ) {
            init();
        }
        if( template == null ) {
            return;
        }

        ParticleEffect effect = new ParticleEffect( template );
        EffectActor actor;
        if( attachTo != null ) {
            actor = new AttachedEffect( effect, attachTo );
        } else {
            actor = new EffectActor( effect );
        }

        // The position is set before start and addParticles, so the first particles appear at the
        // right spot.
        if( attachTo != null ) {
            ( (AttachedEffect) actor ).updatePosition();
        } else {
            effect.setPosition( x, y );
        }
        // start resets the emitters, and addParticles then emits the whole burst at once instead
        // of waiting for timed emission.
        effect.start();
        Array<ParticleEmitter> emitters = effect.getEmitters();
        for( int i = 0; i < emitters.size; i++ ) {
            emitters.get( i ).addParticles( count );
        }

        // toFront draws the burst above the actors already on the stage root.
        stage.addActor( actor );
        actor.toFront();
    }

    public static void playCoinBurst( Stage stage, Actor anchor )
    {
        if( stage == null || anchor == null ) {
            return;
        }
        // Initialised here, so the template passed on exists. The coordinates are unused; the
        // position comes from the anchor.
        init();
        // Emits 26 of the coin emitter's 32-particle cap at once.
        spawn( stage, coinEffect, 0f, 0f, 26, anchor );
    }

    public static void playCorrectBurst( Stage stage, float x, float y )
    {
        init();
        // Emits 28 of the 36-particle cap at once, centred on x and y in stage coordinates.
        spawn( stage, correctEffect, x, y, 28, null );
    }

    private static Texture createCircleTexture()
    {
        int size = 16;
        Pixmap pm = new Pixmap( size, size, Pixmap.Format.RGBA8888 );
        pm.setColor( 1f, 1f, 1f, 1f );
        // White disc of radius 7 in a 16-pixel square, one pixel in from the edge. White lets the
        // tint set the colour.
        pm.fillCircle( size / 2, size / 2, size / 2 - 1 );
        Texture tex = new Texture( pm );
        // Linear filtering keeps the small texture smooth when particles are scaled up.
        tex.setFilter( Texture.TextureFilter.Linear, Texture.TextureFilter.Linear );
        // The pixels are uploaded when the texture is built, so the pixmap can be freed here.
        pm.dispose();
        return tex;
    }

    private static Texture createStarTexture()
    {
        int size = 24;
        Pixmap pm = new Pixmap( size, size, Pixmap.Format.RGBA8888 );
        // Clears to transparent, so only the star shape shows.
        pm.setColor( 0f, 0f, 0f, 0f );
        pm.fill();

        float cx = size * 0.5f;
        float cy = size * 0.5f;
        // For 24 pixels, the outer radius is about 11 and the inner about 3.8, which makes thin
        // points.
        float rOuter = size * 0.46f;
        float rInner = size * 0.16f;

        float[] xs = new float[8];
        float[] ys = new float[8];
        for( int i = 0; i < 8; i++ ) {
            // Eight vertices set pi/4 apart, starting at the top because pixmap y grows downward.
            // The even indices are outer tips, so the shape has four points.
            double angle = -Math.PI / 2 + i * (Math.PI / 4);
            float ro = ( i & 1 ) == 0 ? rOuter : rInner;
            xs[i] = cx + (float) Math.cos( angle ) * ro;
            ys[i] = cy + (float) Math.sin( angle ) * ro;
        }

        pm.setColor( 1f, 1f, 1f, 1f );
        for( int i = 0; i < 8; i++ ) {
            // The & 7 wraps index 7 back to 0, closing the fan of eight triangles drawn from the
            // centre.
            int ni = ( i + 1 ) & 7;
            pm.fillTriangle( (int) cx, (int) cy, (int) xs[i], (int) ys[i], (int) xs[ni], (int) ys[ni] );
        }

        Texture tex = new Texture( pm );
        tex.setFilter( Texture.TextureFilter.Linear, Texture.TextureFilter.Linear );
        pm.dispose();
        return tex;
    }

    private static ParticleEmitter createCoinEmitter()
    {
        ParticleEmitter e = new ParticleEmitter();
        // Gold stars: cap 32, 1.2 s of emission, lifetimes of 1.2 to 1.6 s, normal blending. The
        // attached flag makes particles move with the coin anchor, and each gets a random
        // orientation.
        configureEmitter( e, starTexture, 32, 1200, 22f, 70f, 35f, 0f, 0f, 1200, 1600, GOLD_LIGHT, GOLD_DARK, false, true, true );
        return e;
    }

    private static ParticleEmitter createCorrectEmitter()
    {
        ParticleEmitter e = new ParticleEmitter();
        // Green circles: cap 36, a short 320 ms emission, lifetimes of 0.45 to 0.65 s. Additive
        // blending makes overlaps brighter, and particles stay where they were emitted.
        configureEmitter( e, circleTexture, 36, 320, 28f, 80f, 35f, 0f, 0f, 450, 650, GREEN_LIGHT, GREEN_DARK, true, false, false );
        return e;
    }

    private static ParticleEffect createEffect( ParticleEmitter emitter )
    {
        ParticleEffect effect = new ParticleEffect();
        effect.getEmitters().add( emitter );
        return effect;
    }

    /**
     * Repeat calls return at once. The textures are built first because the emitters reference
     * them.
     */
    public static void init()
    {
        if( initialized ) {
            return;
        }
        circleTexture = createCircleTexture();
        starTexture = createStarTexture();
        correctEffect = createEffect( createCorrectEmitter() );
        coinEffect = createEffect( createCoinEmitter() );
        initialized = true;
    }

    /**
     * Each field is nulled after it is freed, so a repeated call does nothing more. Clearing the
     * flag lets the next burst rebuild everything.
     */
    public static void dispose()
    {
        if( correctEffect != null ) {
            correctEffect.dispose();
            correctEffect = null;
        }
        if( coinEffect != null ) {
            coinEffect.dispose();
            coinEffect = null;
        }
        if( circleTexture != null ) {
            circleTexture.dispose();
            circleTexture = null;
        }
        if( starTexture != null ) {
            starTexture.dispose();
            starTexture = null;
        }
        initialized = false;
    }
}
