/*
 * Equalizer effect whose set call sends the whole int array under parameter 0. The boolean
 * constructor picks the vocal type when vocal is true; otherwise it uses the same type as the
 * single-argument constructor.
 */
package com.zaltatro.common.player.liveplayer.effect;

import com.zaltatro.common.player.liveplayer.PlayController;


public class Equalizer extends AudioEffect {
    private static final int PARAM_EQUALIZER_PRESET_ID = 0;

    public Equalizer(PlayController controller) throws IllegalArgumentException {
        super(controller, AudioEffect.EFFECT_EQUALIZER);
    }

    /**
     * Uses the no-argument base constructor, so init must run here to select the effect type.
     */
    public Equalizer(PlayController controller, boolean vocal) {
        if (vocal) {
            init(controller, AudioEffect.EFFECT_EQUALIZER_VOCAL);
        } else {
            init(controller, AudioEffect.EFFECT_EQUALIZER);
        }
    }

    public int set(int[] values) {
        return setParameter(PARAM_EQUALIZER_PRESET_ID, values);
    }
}
