package com.ralvavio.hce.vo;

import android.graphics.Bitmap;

/**
 * One card design from the server (/card/graphics), also kept in the local database. The reusable
 * bitmap is only a decode buffer and is neither sent nor stored.
 */
public class CardGraphic {

    private long id;

    private byte[] imageByteArray;

    private String textColor;

    private String fileExtension;

    private transient Bitmap reusableBitmap;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public byte[] getImageByteArray() {
        return imageByteArray;
    }

    public void setImageByteArray(byte[] imageByteArray) {
        this.imageByteArray = imageByteArray;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public Bitmap getReusableBitmap() {
        return reusableBitmap;
    }

    public void setReusableBitmap(Bitmap reusableBitmap) {
        this.reusableBitmap = reusableBitmap;
    }
}
