/*
 * Three exchange kinds, declared in the order Market, Treasury, Dealer.
 */
package com.meltatia.model.enums;

public enum Exchange {
    Market,
    Treasury,
    Dealer
}
