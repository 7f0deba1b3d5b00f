package com.calberia.juxian.bean;

/**
 * 图文
 */
public class ImageTextBean {
}
