/*
 * Pitch, rate and tempo effect. The boolean constructor selects the vocal transposer type. Rate
 * and tempo are sent as integer percentages, while pitch is sent unchanged in semitones.
 */
package com.zaltatro.common.player.liveplayer.effect;

import com.zaltatro.common.player.liveplayer.PlayController;


public class Transposer extends AudioEffect {
    private static final int PARAM_TRANSPOSER_ID = 0;
    private static final int PARAM_RATE_ID = 1;
    private static final int PARAM_TEMPO_ID = 2;

    public Transposer(PlayController controller) throws IllegalArgumentException {
        super(controller, AudioEffect.EFFECT_TRANSPOSER);
    }

    public Transposer(PlayController controller, boolean vocal) {
        super();
        if (vocal) {
            init(controller, AudioEffect.EFFECT_TRANSPOSER_VOCAL);
        } else {
            init(controller, AudioEffect.EFFECT_TRANSPOSER);
        }
    }


    public int setPitchSemiTones(int pitch) {
        return setParameter(PARAM_TRANSPOSER_ID, pitch);
    }

    /**
     * Scaled by 100 and truncated toward zero: 1.25 becomes 125 and 0.999 becomes 99; setTempo
     * does the same.
     */
    public int setRate(float rate) {
        return setParameter(PARAM_RATE_ID, (int)(rate * 100));
    }

    public int setTempo(float tempo) {
        return setParameter(PARAM_TEMPO_ID, (int)(tempo * 100));
    }
}
