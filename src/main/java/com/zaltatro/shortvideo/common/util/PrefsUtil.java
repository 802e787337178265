/*
 * Stores, reads and removes single values in the "share_data" SharedPreferences file. The runtime
 * type of the value, or of the default, picks the typed setter or getter. Every write goes through
 * EditorApplier. It calls apply, found by reflection, when possible, and falls back to a blocking
 * commit when sync is asked for, when apply is missing or when the reflective call fails.
 */
package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsUtil {

    public static void put(Context context, String key, Object object) {
        putWithSync(context, key, object, false);
    }

    public static void putWithSync(Context context, String key, Object object, boolean sync) {
        SharedPreferences prefs = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        if (object == null || object instanceof String) {
            // putString with a null value removes the key from SharedPreferences.
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is saved as its toString text, so a Double 1.5 becomes "1.5" and has
            // to be read back with a String default.
            editor.putString(key, object.toString());
        }
        EditorApplier.commitOrApply(editor, sync);
    }

    public static Object get(Context context, String key, Object defaultObejct) {
        SharedPreferences prefs = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);

        // The default's type picks the getter; if the stored value has a different type,
        // SharedPreferences throws ClassCastException.
        if (defaultObejct == null || defaultObejct instanceof String) {
            return prefs.getString(key, (String) defaultObejct);
        } else if (defaultObejct instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultObejct);
        } else if (defaultObejct instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultObejct);
        } else if (defaultObejct instanceof Float) {
            return prefs.getFloat(key, (Float) defaultObejct);
        } else if (defaultObejct instanceof Long) {
            return prefs.getLong(key, (Long) defaultObejct);
        }
        // A default of any other type returns null without reading the file.
        return null;
    }

    public static void remove(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        // Removal goes through apply whenever it is available.
        EditorApplier.applyEditor(editor);
    }

    private static class EditorApplier {
        /**
         * Looked up once, when the class is initialized; it stays null if Editor has no apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        public static void applyEditor(SharedPreferences.Editor editor) {
            commitOrApply(editor, false);
        }

        /**
         * 提交数据的方法，尽量采用apply
         *
         * @param editor
         * @param sync   是否需要同步保存（信息是否迫切需要保存起来）
         */
        public static void commitOrApply(SharedPreferences.Editor editor, boolean sync) {
            try {
                // commit blocks until the write finishes, so sync=true guarantees the data is
                // saved when the call returns.
                if (sync || null == applyMethod) {
                    editor.commit();
                    return;
                }
                // If the reflective call fails, each catch below falls back to commit, so the edit
                // is still saved.
                applyMethod.invoke(editor);
            } catch (IllegalArgumentException unused) {
                editor.commit();
            } catch (IllegalAccessException unused) {
                editor.commit();
            } catch (InvocationTargetException unused) {
                editor.commit();
            }
        }
    }

}
