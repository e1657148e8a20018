/*
 * Carries the content of one share request from the game to a share platform: a title, a link, an
 * image given either as a local file or as a network address, and a video address. Every setter
 * returns this, so a request can be built in one chained expression, as the tests do. The share
 * type is passed to the platform separately from this object.
 */
package com.quadania.mobileappsdk.sharesdk;

import java.io.File;

/**
 * What the game shares. objMediaType says where an image comes from: 2 a local file (file),
 * 3 a network address (netImgUrl).
 */
public class GAShareParams {
    private String title;
    private String targetUrl;
    /**
     * The int default is 0 when the field is never set, a value the class comment gives no image
     * source for.
     */
    private int objMediaType;
    private File file;
    private String netImgUrl;
    /**
     * The tests also pass a local path here, which the Facebook platform turns into a file URI.
     */
    private String videoUrl;

    public String getTitle() {
        return title;
    }

    public GAShareParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public GAShareParams setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public int getObjMediaType() {
        return objMediaType;
    }

    public GAShareParams setObjMediaType(int objMediaType) {
        this.objMediaType = objMediaType;
        return this;
    }

    public File getFile() {
        return file;
    }

    public GAShareParams setFile(File file) {
        this.file = file;
        return this;
    }

    public String getNetImgUrl() {
        return netImgUrl;
    }

    public GAShareParams setNetImgUrl(String netImgUrl) {
        this.netImgUrl = netImgUrl;
        return this;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public GAShareParams setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    @Override
    public String toString() {
        // Prints every field, the file through File.toString, so a logged request shows its whole
        // content; unset fields print as null.
        return "GAShareParams{title=" + title + ", targetUrl=" + targetUrl + ", objMediaType=" + objMediaType
                + ", file=" + file + ", netImgUrl=" + netImgUrl + ", videoUrl=" + videoUrl + "}";
    }
}
