/*
 * Names three bundled Avenir font files. toString returns each constant's asset path instead of
 * the enum name.
 */
package com.ralvavio.hce.util;

public enum AvenirFont {
    AVENIR_FONT_HEAVY ("fonts/Avenir Heavy.otf"),
    AVENIR_FONT_ROMAN ("fonts/Avenir Roman.otf"),
    AVENIR_FONT_MEDIUM ("fonts/Avenir Medium.otf");

    private final String name;

    AvenirFont(String path) {
        name = path;
    }

    public String toString() {
        return this.name;
    }
}
