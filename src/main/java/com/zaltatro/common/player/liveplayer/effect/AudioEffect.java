/*
 * Base class for native audio effects bound to a PlayController. init records the controller and
 * effect type, warns if the player is not in state 2, 3 or 4, then calls native_setup regardless.
 * The setParameter overloads pack ints into native-order bytes and forward them to
 * native_setParameter. Each parameter call is refused unless the controller is in one of those
 * states at that moment.
 */
package com.zaltatro.common.player.liveplayer.effect;

import android.util.Log;

import com.zaltatro.common.player.liveplayer.PlayController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AudioEffect {
    private long mNativeContext = 0;

    private PlayController mController = null;

    /**
     * -1 until init stores one of the EFFECT constants below.
     */
    private int mEffectType = -1;

    protected static final int EFFECT_ENVIRONMENTALREVERB = 0;
    protected static final int EFFECT_EQUALIZER = 1;
    protected static final int EFFECT_EQUALIZER_VOCAL = 2;
    protected static final int EFFECT_TRANSPOSER = 3;
    protected static final int EFFECT_TRANSPOSER_VOCAL = 4;

    public AudioEffect() {
    }

    protected AudioEffect(PlayController controller, int effectType) throws IllegalArgumentException {
        init(controller, effectType);
    }

    /**
     * The fields are set before checkControllerStatus because it reads mController. Subclasses
     * built through the no-argument constructor must call this themselves.
     */
    protected void init(PlayController controller, int effectType) {
        mController = controller;
        mEffectType = effectType;
        if (!checkControllerStatus()) {
            Log.e("AudioEffect", "You'd better instantiation audio effect object in onPrepared()!!!");
        }
        native_setup(controller, effectType);
    }

    /**
     * Returns false for a null controller; otherwise true only for play states 2, 3 and 4.
     */
    private boolean checkControllerStatus() {
        boolean flag = false;
        if (mController != null) {
            int status = mController.getPlayState();
            if (status == 2
                    || status == 3
                    || status == 4
                    || status == 2) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Not gated by the controller state check, unlike setParameter.
     */
    protected int setEnabled(boolean enabled) {
        return native_setEnabled(enabled);
    }

    /**
     * Returns 0 without calling native code when the state check fails; a null param or value
     * throws NullPointerException.
     */
    protected int setParameter(byte[] param, byte[] value) {
        int ret = 0;
        if (checkControllerStatus()) {
            ret = native_setParameter(param.length, param, value.length, value);
        } else {
            Log.e("AudioEffect", "the player or recorder is not work, set parameter failed!");
        }
        return ret;
    }

    protected int setParameter(int param, int value) {
        byte[] p = intToByteArray(param);
        byte[] v = intToByteArray(value);
        return setParameter(p, v);
    }

    protected int setParameter(int param, byte[] value) {
        byte[] p = intToByteArray(param);
        return setParameter(p, value);
    }

    protected int setParameter(int param, int[] values) {
        byte[] p = intToByteArray(param);
        byte[] v = intArrayToByteArray(values);
        return setParameter(p, v);
    }

    /**
     * Keys and values are packed into separate buffers, and native code receives both byte
     * lengths.
     */
    protected int setParameter(int[] params, int[] values) {
        byte[] p = intArrayToByteArray(params);
        byte[] v = intArrayToByteArray(values);
        return setParameter(p, v);
    }

    /**
     * 4 bytes in platform order; for example, 100 on a little-endian device becomes 64 00 00 00.
     */
    private byte[] intToByteArray(int value) {
        ByteBuffer converter = ByteBuffer.allocate(4);
        converter.order(java.nio.ByteOrder.nativeOrder());
        converter.putInt(value);
        return converter.array();
    }

    /**
     * 4 bytes per element, in array order; an empty array yields a zero-length buffer.
     */
    private byte[] intArrayToByteArray(int[] values) {
        ByteBuffer converter = ByteBuffer.allocate(4 * values.length);
        converter.order(java.nio.ByteOrder.nativeOrder());
        for (int value : values) {
            converter.putInt(value);
        }
        return converter.array();
    }

    private native int native_setEnabled(boolean enabled);


    private final native int native_setParameter(int param_length, byte[] param, int value_length, byte[] value);


    private final native int native_getParameter(int param_length, byte[] param, int value_length, byte[] value);

    protected native void native_setup(PlayController controller, int effectType);
}
