/*
 * Extends BaseItem with an index and start and end offsets, all set without checks. The
 * four-string constructor leaves the index at -1 and both offsets at 0.
 */
package com.rd.veuisdk.model;

public class MaterialItem extends BaseItem {
    /**
     * Stays -1 unless the five-argument constructor or setIndex sets it.
     */
    private int index = -1;
    private int startOffset = 0;// 该段显示的起始位置偏移
    private int endOffset = 0;

    public MaterialItem(int index, String path, String type, String name, String pip) {
        super(path, type, name, pip);
        setIndex(index);
    }

    public MaterialItem(String path, String type, String name, String pip) {
        super(path, type, name, pip);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public int getStartOffset() {
        return startOffset;
    }


    public int getEndOffset() {
        return endOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

}
