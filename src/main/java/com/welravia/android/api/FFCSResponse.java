package com.welravia.android.api;

/**
 * 接口应答的基类：子类的字段按名字从应答的JSON填入（见PhpClient）
 */
public class FFCSResponse {
}
