/*
 * Stand-in for the maker's core library (com.gv.core): the primary-key type that BasePo.getPk
 * names. The pojos of this project return none.
 */
package com.gv.core.datastructure;

public interface Key {
}
