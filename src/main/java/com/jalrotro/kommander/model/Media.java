package com.jalrotro.kommander.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.List;

import app.command.DeviceSocket;
import app.helper.ImageCache;

/**
 * A media item of the media server: a file (type 64 PPT, 4096 web page, 2 fixed-size...) or a
 * group holding more media in data. thumb caches the base64 thumbnail once it is loaded.
 */
public class Media {
    private String id;
    private String name;
    private String thumb;
    private int type;
    private String url;
    private boolean group;
    private List<Media> data;

    public Media() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public List<Media> getData() {
        return data;
    }

    public void setData(List<Media> data) {
        this.data = data;
    }

    /**
     * Shows the thumbnail already cached on this media. Returns false when there is none, so the
     * caller asks the server for it.
     */
    public boolean loadImage(DeviceSocket client, ImageView imageView) {
        if (thumb == null) {
            return false;
        }
        Bitmap bitmap = ImageCache.decodeBase64Bitmap(thumb);
        if (bitmap == null) {
            return false;
        }
        imageView.setTag(id);
        imageView.setImageDrawable(null);
        imageView.setBackground(new BitmapDrawable(imageView.getResources(), bitmap));
        return true;
    }
}
