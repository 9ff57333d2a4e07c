package com.daltero.trasform.app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FrameOptions {

    /**
     * The conversion types, in the positions TransformActivity handles: 0 and 4 JPEG, 1 PNG,
     * 2 GIF, 3 PDF, 6 WEBP; 5 keeps the last bitmap format, PNG at first.
     */
    public static List<String> getTransTypes() {
        return new ArrayList<>(Arrays.asList("JPG", "PNG", "GIF", "PDF", "JPEG", "APNG", "WEBP"));
    }

    /** Percent of a GIF's frames to drop; 0 keeps all frames. */
    public static List<Integer> getOptions() {
        return new ArrayList<>(Arrays.asList(0, 10, 20, 30, 40, 50, 60, 70));
    }
}
