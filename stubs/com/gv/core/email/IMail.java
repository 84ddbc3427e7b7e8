/*
 * Stand-in for the maker's core library (com.gv.core): the mail that MailCreator fills. Nothing in
 * this project calls a member of it.
 */
package com.gv.core.email;

public interface IMail {
}
