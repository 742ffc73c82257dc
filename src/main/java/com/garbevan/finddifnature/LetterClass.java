/*
 * Keeps the Context passed to its constructor in a package-visible field.
 */
package com.garbevan.finddifnature;

import android.content.Context;

public class LetterClass {
    Context context = null;

    public LetterClass(Context context)
    {
        this.context = context;
    }
}
