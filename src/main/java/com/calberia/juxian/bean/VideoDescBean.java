package com.calberia.juxian.bean;

/**
 * 视频详情
 */
public class VideoDescBean {
}
