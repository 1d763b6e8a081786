package com.draroren.xqjyp.entity;

/**
 * The signed-in parent.
 */
public class Parent {
}
