package com.mivino.lang;

/**
 * 定义Record接口
 *
 */
public interface Record extends Marshallable {

}
