/*
 * Reverb effect of type EFFECT_ENVIRONMENTALREVERB. reverbPreset sends a single preset id under
 * parameter 0, and setArticulation sends a fixed batch of id/value pairs in one native call.
 */
package com.zaltatro.common.player.liveplayer.effect;

import com.zaltatro.common.player.liveplayer.PlayController;

public class EnvironmentalReverb extends AudioEffect {
    private static final int PARAM_REVERB_PRESET_ID = 0;
    private static final int PARAM_HARMONIC_ID = 1;

    public static final int PRESET_DEFAULT = 0;

    public static final int PRESET_NATURAL = 1;
    public static final int PRESET_FRESH = 2;
    public static final int PRESET_CHIPPER = 3;
    public static final int PRESET_JAZZILY = 4;

    public EnvironmentalReverb(PlayController controller) throws IllegalArgumentException {
        super(controller, AudioEffect.EFFECT_ENVIRONMENTALREVERB);
    }

    /**
     * pid is passed through unchecked; the PRESET constants span 0 to 4.
     */
    public int reverbPreset(int pid) {
        return setParameter(PARAM_REVERB_PRESET_ID, pid);
    }

    /**
     * Sends ids [1, 0, 2, 4, 6] with values [4, 100, 7, 5, 1], each array packed into 20 bytes.
     */
    public int setArticulation() {
        int length = 5;
        int[] ids = new int[length];
        int[] values = new int[length];
        ids[0] = 1;
        values[0] = 4;
        ids[1] = 0;
        values[1] = 100;
        ids[2] = 2;
        values[2] = 7;
        ids[3] = 4;
        values[3] = 5;
        ids[4] = 6;
        values[4] = 1;
        return setParameter(ids, values);
    }
}
