/*
 * Holds one list entry as plain fields: an id, title and subtitle, image and video addresses,
 * pixel width and height, selection and visibility flags, a sort order and a remark, each set
 * through plain accessors. Identity rests on id alone, because equals and hashCode ignore every
 * other field. Two entries with the same id count as the same element in sets and maps even when
 * their texts or sizes differ.
 */
package com.zaltatro.community.mycenter;

import com.zaltatro.framework.component.base.SerializableMarker;

/**
 * @ClassName: MyCenterItem
 * @Description: 我的中心项目。
 */
public class MyCenterItem implements SerializableMarker {

    /**
     * Sole key for equals and hashCode; changing it on an entry already stored in a hash set or
     * map leaves that entry filed under its old hash.
     */
    private long id;
    private String title;//标题
    private String subtitle;//副标题
    private String imageUrl;//图片地址
    private String videoUrl;//视频地址
    private int width;//宽度
    private int height;//高度
    private boolean selected;//是否已选中
    private boolean visible;//是否可见
    private int sortOrder;//排序
    private String remark;//备注

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also admits subclasses, and it rejects null, so equals(null) returns false.
        if (!(o instanceof MyCenterItem)) {
            return false;
        }
        // Only the ids are compared: an entry titled "A" with id 7 equals an entry titled "B" with
        // id 7.
        return this.id == ((MyCenterItem) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, the same result as
        // Long.hashCode. For example, id 0x100000001 gives 1 ^ 1 = 0, the same hash as id 0. This
        // stays consistent with equals because both use only id.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

}
