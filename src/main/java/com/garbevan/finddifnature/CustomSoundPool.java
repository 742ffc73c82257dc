/*
 * Holds one shared sound pool preloaded with five effects and keyed by raw resource id. InitSound
 * must run before playSound; until then, and after cleanUpIfEnd, playSound does nothing.
 */
package com.garbevan.finddifnature;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class CustomSoundPool {
    static SoundPool soundPool;
    static int[] soundIds;

    public static void InitSound(Context context) {
        // The builder exists only from Lollipop; older versions use the constructor with the music
        // stream.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        soundIds = new int[5];
        soundIds[0] = soundPool.load(context, R.raw.button_click, 1);
        soundIds[1] = soundPool.load(context, R.raw.coin, 1);
        soundIds[2] = soundPool.load(context, R.raw.correct, 1);
        soundIds[3] = soundPool.load(context, R.raw.error, 1);
        soundIds[4] = soundPool.load(context, R.raw.tip_sound, 1);
    }

    /**
     * Maps the resource id to its slot in soundIds; an unlisted id keeps slot 0, the button click.
     */
    static void playSound(int soundResourceId) {

        if (soundPool == null) return;
        int i = 0;
        switch (soundResourceId) {
            case R.raw.button_click:
                i = 0;
                break;
            case R.raw.coin:
                i = 1;
                break;
            case R.raw.correct:
                i = 2;
                break;
            case R.raw.error:
                i = 3;
                break;
            case R.raw.tip_sound:
                i = 4;
                break;
        }
        // Full volume on both channels, priority 1, no loop, normal rate.
        soundPool.play(soundIds[i], 1, 1, 1, 0, 1f);
    }


    /**
     * soundPool is released without a null check, so this must run only after InitSound and at
     * most once per initialization.
     */
    public final void cleanUpIfEnd()
    {
        soundIds = null;
        soundPool.release();
        soundPool = null;


    }
}
