package com.lanrilia.ppt.sql;

import org.litepal.crud.LitePalSupport;

/**
 * One viewed material, one row per id: VideoActivity stores it and moves its time on each visit.
 */
public class History extends LitePalSupport {

    private String ids;
    private String name;
    private String img;
    private String time;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
