/*
 * Checks that the correct-answer burst spawns particles that start nearly opaque and then fade.
 * The test drives the burst actor by hand on the render thread and reads the first particle's
 * colour through reflection.
 */
package app.crossword;

import org.junit.jupiter.api.Test;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.lang.reflect.Method;

import static app.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

class ParticleEffectsTest {

    /** The alpha of the burst's first live particle, after the burst has run the given time. */
    private static float alphaAfter(ParticleEffects.EffectActor burst, float seconds) throws Exception {
        // act() advances the effect, so calls add up: 0.01 s then 0.3 s leave the burst 0.31 s
        // old.
        burst.act(seconds);
        ParticleEmitter emitter = burst.effect.getEmitters().first();
        // getParticles is not public on ParticleEmitter, so reflection is used to reach the
        // particle array.
        Method particles = ParticleEmitter.class.getDeclaredMethod("getParticles");
        particles.setAccessible(true);
        ParticleEmitter.Particle particle = ((ParticleEmitter.Particle[]) particles.invoke(emitter))[0];
        return particle.getColor().a;
    }

    @Test
    void burstParticlesStartOpaqueAndFadeOut() {
        start();
        run(() -> {
            // Created on the render thread, which owns the GL context a Stage needs, and disposed
            // in finally.
            Stage stage = new Stage();
            try {
                ParticleEffects.init();
                ParticleEffects.playCorrectBurst(stage, 100, 100);
                ParticleEffects.EffectActor burst = (ParticleEffects.EffectActor) stage.getActors().peek();
                float start = alphaAfter(burst, 0.01f);
                float later = alphaAfter(burst, 0.3f);
                assertTrue(start > 0.9f && later < start, start + " then " + later);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                stage.dispose();
            }
        });
    }
}
