package com.melvavio.htreader.photo;

import java.io.Serializable;

/**
 * 描述:单张图片信息
 */
public class ImageItemInfo implements Serializable {

    //=====================================基本参数======================
    public String  imageId;
    /** 图片的路径 */
    public String  imagePath;

    /** 缩略图路径 */
    public String  thumbnailPath;
    /** 是否被选中 */
    public boolean isSelected = false;


}
