package com.rendara.utils;

/**
 * 常量类的基类 (TrialValues 继承它)
 */
public class VAL {
}
