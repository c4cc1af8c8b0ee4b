/*
 * Plain record for one row of the draw_bean table, read and written by DrawBeanSqlUtil.
 */
package com.rensalia.sdgetsign.Bean.SQL;

public class DrawBean {
    /**
     * Null until stored; DrawBeanSqlUtil.add sets it to the row id returned by insert, which is -1
     * when the insert fails.
     */
    private Long drawID;
    private String imgPath;
    private String path2;
    private String path3;
    private String type;

    public DrawBean(Long drawID, String imgPath, String path2, String path3, String type) {
        this.drawID = drawID;
        this.imgPath = imgPath;
        this.path2 = path2;
        this.path3 = path3;
        this.type = type;
    }

    public Long getDrawID() {
        return drawID;
    }

    public void setDrawID(Long drawID) {
        this.drawID = drawID;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getPath2() {
        return path2;
    }

    public String getPath3() {
        return path3;
    }

    public String getType() {
        return type;
    }
}
