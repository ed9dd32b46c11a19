/*
 * User states: Unknown, Normal and three frozen variants.
 */
package com.meltatia.model.enums;

public enum UserState {
    Unknown,
    Normal,
    Frozen_Perm,
    Frozen_Temp,
    Frozen_Except_Sells;
}
