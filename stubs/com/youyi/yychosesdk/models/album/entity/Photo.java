// Stand-in for the yychosesdk picked-photo entity: just the file path.
package com.youyi.yychosesdk.models.album.entity;

public class Photo {
    public String path;

    public Photo(String path) {
        this.path = path;
    }
}
