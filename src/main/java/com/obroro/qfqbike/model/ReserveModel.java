package com.obroro.qfqbike.model;

/*
预约单车结果：与查询预约的结果相同
 */

public class ReserveModel extends CheckReserveModel {
}
