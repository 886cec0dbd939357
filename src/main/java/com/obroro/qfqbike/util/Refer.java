/*
 * Mutable box with one public field, null until assigned, that any holder can read or replace.
 */
package com.obroro.qfqbike.util;

/**
 * 对象引用持有者
 */
public class Refer<T> {
    public T obj;
}
