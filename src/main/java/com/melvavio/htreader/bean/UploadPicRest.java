package com.melvavio.htreader.bean;

/**
 * data is a bare String rather than a nested object.
 */
public class UploadPicRest extends BaseResp<String> {
}
