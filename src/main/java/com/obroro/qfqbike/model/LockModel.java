package com.obroro.qfqbike.model;

/*
网络开锁结果 (只用 code / codeMsg)
 */

public class LockModel extends BaseDTOModel {
}
