/*
 * Serializable base that gives each subclass public code and codeMsg String fields.
 */
package com.obroro.qfqbike.model;

import java.io.Serializable;

public class BaseDTOModel implements Serializable {
    public String code;
    public String codeMsg;
}
