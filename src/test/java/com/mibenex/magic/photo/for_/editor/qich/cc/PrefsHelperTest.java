package com.mibenex.magic.photo.for_.editor.qich.cc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedCountIsUsableOnlyOnceConsentHasBeenStored() {
        // nothing stored yet: no ad request
        assertEquals(-10, PrefsHelper.resolveSavedCount(context));

        PrefsHelper.setSavedCount(context, 11);
        assertEquals(11, PrefsHelper.resolveSavedCount(context));

        // the update failed and no region was ever stored: no ad request
        PrefsHelper.setSavedFlag(context, true);
        assertEquals(-10, PrefsHelper.resolveSavedCount(context));

        // the update failed but a region was stored before: the stored consent stands
        PrefsHelper.setSavedMode(context, 0);
        assertEquals(11, PrefsHelper.resolveSavedCount(context));

        PrefsHelper.resetSettings(context);
        assertEquals(2, PrefsHelper.getSavedMode(context));
        assertEquals(-10, PrefsHelper.resolveSavedCount(context));
    }
}
