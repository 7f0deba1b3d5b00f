package com.calberia.juxian.bean;

/**
 * 置顶
 */
public class TopBean {
}
