// Stand-in for the legacy Tencent image upload SDK (com.tencent.upload): file kinds.
package com.tencent.upload;

public final class Const {
    private Const() {
    }

    public enum FileType {
        Photo("photos"),
        File("files"),
        Video("videos");

        private final String path;

        FileType(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
