package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.supportx.v4.a.b;

/**
 * Adds nothing to b; all behaviour comes from b.
 */
public class GenericFileProvider extends b {
}
