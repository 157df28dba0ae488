// Stand-in for the GalleryFinal library (not served): the picker's theme; the app only builds the
// default one, and the stand-in picker (a plain dialog) has nothing to theme.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    private ThemeConfig() {
    }

    public static class Builder {
        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
