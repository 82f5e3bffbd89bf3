package com.melvavio.htreader.photo;

import java.util.List;

/**
 * 描述:相册组对象
 */
public class ImageGroupInfo {
    /**
     * 该组图片的数量
     */
    public int count=0;
    /**
     * 组名
     */
    public String bucketName;

    /**
     * 该组里面的所有图片
     */
    public List<ImageItemInfo> imageList;

}
