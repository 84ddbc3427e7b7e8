/*
 * Stand-in for the maker's core library (com.gv.core): the unchecked exception the services declare.
 */
package com.gv.core.exception;

public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = -4150343893432532404L;
}
