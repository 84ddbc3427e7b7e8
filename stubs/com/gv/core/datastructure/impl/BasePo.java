/*
 * Stand-in for the maker's core library (com.gv.core): the base of the persistent objects.
 */
package com.gv.core.datastructure.impl;

import com.gv.core.datastructure.Key;

import java.io.Serializable;

public abstract class BasePo implements Serializable {

	private static final long serialVersionUID = -1398221427331505613L;

	public abstract Key getPk();
}
