/*
 * Plain bean with a no-argument constructor and a getter and setter per field, so a bean-based
 * JSON mapper can build it and fill its four string fields.
 */
package cn.vallatro.yuzhi;

/**
 * 识别历史记录: one entry of the "catchImage" history, written with Jackson as {id,title,path,date}.
 */
public class ImageObject {
    private String id;
    private String title;
    private String path;
    /**
     * Kept as text; nothing here parses or checks the date format.
     */
    private String date;

    public ImageObject() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
