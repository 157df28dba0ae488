// Stand-in for the GalleryFinal library (not served): the picker's options. The stand-in picker has
// no camera entry, editing, cropping, rotating or preview, so the options are accepted and unused.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    private FunctionConfig() {
    }

    public static class Builder {
        public Builder setEnableCamera(boolean enableCamera) {
            return this;
        }

        public Builder setEnableEdit(boolean enableEdit) {
            return this;
        }

        public Builder setEnableCrop(boolean enableCrop) {
            return this;
        }

        public Builder setEnableRotate(boolean enableRotate) {
            return this;
        }

        public Builder setCropSquare(boolean cropSquare) {
            return this;
        }

        public Builder setEnablePreview(boolean enablePreview) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
