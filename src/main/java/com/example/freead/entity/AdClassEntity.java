package com.example.freead.entity;

/** 广告分类 (MainActivity只声明了列表) */
public class AdClassEntity {
}
