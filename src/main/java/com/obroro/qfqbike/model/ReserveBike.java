/*
 * Mutable holder for bikeNo, a boxed time that is null until assigned, and price.
 */
package com.obroro.qfqbike.model;

public class ReserveBike {
    public String bikeNo;
    public Long time;
    public String price;
}
