package com.mibenex.magic.photo.for_.editor.qich.cc;

import android.support.v4.content.FileProvider;

/**
 * Adds nothing to FileProvider; all behaviour comes from FileProvider.
 */
public class GenericFileProvider extends FileProvider {
}
