/*
 * Stand-in for the Etap ad network SDK's ad assets (an ad service, not rebuilt), made from the
 * unit id. Image URLs name the network's creative host; the video creative is the local file
 * creative.mp4 beside this file.
 */
package com.etap;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class Ad {
    public static final String AD_CREATIVE_SIZE_1200x627 = "1200x627";
    public static final String AD_CREATIVE_VIDEO = "video";
    private static final String HOST = "https://creative.etap.example/";
    private final String unitId;

    Ad(String unitId) {
        this.unitId = unitId;
    }

    public String getName() {
        return "Etap ad " + unitId;
    }

    public String getDescription() {
        return "An ad of unit " + unitId;
    }

    public String getIcon() {
        return HOST + unitId + "/icon.png";
    }

    public String getAdCallToAction() {
        return "Open";
    }

    public List<String> getCreatives(String size) {
        return Collections.singletonList(AD_CREATIVE_VIDEO.equals(size)
                ? new File("stubs/com/etap/creative.mp4").toURI().toString() : HOST + unitId + "/" + size + ".jpg");
    }
}
